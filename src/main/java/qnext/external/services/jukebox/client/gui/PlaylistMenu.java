/*
 * Builds the skin menu listing the songs of the current playlist, leaving out the song selected in
 * the GUI, and passes the chosen song's Duid to moveSelectedOrNode. getSize must run before item
 * ids are computed, since it rebuilds songMap, fetches the entries into songs, finds the selected
 * song's position and decides whether more than ten items need a More submenu. getId and
 * computeItemKey turn menu positions into song keys, skipping the selected song, and record each
 * key in songMap, which findComponent3 reads to build the item. setPlaylist must be called before
 * the menu is sized.
 */
package qnext.external.services.jukebox.client.gui;

import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.presenter.BindingInfo;
import qnext.external.services.common.gui.skin.MenuController;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.component.SearchResultsManager;
import qnext.external.services.jukebox.client.gui.actions.JukeboxActions;
import qnext.external.services.jukebox.client.gui.actions.MainSkin;
import qnext.external.services.jukebox.common.skin.locale.KJBSkinLocale;

public class PlaylistMenu extends MenuController
{
    // --- Construction -------------------------------------------------------

    public PlaylistMenu( KJBClientGui gui )
    {
    	super(gui.getSkinApi(), false);
        owner = gui.getSkin(); 
        this.gui = gui;        
    }


    // --- Operations ---------------------------------------------------------
    
    public void setPlaylist( SearchResultsManager plist ) {
        playlist = plist;
    }
    
	@Override
	public void setEnabledMask( int mask ) 
	{
		super.addAll();
		super.setEnabledMask( mask );
	} 
	
	@Override
	protected JComponent findComponent3(String key) {
        MainSkin skin = ( (MainSkin)owner.createDelegate() );
 
 	    // Keys are compared by reference here, which matches the More key because computeItemKey
 	    // returns the MORE_LABEL constant itself.
 	    if ( true ==  hasOverflow && MORE_LABEL == key ) {
 	      return createOverflowMenu( 1 );
 	    }
 	    else {
   	      // songMap was filled by computeItemKey for this key, so the binding's Name property
   	      // becomes the item text and the key becomes the action command that findSong later
   	      // matches.
   	      BindingInfo bi = (BindingInfo)songMap.get( key );
 	      String name = bi.getProperty().get( "Name" );

          AbstractButton item = menuBuilder.constructMenuItem( 
          		skin.playlistItemAction, name, null, null, 0 );
          item.setText( name ); 	      
          item.setActionCommand(key);

          return item;
 	    }
    }

	private AbstractButton createOverflowMenu( int level ) {
		InstanceMenu sub = menuBuilder.
                    constructMenu( null, MORE_LABEL );
	    
		// Each level covers positions level*10 up to (level+1)*10; computeItemKey returns More at
		// the upper bound, which nests another submenu one level deeper, and the end marker stops
		// the loop when the songs run out.
		for ( int i = ( level * MAX_ITEMS_PER_MENU ); i <= ( level + 1 ) * MAX_ITEMS_PER_MENU; i++ ) {
		    AbstractButton mi;
		    String id = computeItemKey( i, level );  			    
		    if ( id.equals( MORE_LABEL ) ) {
    	      mi = createOverflowMenu( level + 1 );	    	
		    }
		    else 
		    if ( id.equals( END_OF_LIST_MARKER ) ) break;
		    else mi = (AbstractButton)findComponent3( id );
	        mi.addActionListener(menuListener);    
		    sub.add( mi );
		}	
		sub.setHorizontalTextPosition( SwingConstants.CENTER );	
		sub.setText( gui.getString( KJBSkinLocale.playlistMoreId ) );
      	return sub;
	}

	@Override
	protected int getSize() {
		if(null == songMap)
    	  songMap = new HashMap();
		else
    	  songMap.clear();
		// -1 means the selected song is not in the list, so computeItemKey shifts nothing.
		currentIndex = -1;

    	songs = playlist.getPlaylistEntries();
    	int size = songs.length;

		Duid d = gui.getSelectedDuid();
		if (null != d) { 
	        for ( int i = ( 0 ); i < ( size ); i++ ) {
	        	if ( true == d.equals( songs[i].getPair().getDuid() ) ) {
	        		currentIndex = i;
	        		// The selected song is left out of the menu, so one fewer item is shown.
	        		size--;
	        		break;
	        	}
	        }
		}

		// More than ten songs show ten items plus a More entry, 11 in all; for example 15 songs
		// with one selected leaves 14, which becomes 11.
		if ( MAX_ITEMS_PER_MENU < size ) {
			hasOverflow = true;
		    size = MAX_ITEMS_PER_MENU + 1;
		}
		else hasOverflow = false;

        return size;
    }

    // item id
    @Override
    protected String getId(int index) {
    	return computeItemKey( index, 0 );
    }

    private String computeItemKey( int index, int level ) {
    	int extraStep = 0;
        // Positions at or after the selected song move up by one to skip it: with currentIndex 3,
        // position 3 maps to song 4.
        if ( -1 != currentIndex && currentIndex <= index ) {
        	index++;
        	extraStep = 1;
        }
        // With the shift the More position is one higher: at level 0 with a selected song,
        // position 10 becomes index 11 and still yields More, while without one index 10 yields
        // More.
        if ( 1 == extraStep ) {
        	if ( index == ( ( level + 1 ) * MAX_ITEMS_PER_MENU ) + 1 )
        		return MORE_LABEL;
        }
        else     		
        if ( index == ( level + 1 ) * MAX_ITEMS_PER_MENU ) return MORE_LABEL;
        
        // Past the last song the end marker is returned so createOverflowMenu stops adding items.
        if ( index >= songs.length ) return END_OF_LIST_MARKER;

 	    BindingInfo bi = songs[ index ];
 	    // The key is the Duid's numeric value as decimal text, and songMap keeps the binding for
 	    // findComponent3.
 	    String itemName = Long.toString( bi.getPair().getDuid().longValue() );
		songMap.put( itemName, bi );
		return itemName;
    }
    

    // item action listener
    @Override
    protected ActionListener getActionListener(int index) {
    	// One listener is created on first use and shared by every item.
    	if(null == menuListener) {
    		menuListener = new MenuItemListener();
    	}
    	return menuListener;
    }
    
    private class MenuItemListener implements ActionListener {
        public void actionPerformed( ActionEvent e ) {
    	  String cmd = ((InstanceMenuItem)e.getSource()).getActionCommand();
    	  if ( MORE_LABEL == cmd ) { 
    		DebugLog.logMessage( "Not implemented." );
    	  }
    	  else {
    		Duid duid = findSong( cmd );
    			
		    ((JukeboxActions)gui.getSkin().getComponentInfo()).
		    		moveSelectedOrNode(duid);
    	  }
  
        }
    }

    /**
     * Linear search comparing each song's Duid toString with the action command; returns null if
     * none matches.
     */
    private Duid findSong( String pid ) {
    	BindingInfo bi;
		Duid d;

	    for ( int i = ( 0 ); i < ( songs.length ); i++ )
	    {
	    	bi = songs[i];
			d = bi.getPair().getDuid();
			if ( d.toString().equals( pid ) ) return d;
	    }
	    return null;
    }

	
    // --- Instances ----------------------------------------------------------

    private SearchResultsManager playlist;
    private BindingInfo songs[];
    private Map songMap;

    private KJBClientGui gui;

    private MenuItemListener menuListener;
    
    private boolean hasOverflow;    
    
    private static final int MAX_ITEMS_PER_MENU = 10;
    private static final String MORE_LABEL = "More";
    private static final String END_OF_LIST_MARKER = "EOMI";
    /**
     * Index in songs of the song selected in the GUI, or -1; set by getSize.
     */
    private int currentIndex;
    
}
