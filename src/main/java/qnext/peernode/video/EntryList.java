/*
 * Keeps a vector of ComponentHandler entries keyed by peer id and gives subclasses lookup, add,
 * remove and bulk status operations over them. Each method here that reads or changes the vector
 * synchronizes on it, so a compound step such as a duplicate check followed by an add happens as
 * one unit. The lock is reentrant, so helpers like getEntry and findEntry can be called from
 * inside those blocks. Subclasses supply message handling, state and name updates and assignment,
 * and may override the empty hooks such as releaseAll and getFreeEntry.
 */
package qnext.peernode.video;

import java.util.Vector;

import qnext.services.api.PeerMenuAPI;

public abstract class EntryList {
	protected final Vector entries = new Vector();

	/**
	 * Returns -1 for an out-of-range index, because getEntry yields null there.
	 */
	protected int getEntryId( int index  ) {
		synchronized ( entries ) {
			ComponentHandler handler = getEntry(index);
			if ( handler == null ) return -1;
			return handler.getPeerId();
		}
	}

	protected abstract void onMessage( PeerMenuAPI menu, PlayerControl message );

	public abstract void setEntryState( int pid, int state );

	public abstract void setEntryName( int pid, String comment );

	public String getEntryName( int pid  ) {
		return findEntry(pid).getComment();
	}

	public void onEntryEvent(int type, String comment ) {
	}

	public ComponentHandler getFreeEntry() {
		return null;
	}

	protected void startAll() {
		synchronized ( entries ) {
			for ( int i = 0; i < entries.size(); ++i ) {
				ComponentHandler entry = getEntry(i);
				if ( entry != null ) {
					entry.resetToDefault();
				}
			}
		}
	}

	public void releaseAll() {
	}

	public final int entryCount() {
		synchronized ( entries ) {
			return entries.size();
		}
	}

	/**
	 * An out-of-range index returns null instead of throwing, so callers may probe with any int.
	 */
	public ComponentHandler getEntry( int index ) {
		synchronized ( entries ) {
			try {
				return (ComponentHandler) entries.get( index );
			}
			catch ( java.lang.IndexOutOfBoundsException iobe ) {
				return null;
			}
		}
	}

	/**
	 * Linear scan that returns the first entry whose peer id matches, or null when none does.
	 */
	protected ComponentHandler findEntry ( int pid  ) {
		synchronized ( entries ) {
			for ( int i = 0; i < entries.size(); ++i ) {
				ComponentHandler entryHandler = getEntry( i );
				if ( entryHandler != null && entryHandler.getPeerId() == pid ) {
					return entryHandler;
				}
			}
			return null;
		}
	}

	/**
	 * Returns the first entry for which isUnset() is true, or null if there is none.
	 */
	protected ComponentHandler findActiveEntry() {
		synchronized ( entries ) {
			for ( int i = 0; i < entries.size(); ++i ) {
				ComponentHandler entryHandler = getEntry( i );
				if ( entryHandler.isUnset() ) {
					return entryHandler;
				}
			}
			return null;
		}
	}

	/**
	 * The handler is reset only after it has left the vector. An unknown pid is logged and returns
	 * false.
	 */
	protected boolean removeEntry( int pid ) {
		synchronized ( entries ) {
			ComponentHandler entryHandler = findEntry ( pid );
			if ( entryHandler == null ) {
				VideoLog.logError( 12, "Cannot find entry for removing: " + pid );
				return false;
			}
			entries.remove ( entryHandler );
			entryHandler.resetToDefault();
			return true;
		}
	}

	/**
	 * Refuses a handler whose peer id already belongs to an entry, so a peer id is added here at
	 * most once.
	 */
	protected boolean addEntry( ComponentHandler entry  ) {
		synchronized ( entries ) {
			if ( findEntry( entry.getPeerId() ) != null ) {
				return false;
			}
			entries.add( entry );
			return true;
		}
	}

	protected abstract boolean assignEntry( int pid, String comment );

	/**
	 * Only entries whose isUnset() is true get the new status; the others keep theirs.
	 */
	protected void setActiveState( int state ) {
		synchronized ( entries ) {
			for ( int i = 0; i < entries.size(); ++i ) {
				ComponentHandler entryHandler = getEntry( i );
				if ( entryHandler.isUnset() ) {
					entryHandler.setStatus(state);
				}
			}
		}
	}

	/**
	 * True when every entry reports isUnset(), and also when the vector is empty.
	 */
	protected boolean allActive() {
		synchronized ( entries ) {
			for ( int i = 0; i < entries.size(); ++i ) {
				if ( false == getEntry( i ).isUnset() ) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * With the default getFreeEntry hook returning null, this does nothing. Otherwise it stores a
	 * level keyed by that handler's peer id and pid, then syncs the handler's client thread.
	 */
	protected void dispatchFreeEntry( int pid ) {
		synchronized ( entries ) {
			ComponentHandler entryHandler = getFreeEntry();
			if ( entryHandler != null ) {
				VideoManager.getInstance().getConfig().setLevel( entryHandler.getPeerId(), pid );
				entryHandler.syncClientThread();
			}
		}
	}

	protected void stopAll() {
		synchronized ( entries ) {
			for ( int i = 0; i < entries.size(); ++i ) {
				getEntry(i).syncClientThread();
			}
		}
	}

	protected void refreshEntry(int pid) {
		synchronized ( entries ) {
			ComponentHandler entryHandler = findEntry(pid);
			if ( null != entryHandler ) {
				entryHandler.applyFocus( VideoManager.getInstance().getConfig().isLocked() );
			}
		}
	}

	/**
	 * Focus is applied to every entry under the lock, but audio is refreshed after the lock is
	 * released.
	 */
	protected void refreshAll() {
		synchronized ( entries ) {
			for ( int i = 0; i < entries.size(); ++i ) {
				getEntry(i).applyFocus( VideoManager.getInstance().getConfig().isLocked() );
			}
		}
		VideoManager.getInstance().getCallManager().refreshAudio();
	}
}
