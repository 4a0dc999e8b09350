/*
 * Plugs audio and video conferencing into the peer node menu framework. initialize loads the video
 * and audio skin frames if missing and hands the per-client ConferenceConfig, this node and a
 * VideoAPI to the VideoManager singleton. It then queues creation of the video control panel and
 * the audio menu through Toolbox.invokeLater. Menu items and tree events both end in
 * actionPerformed(int, String), which keeps one static conference mode in which audio and video
 * exclude each other, and adds a peer that is not yet in the call. Configurations are cached per
 * client thread id and exchanged as XML strings, and a peer that goes offline is removed and its
 * call ended.
 */
package qnext.peernode.video;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinControlPaneBridge;
import com.zalrelix.skin.SkinRegistry;
import com.zalrelix.utility.Toolbox;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import qnext.client.implement.PeerNodeAPI;
import qnext.client.user.NodeEvent;
import qnext.services.DefaultPeerNodeMenu;
import qnext.services.api.BroadcastNode;
import qnext.services.peernode.PeerDataCallback;
import qnext.services.peernode.PeerDataRegistry;
import qnext.services.peernode.PeerDataRegistryEntry;
import qnext.services.peernode.PeerNodeWrapper;

public final class VideoNode extends DefaultPeerNodeMenu implements PeerDataCallback
{
   private  static final String RESOURCE_DIR = "qnext/peernode/video/resource";
   private  static final String SKIN_CONTROLPANE_ID = "VIDEO_CONTROLPANE";      
   private  static final String FRAME_VIDEO = "PN_VIDEO";
   private  static final String FRAME_AUDIO = "PN_AUDIO";
   private  static final String VIDEO_XML = "video.xml";
   private  static final String AUDIO_XML = "audio.xml";
   private  static final String CONTROLPANEL_XML = "controlpanel.xml";

   private  static final String EVENT_PREFIX = "Conference.Event.";
   private  static final String EVENT_VIDEO_KEY = EVENT_PREFIX + "Video";
   private  static final String EVENT_AUDIO_KEY = EVENT_PREFIX + "Audio";
   private  static final String STRING_EVENT_PREFIX = "IDS_CONF_EVENT_";
   private  static final String STRING_EVENT_VIDEO = STRING_EVENT_PREFIX + "VIDEO";
   private  static final String STRING_EVENT_AUDIO = STRING_EVENT_PREFIX + "AUDIO";
 
   private  static final String STRING_MENU_PREFIX = "IDS_CONF_MENU_";
   private  static final String STRING_MENU_VIDEO = STRING_MENU_PREFIX + "VIDEO";
   private  static final String STRING_MENU_AUDIO = STRING_MENU_PREFIX + "AUDIO";
   private  static final String MENU_PREFIX = "Conference.Menu.";
   private  static final String MENU_VIDEO_KEY = MENU_PREFIX + "Video";
   private  static final String MENU_AUDIO_KEY = MENU_PREFIX + "Audio";

   protected  static final String PERFORM_AUDIO = "perform.audio";
   protected  static final String PERFORM_VIDEO = "perform.video";
   private  static final String SHOW_COMMAND = "show";
   public   static final String NODE_NAME = "Video Conference";
 
   private  static final int MENU_INDEX_VIDEO = 0;
   private  static final int MENU_INDEX_AUDIO = 1; 
   
   private  static final String NODE_KEY = "node";

   private  ImageIcon videoIcon = null;
   private  ImageIcon audioIcon = null;
   private  boolean iconsLoaded = false;
     
   /**
    * ConferenceConfig per client thread id, keyed by Integer; filled lazily by getConfiguration or
    * replaced by setConfigurationData.
    */
   private  Hashtable configurations = new Hashtable( );


   /**
    * Refers to MODE_NONE before its declaration, which Java allows because both are compile-time
    * constants.
    */
   private  static final int DEFAULT_MODE = VideoNode.MODE_NONE;
   protected  static final int MODE_NONE = 0;
   protected  static final int MODE_AUDIO = 1;
   protected  static final int MODE_VIDEO = 2;
   private  static final int MAX_MODE = MODE_VIDEO;
   /**
    * Indexed by mode minus DEFAULT_MODE, so the order must match the mode constants: with
    * DEFAULT_MODE 0, MODE_VIDEO 2 gives "Video".
    */
   private  static final String[] MODE_NAMES = { "None", "Audio", "Video" };

   /**
    * Static, so every VideoNode instance shares one conference mode.
    */
   private  static int conferenceMode = DEFAULT_MODE;
  
   protected static int getConferenceMode( )
   {
      return conferenceMode;
   }
   
   private static String getConferenceModeName( )
   {
      return MODE_NAMES[ conferenceMode - DEFAULT_MODE ];
   }  
   
   protected static void setConferenceMode( int mode )
   {
      // Only values 0 through 2 are accepted; anything else throws before the mode changes.
      if( mode < MODE_NONE || mode > MODE_VIDEO )
      {
         throw new IllegalArgumentException( "Invalid mode: " + mode );
      }
      VideoNode.conferenceMode = mode;
   }
 

   public VideoNode( )
   {
      // add the node data registration
      Class[] cl = {AVCSerializable.class};
      // Registers this node as the callback for peer data of class AVCSerializable, which then
      // arrives through parseData.
      PeerDataRegistry.addPeerDataRegistryEntry( new PeerDataRegistryEntry( this, cl ));
   }   

  
   public boolean parseData(BroadcastNode bNode,Object data)
   {
      return AvcXmlHandler.handleIncoming( bNode, data );
   }

   public String getName( )
   {
      return NODE_NAME;
   }

   public String toString( )
   {
      return getName( );
   }
   
   
   public PeerNodeAPI getPeerNodeAPI( )
   {
      return VideoManager.getInstance( ).getVideoApi();
   }

   public void initialize( )
   {
      try
      {
         // Each frame extension is loaded only if its frame is missing; a failure is printed and
         // initialize goes on with the configuration.
         if( ! api.skin.getUtility().frameExists( FRAME_VIDEO ))
         {
            api.skin.loadSkinExtension( this, RESOURCE_DIR + "/" + VIDEO_XML, RESOURCE_DIR );
         }
         if( ! api.skin.getUtility().frameExists( FRAME_AUDIO ))
         {
            api.skin.loadSkinExtension( this, RESOURCE_DIR + "/" + AUDIO_XML, RESOURCE_DIR );
         }
      }
      catch( Exception e )
      {
         e.printStackTrace( );
      }
      // Fetches or creates the configuration for this client's own thread id, so the manager
      // always gets one.
      ConferenceConfig config = getConfiguration( api.getClientThreadID( ));
      
      VideoManager manager = VideoManager.getInstance( );
      manager.setPeerMenu( api );
      manager.setVideoNode( this );
      manager.setConfig( config );
      manager.setVideoApi( new VideoAPI( this )); 
   
      // Exceptions from building either window are printed and not passed on, so one failure
      // leaves the other setter unreached.
      Runnable r = new Runnable()
      {
         public void run()
         {
            try
            {
               VideoManager manager = VideoManager.getInstance( );
               manager.setModelessWindow( new VideoControlPanel( manager.getPeerMenu( )));
               manager.setModalWindow( new PeerAudioMenu( manager.getPeerMenu( )));
            }
            catch( Throwable t )
            {
              t.printStackTrace( );
            }
         }
      };
      Toolbox.invokeLater( r );
    }
   
   
   private ConferenceConfig getConfiguration( int clientThreadId )
   {
      Integer key = new Integer( clientThreadId );

      ConferenceConfig config = (ConferenceConfig)configurations.get( key );
      // A missing entry gets a default config that is cached, so later calls for the same id
      // return the same object.
      if( config == null )
      {
         VideoLog.logInfo( 14, "Use default configuration for UID: " + key );
         
         config = ConferenceConfig.create( );
     
         // Store configuration in hash table
         configurations.put(key, config);
      }
      
      return config;
   }

   
   public String getConfigurationData( int clientThreadId )
   {
      // Asking for data of an unknown id first creates and caches a default config, then
      // serializes it.
      String data = getConfiguration( clientThreadId ).toXmlString( );

      VideoLog.logInfo( 14, "Save configuration [" + clientThreadId + "]: " + data );
      return data;
   }

   public void setConfigurationData( int clientThreadId, String data )
   {
      VideoLog.logInfo( 14, "Load configuration [" + clientThreadId + "]: " + data );

      Integer key = new Integer( clientThreadId );
      ConferenceConfig config = ConferenceConfig.parse( data );
      // Replaces any cached config for this id with the parsed one.
      configurations.put( key, config );
   }
   
   
   public void actionPerformed( int clientThreadId, String action )
   {
      // The node returned for the id is used without a null check; peers that are not client nodes
      // are ignored.
      PeerNodeWrapper peerNode =  api.getNode( clientThreadId );
      if( peerNode.isQnextClient( ))
      {
         // When both the call state and the controller status are 0, the mode resets to none so a
         // request of either kind can start.
         if( ( VideoManager.getInstance( ).getCallManager( ).getCallState( ) == 0 )
         && ( VideoManager.getInstance( ).getConferenceController( ).getStatus( ) == 0 ))
        {
           setConferenceMode( VideoNode.MODE_NONE );   
         }
         // Audio is refused while video is active and video while audio is; a request of the same
         // kind keeps the mode. For example, in audio mode a video request is logged and returns
         // with nothing changed.
         if( action.equalsIgnoreCase( PERFORM_AUDIO ))
         {
            if( getConferenceMode( ) == VideoNode.MODE_VIDEO )
            {
               VideoLog.logInfo( 15, "Request Audio, but current Video is active" );
               return;
            }
            setConferenceMode( VideoNode.MODE_AUDIO );
        }
         else if( action.equalsIgnoreCase( PERFORM_VIDEO ))
         {
            if( getConferenceMode( ) == VideoNode.MODE_AUDIO )
            {
               VideoLog.logInfo( 15, "Request Video, but current Audio is active" );
               return;
            }
            setConferenceMode( VideoNode.MODE_VIDEO );
         }
         else if( action.equalsIgnoreCase( SHOW_COMMAND ))
       {
          // Show is valid only with an active conference; any unknown action returns silently
          // before the window is refreshed.
          if( getConferenceMode( ) == VideoNode.MODE_NONE )
         {
            VideoLog.logInfo( 15, "Request Show, but there is No active conference" );
            return;
         }
         }
         else
         {
            return;
        }
        VideoLog.logInfo( 15, "Update window for mode: " + getConferenceModeName( )
           + " on input action: " + action );

        // Reached for show and for accepted audio or video requests.
        VideoManager.getInstance( ).refreshWindow( true );
        

        // Show only refreshes the window and never adds a participant.
        if( action.equalsIgnoreCase( SHOW_COMMAND ))
        {
           return;
        }           
        
         // add the selected peer...
        if( null == VideoManager.getInstance( ).getCallManager( ).getParticipants( ).findParticipant( clientThreadId ))
           {
            VideoLog.logInfo( 15, "Try to Add Conference Member: " + clientThreadId + " on action: " +  action );
            VideoManager.getInstance( ).getConferenceController( ).addParticipant( clientThreadId, action );
         }
      }
   }   


   public void actionPerformed(ActionEvent ae)
   {
      InstanceMenuItem menuItem = (InstanceMenuItem)ae.getSource();

      // The client thread id was stored on the item under NODE_KEY by createNodeMenu.
      int clientThreadId =  ( (Integer)menuItem.getClientProperty( NODE_KEY ) ).intValue( );
      // The item id is the menu index passed when the item was built; any other id is ignored.
      int id = api.skin.getSkin().skinMenu.getMenuItemID ( menuItem );
      switch( id )
      {
         case MENU_INDEX_VIDEO:
            actionPerformed( clientThreadId, PERFORM_VIDEO );
            break;

         case MENU_INDEX_AUDIO:
            actionPerformed( clientThreadId, PERFORM_AUDIO );
            break;
      }
    }

             
   public void createNodeMenu(JComponent menu,int clientThreadId)
   {
      PeerNodeWrapper peerNode = api.getNode( clientThreadId );
      // Items are offered only for peers that are client nodes and online.
      if( peerNode.isQnextClient( ) && peerNode.isOnline( ))
      {
         Skin skin = api.skin.getSkin();

         String itemName = skin.findStringTableEntry( STRING_MENU_VIDEO );
      
         // Built with index MENU_INDEX_VIDEO, which actionPerformed reads back to choose the video
         // action.
         InstanceMenuItem videoIM = skin.skinMenu.constructMenuItem( MENU_VIDEO_KEY, 
                                                                     itemName,
                                                                     this,
                                                                    menu, MENU_INDEX_VIDEO );
         videoIM.setIcon( Skin.findImage( MENU_VIDEO_KEY ));
         videoIM.putClientProperty( NODE_KEY, new Integer( clientThreadId ));


         itemName = skin.findStringTableEntry( STRING_MENU_AUDIO );
         
         
         InstanceMenuItem audioIM = skin.skinMenu.constructMenuItem( MENU_AUDIO_KEY,
                                                                     itemName,
                                                                     this,
                                                                     menu, MENU_INDEX_AUDIO );
         audioIM.setIcon( Skin.findImage( MENU_AUDIO_KEY ));
         audioIM.putClientProperty( NODE_KEY, new Integer( clientThreadId ));
      }

   }


   /**
    * Maps the event's requested mode to an action, and anything other than audio or video becomes
    * show; it always returns true.
    */
   public boolean eventActivated(int clientThreadId, NodeEvent event )
   {
      String action = "";
      
      int mode = getRequestedMode( event );
 
      if( mode == VideoNode.MODE_AUDIO )
      {
        action = PERFORM_AUDIO;
      }
      else if( mode == VideoNode.MODE_VIDEO )
      {
         action = PERFORM_VIDEO;
        
      }
      else
      {
          action = SHOW_COMMAND;
      }
        
      actionPerformed( clientThreadId, action );
      return true;
     
   }


  public void initializeSkinRegistry( SkinRegistry skinRegistry )
  {
      // Skin Registration for the conference control panel
      skinRegistry.add( api.skin.createSkinRegisteredFrame( this, SKIN_CONTROLPANE_ID, 
                                                            true,
                                                            "x",
                                                            RESOURCE_DIR + "/" + CONTROLPANEL_XML, 
                                                            RESOURCE_DIR,
                                                            false ));                      
   }


   public SkinControlPaneBridge getControlPaneBridge( String id )
   {
      // Only the control pane id, compared case-insensitively, gets a bridge; any other id returns
      // null.
      SkinControlPaneBridge bridge = null;

      if( id.equalsIgnoreCase( SKIN_CONTROLPANE_ID ))
      {
         bridge = new VideoControlBridge( this, api );
      }
      return ( bridge );
   }


   public void nodeUpdate( int peerNodeId, boolean onLine )
   {
      // Online updates are ignored. Offline, the peer is removed if this side is the controller,
      // and the call ends if it was with that peer.
      if( onLine == false )
      {
         if( VideoManager.getInstance( ).getConferenceController( ).isController( ))
         {
            VideoManager.getInstance( ).getConferenceController( ).removeParticipant( peerNodeId );
         }
         if( VideoManager.getInstance( ).getCallManager( ).getNodeId( ) == peerNodeId )
         {
            VideoManager.getInstance( ).getCallManager( ).endCall(CallResponse.END_CALL);
          }

      }
   }

  
   private static int getRequestedMode( NodeEvent event )
   {
      // Only RequestHeader data with mode audio or video counts; anything else is logged and
      // mapped to MODE_NONE.
      int mode = MODE_NONE;
      Object ob = event.getData( );
      if( ob  instanceof RequestHeader )
      {
         mode = ((RequestHeader)ob).mode;
         if( mode != MODE_AUDIO && mode != MODE_VIDEO )
         {
            VideoLog.logError( 15, "Unknown requested mode: " + mode );
            mode = MODE_NONE;
         }
      }
      else
      {
         VideoLog.logError( 15, "Unknown event data type: " + ob );
      }
      return mode;
   }
   
   
   public Icon getTreeNodeImage( int clientThreadId, NodeEvent event )
   {
      // load the icons
      if( iconsLoaded == false )
      {
         try
         {
            videoIcon = Skin.findImage( EVENT_VIDEO_KEY );
         }
         catch( Exception e )
         {
   
         }

        try
         {
           audioIcon = Skin.findImage( EVENT_AUDIO_KEY );
        }
         catch( Exception e )
         {
   
         }
         iconsLoaded = true;
      }

      int mode = getRequestedMode( event );
      if( mode  == MODE_AUDIO )
      {
         return audioIcon;
      }
      else if( mode == MODE_VIDEO )
      {
        return videoIcon;
      }
      // Events other than audio or video requests get the superclass icon.
      return super.getTreeNodeImage( clientThreadId, event );
   }


   public String getEventName( int clientThreadId, NodeEvent event )
  {
      int mode = getRequestedMode( event );
      if( mode  == MODE_AUDIO )
      {
         // Returns the string table entry for the requested mode; other events fall back to the
         // superclass.
         return api.skin.getSkin().findStringTableEntry( STRING_EVENT_AUDIO, true );
      }
      else if( mode == MODE_VIDEO )
      {
        return api.skin.getSkin().findStringTableEntry( STRING_EVENT_VIDEO, true );
     }
      return super.getEventName( clientThreadId, event );
   }


   public String getPerformCommand( int clientThreadId, NodeEvent event )
   {

      // Audio and video requests map to their perform commands; other events fall back to the
      // superclass.
      int mode = getRequestedMode( event );
      if( mode  == MODE_AUDIO )
      {
         return PERFORM_AUDIO;
      }
      else if( mode == MODE_VIDEO )
      {
        return PERFORM_VIDEO;
       }
      return super.getPerformCommand( clientThreadId, event );
   }


}
