/*
 * Fixed set of RemoteVideoPanel entries, one per index, handed out to peers by id. Unlike
 * EntryList, removing a peer only resets its panel and keeps it in the vector, so the entry count
 * stays numEntries. Each assign, remove or restart recomputes the panels' menu state through
 * updateMenuState.
 */
package qnext.peernode.video;

import com.zalrelix.skin.SkinDialog;

import qnext.services.api.PeerMenuAPI;

public class VideoMenuList extends EntryList {
    public VideoMenuList( int numEntries, SkinDialog parent ) {
		for ( int i = 0; i < numEntries; ++i ) {
			entries.add( new RemoteVideoPanel( parent, i ) );
		}
	}

    @Override
    protected void startAll() {
		// Every panel is reset first, so the menu state is computed from the reset panels.
		super.startAll();
		updateMenuState();
	}	

    @Override
    protected boolean removeEntry( int pid ) { 
		synchronized ( entries ) {
			ComponentHandler entryHandler = findEntry ( pid );
			if (entryHandler != null) {
				entryHandler.resetToDefault();
				updateMenuState();
				return true;
			}
			else return false;
		}
	}
	
	
    @Override
    protected boolean assignEntry( int pid, String comment ) { 
		synchronized ( entries ) {
 			// A pid that already owns a panel is refused. Otherwise the first panel whose
 			// isUnset() is true takes it, and false is returned when there is no such panel.
 			if ( findEntry( pid ) != null ) {
 				return false;
 			}
 			ComponentHandler entryHandler = findActiveEntry();
	    	if ( entryHandler != null ) {
		    	entryHandler.setPeerId( pid );
		    	entryHandler.setConferenceName( comment );
				updateMenuState();
				return true;
			}
			return false;
		}
	}

	public RemoteVideoPanel getVideoEntry(int index) {
		return (RemoteVideoPanel)getEntry(index);
	}

    @Override
    public void releaseAll() {
		synchronized ( entries ) {
			for ( int i = 0; i < entries.size(); ++i ) {
				ComponentHandler entryHandler = getEntry( i );
				if ( entryHandler != null ) {
					entryHandler.onDispose( );
				}
			}
		}
	}

    @Override
    public void setEntryState( int pid, int state ) {
		synchronized ( entries ) {
			// -1 addresses every panel whose isUnset() is false; any other pid addresses only its
			// own panel, if present.
			if ( -1 == pid ) {
				for ( int i = 0; i < entries.size(); ++i ) {
					ComponentHandler entryHandler = getEntry( i );
					if ( false == entryHandler.isUnset() ) {
						entryHandler.setStatus(state);
					}
				}
			}
			else {
				ComponentHandler entryHandler = findEntry( pid );
				if ( entryHandler != null ) {
					entryHandler.setStatus(state);
				}
			}
		}
	}

    @Override
    public void setEntryName( int pid, String comment ) {
		// nothing
	}
	
	/**
	 * Uses status 8 when this node is the controller or every panel is unset, else 0. Either way,
	 * setActiveState applies it only to panels whose isUnset() is true.
	 */
	private void updateMenuState() {
		boolean isController = VideoManager.getInstance().getConferenceController().isController();
		boolean allActive = allActive();
		if ( isController || allActive ) {
		    setActiveState(8);
		}
		else {
		    setActiveState(0);
		}
	}

    @Override
    protected void onMessage( PeerMenuAPI menu, PlayerControl message ) {
		synchronized ( entries ) {
			// The callback is attached to the peer's panel. For peers other than the local client,
			// the volume is also set from the configured effective level. Otherwise the panel is
			// only told that the callback was set.
			if ( message.isVisualMissing() ) {
				ComponentHandler handler = findEntry( message.getUid() );
				if ( handler != null ) {
					handler.setCallback(message);
				}
				if ( message.getUid() != menu.getClientThreadID() ) {
					message.setVolume(VideoManager.getInstance().getConfig().getEffectiveLevel(message.getUid()), true);
				}
			}
			else {
				ComponentHandler handler = findEntry( message.getUid() );
				if ( handler != null ) {
					handler.onCallbackSet(message);
				}
			}
		}
	}
}
