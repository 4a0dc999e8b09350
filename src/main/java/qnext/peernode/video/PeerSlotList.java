/*
 * Keeps one entry per slot index, pairing that slot with a session id (which starts at -1) and an
 * active flag, in a synchronized list. Lookups scan the list in order and return the first match,
 * so if a slot index appears twice only its first entry is ever reached. Compound operations lock
 * the list itself, which is the monitor the synchronized wrapper also uses. That stops them
 * interleaving with another thread's add or clear.
 */
package qnext.peernode.video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 
 * List of slot entries which each tracks a session. 
 * Uses a synchronized Java list */
public final class PeerSlotList {

	private List entries= Collections.synchronizedList(new ArrayList());
	
	/**
	 * Passes each entry's slot index to closeSession, then empties the list, all under one lock
	 * so no entry is added in between.
	 */
	protected void closeAllSessions() {
		synchronized(entries) {
			
			UdpSessionManager sessionSupport= VideoManager.getInstance().getSupport();
			// size() and getEntry() take the wrapper's lock again, which this thread already
			// holds, so the re-entry does not block.
			for(int slot= 0; slot< size(); ++slot) {
				SlotEntry e= getEntry(slot);
				if (e!= null) {
					// The entry's slot index, not its stored session id, is what gets passed to
					// closeSession.
					sessionSupport.closeSession(e.getSlotIndex());
				}
			}
			clearEntries();
		}
	}
	
	protected SlotEntry[] toArray() {
		synchronized(entries) {
			
			SlotEntry[] entrys=
				new SlotEntry[entries.size()];
			entries.toArray(entrys);
			return entrys;
		}
	}

	protected void addEntry(int slotIx) {
		entries.add(new SlotEntry(slotIx));
	}

	protected void clearEntries() {
		entries.clear();
	}
	
	protected int getSlotIndexForSession(int sessionID) {
		synchronized(entries) {
			
			for(int i= 0; i< entries.size(); ++i) {
				SlotEntry e= (SlotEntry) entries.get(i);
				if (e.sessionId== sessionID) 
				{
					return e.slotIndex;
				}
			}
			// Returns 0 when no entry holds that session id, and RtpSender reads 0 as "not
			// available yet" and keeps polling.
			return 0;
		}
	}

	protected void setSessionId(int slotIx, int sessionId) {
		synchronized(entries) {
			
			SlotEntry e= findEntry(slotIx);
			if (e!= null)
				e.sessionId= sessionId;
		}
	}
	
	protected int getSessionId(int slotIx) {
		synchronized(entries) {
			
			SlotEntry e= findEntry(slotIx);
			if (e!= null)
				return e.sessionId;
			// -1 covers both a missing slot and an entry whose session id was never set, since the
			// constructor starts every entry at -1.
			return -1;
		}
	}

	protected void setActive(int slotIx, boolean active) {
		synchronized(entries) {
			
			SlotEntry e= findEntry(slotIx);
			if (e!= null)
				e.active= active;
		}
	}

	protected boolean isActive(int slotIx) {
		synchronized(entries) {
			
			SlotEntry e= findEntry(slotIx);
			if (e!= null)
				return e.active;
			return false;
		}
	}

	protected boolean allActive() {
		synchronized(entries) {
			
			for(int i= 0; i< entries.size(); ++i) {
				SlotEntry e= (SlotEntry) entries.get(i);
				if (!e.isActive())
					return false;
			}
			// An empty list counts as all active.
			return true;
		}
	}

	protected int size() {
		return entries.size();
	}

	/**
	 * Unlike the other lookups, this one indexes by list position, so an out-of-range index throws
	 * from List.get.
	 */
	protected SlotEntry getEntry(int i) {
		return (SlotEntry) entries.get(i);
	}

	protected SlotEntry findEntry(int slotIx) {
		synchronized(entries) {		
			for(int i= 0; i< entries.size(); ++i) {
				SlotEntry e= (SlotEntry) entries.get(i);
				if (e.slotIndex== slotIx) 
				{
					return e;
				}
			}
		}
		return null;
	}

	protected class SlotEntry {
		private int slotIndex;
		private int sessionId;
		private boolean active;
		// Constructor
		private SlotEntry(int slot) {
			active= false;
			sessionId= -1;
			slotIndex= slot;
		}
		
		// Accessors
		protected int getSlotIndex() {
			return slotIndex;
		}
		
		protected boolean isActive() {
			return active;
		}
		
		protected int getSessionId() {
			return sessionId;
		}
	}
}
