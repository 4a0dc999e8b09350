/*
 * Builds the video conference control dialog from the PN_VIDEO skin frame and keeps its four
 * buttons in step with the call manager's state. The constructor runs onLong, which creates the
 * dialog, looks up the call, end, hold and mute buttons, builds the VideoMenuList of entries and a
 * status bar, and attaches mouse handlers that show a peer's popup. updateItems enables the
 * buttons from the current call state. Adding or removing a participant updates the entry list,
 * clears the status and refreshes the menu, and applyLayout hooks a player's visual component to
 * its entry. Hiding the dialog ends the call while the conference mode is video.
 */
package qnext.peernode.video;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import qnext.external.services.common.gui.StatusBar;
import qnext.services.api.PeerMenuAPI;

public final class VideoControlPanel extends ConferenceMenu
{
   /**
    * Must match the four lookups in onLong, which fill indices 0..3.
    */
   private static final int BUTTON_COUNT = 4;

   /**
    * Public copy of the button count for code outside this class.
    */
   final public static int BUTTON_COUNT_PUBLIC = BUTTON_COUNT;


   public VideoControlPanel(PeerMenuAPI peerMenu) throws Exception
   {
     super(peerMenu);
      
      // onLong runs before the prefixes and tag name below are set.
      onLong();
    
      onStatePrefix = "VideoMuted=";
      offStatePrefix = "VideoHold=";
      actionPrefix = "video";

   }

   /**
    * Always reports active, whatever the dialog's real state.
    */
   public boolean isActive() 
   {
      return true;
   }

   /**
    * Always reports focus, whatever the dialog's real focus.
    */
   public boolean hasFocus() 
   {
      return true;
   }

   @Override
   protected void updateItems()
  {
      
      // Button 0 is enabled only in state 100, button 1 in any state except 0, 3 and 4, and
      // buttons 2 and 3 only in state 2 once CaptureThread reports completion.
      int state = VideoManager.getInstance( ).getCallManager( ).getCallState( );
      queries[0].getBaseComponent( ).setEnabled( state == 100 );
      boolean callState = ( state != 0 )
         && ( state != 3 ) && ( state != 4 );
      queries[1].getBaseComponent( ).setEnabled( callState );
      boolean isBusy =  ( state == 2 ) && ( CaptureThread.isCompleted( ) == true  );
      
      // setEnabled is called only when the value differs, so an unchanged button gets no call.
      if( queries[2].getBaseComponent( ).isEnabled( ) != isBusy )
      {
         queries[2].getBaseComponent( ).setEnabled( isBusy );
      }
      if( queries[3].getBaseComponent( ).isEnabled( ) != isBusy )
      {
         queries[3].getBaseComponent( ).setEnabled( isBusy );
      }
      actions.releaseAll( );
  
   }

    
   public void clear()
   {
      actions.startAll( );
  }


   public void addParticipant( CallResponse rsp )
   {
      int sid = rsp.sid;
      // The entry is keyed by the response's session id and filled with its data;
      // removeParticipant drops the same key.
      actions.assignEntry( sid, rsp.data );
      // A null text with 0 clears whatever the status bar shows.
      showStatus( (String)null, 0 );
      refreshMenu( );
   }

   public void removeParticipant( CallResponse rsp )
   {
      int sid = rsp.sid;
      actions.removeEntry( sid );
      showStatus( (String)null, 0 );
      refreshMenu( );
   }

   @Override
   public void setStatus( int sid, int status )
   {
      super.setStatus( sid, status );
   }
 
   public void applyLayout( PlayerControl player )
   {
      actions.onMessage( peerMenu, player );
      int uid = player.getUid( );

      // The handler is looked up by the player's uid after onMessage has run; a player with no
      // entry or no visual component gets no mouse handler.
      final ComponentHandler handler = actions.findEntry( uid );
      
      if( handler != null )
      {
         Component component = player.getVisualComponent( );
         if( component != null )   
         {
            addMouseHandler( component, handler );
         }
      }
   }


   @Override
   protected void onLong() throws Exception
   {
      // Create the dialog.

      dialog = new SkinDialog( peerMenu.skin.getSkin( ), this, peerMenu.skin.getFrame( 0 ), "PN_VIDEO", false, null );
      // Get references to the control panel buttons.
      queries = new InstanceQuery[BUTTON_COUNT];
      // The index order here is the one updateItems relies on: call, end, hold, mute.
      queries[0] = dialog.getSkinContentPane( ).findComponent( "PN_VIDEO.call" );
      queries[1] = dialog.getSkinContentPane( ).findComponent( "PN_VIDEO.end" );
      queries[2] = dialog.getSkinContentPane( ).findComponent( "PN_VIDEO.hold" );
      queries[3] = dialog.getSkinContentPane( ).findComponent( "PN_VIDEO.mute" );

      // Initialize the button list
      actions = new VideoMenuList( BUTTON_COUNT, dialog );

      initButtons( );

      // Create the status bar
      callId = "PN_VIDEO.status";
      String list[] = { callId };

      // formatNumber returns an empty string, so numbers never appear in the status text.
      statusSink = new StatusBar( dialog, list, Color.RED, Color.BLACK )
      {
         @Override
         public String formatNumber( Integer value ) 
         { 
            return ""; 
         }
      };
      statusSink.setIdleDelay( 3000 );
      // No blinking, no tooltips and a queue limit of 0 for this status bar.
      statusSink.setBlinkCount( 0 );
      statusSink.setTooltipsEnabled( false );
      statusSink.setQueueLimit( 0 );

      // Add the mouse handlers to the video panels...
      for( int ii = 0; ii < BUTTON_COUNT; ii++ )
         {
         RemoteVideoPanel entry = ( (VideoMenuList)actions ).getVideoEntry( ii );
         if( entry != null )  
         {
            InstanceQuery video = entry.getVideoPanel( );
            if( video != null )
            {
               addMouseHandler( (JComponent)video, entry );
            }
         }
      }
    
      // Items dropped on the dialog are handled as a video request.
      dialog.setDropTarget( new PeerNodeDropTarget( VideoNode.PERFORM_VIDEO ));

      reset();
      dialog.addSkinFrameListener( new SkinFrameAdapter()
      {
         // Hiding the dialog ends the call only in video mode; in other modes the call goes on.
         public void windowHide( )
         {
            if( VideoNode.getConferenceMode(  ) == VideoNode.MODE_VIDEO )
            {
               endCall( );
            }
         }
      });
   }


   private void initButtons( )
   {
      // Attaches the handler to each direct child of every entry, so a click anywhere in an entry
      // pops up that entry's peer menu.
      int ecount = actions.entryCount( );
      
      for( int ii = 0; ii < ecount; ii++ )
      {
         RemoteVideoPanel entry = (RemoteVideoPanel)actions.getEntry( ii );
         if( null != entry )
         {
            Component[] components = entry.getComponents( );
            
            for( int jj = 0; jj < components.length; jj++ )
            {
               addMouseHandler( components[jj], entry );
            }
         }
      }
   }


   private void addMouseHandler( Component component, final ComponentHandler handler )
   {
      // Both press and release call showPopup with the handler's peer id; the handler is final so
      // the anonymous listener can use it.
      component.addMouseListener( new MouseAdapter( )
      {
         @Override
         public void mousePressed( MouseEvent evt )
         {
            if( handler != null )
            {
               showPopup( evt, handler.getPeerId( ));
            }
         }
         
         @Override
         public void mouseReleased( MouseEvent evt )
         {
            if( handler != null )
            {
               showPopup( evt, handler.getPeerId( ));
            }
         }
      });
   }

}
