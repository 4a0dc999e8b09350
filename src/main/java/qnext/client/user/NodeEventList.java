/*
 * Holds the pending events of one tree node. Adds and removals report to the shared static
 * listener and tell the owner's tree model that its node changed. A heartbeat thread is started on
 * any add and stopped when the list becomes empty. Single list calls rely on the synchronized list
 * wrapper; multi-step scans hold the list's monitor, while thread start and stop use a separate
 * lock object. The query helpers filter events by the exact class of their handler.
 */
package qnext.client.user;

import com.zalrelix.utility.LockObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.implement.PeerNodeMenu;

public class NodeEventList
{
	public static interface NodeEventListener
	{
		public void onEventAdded(NodeEvent event);
		public void onEventRemoved(NodeEvent event);
	}


	// Event list
	private List			events	= Collections.synchronizedList(new ArrayList());

	// Heartbeat thread, running while events are pending
	private HeartbeatThread	thread	= null;

	// Owning node
	private ClientTreeNode	owner	= null;

	// Notification
	private static NodeEventListener monitor = null;

	// Synchronization
	private LockObject		lock	= new LockObject();


	public NodeEventList(ClientTreeNode owner) {
		this.owner = owner;
	}


	/**
	 * Gets the number of events
	 *
	 * @return The event count.
	 */
	public int size() {
		return events.size();
	}


	/**
	 * Gets the associated events.
	 *
	 * @return The events.
	 */
	public Object [] getEvents() {
		return events.toArray();
	}


	/**
	 * Gets the associated event.
	 *
	 * @param index The index.
	 * @return The event.
	 */
	public NodeEvent get(int index) { return getEvent(index); }
	/**
	 * setProcessed only forwards to setEventFlag, so event must be non-null.
	 */
	public void setProcessed(NodeEvent event, boolean flag) { setEventFlag(event, flag); }

	public NodeEvent getEvent(int index) {
		try {
			// An index out of range prints a stack trace and yields null rather than throwing.
			return (NodeEvent) events.get(index);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Sets the event flag
	 *
	 * @param event the event
	 * @param flag the flag
	 */
	public void setEventFlag(NodeEvent event, boolean flag) {
		event.setFlag(flag);
	}


	/**
	 * Sets the event monitor.
	 *
	 * @param value The monitor.
	 */
	public static void setMonitor(NodeEventListener value) {
		// There is one listener for all lists, and null disables notification.
		NodeEventList.monitor = value;
	}


	public boolean addEvent(NodeEvent event)
	{
		boolean added = this.addEventInternal(event, false);
		this.owner.getTreeModel().nodeChanged(owner.getTreeNode());
		return added;
	}


	/**
	 * A null array returns false. Null entries are skipped, and true is returned even when nothing
	 * was added. The tree model is told of the change once, after all adds.
	 */
	public boolean addEvents(NodeEvent [] events) {
		if (events == null)
			return false;

		for (int i = 0; i < events.length; i++) {
			this.addEventInternal(events[i], false);
		}
		this.owner.getTreeModel().nodeChanged(owner.getTreeNode());
		return true;
	}


	private void startThread()
	{
		// The check runs under the lock so the list never has two heartbeat threads; when one
		// already runs, nothing happens.
		synchronized (this.lock) {
			if (this.thread == null) {
				this.thread = new HeartbeatThread(this.owner);
				this.thread.start();
			}
		}
	}


	protected void stopThread()
	{
		synchronized (this.lock) {
			if (this.thread != null) {
				this.thread.requestStop();
				// The reference is dropped after requesting a stop, so the next add creates a
				// fresh thread.
				this.thread = null;
			}
		}
	}


	private boolean addEventInternal(NodeEvent event, boolean force)
	{
		if (event == null) {
			return false;
		}

		// ArrayList.add always succeeds, so a repeated event appears twice and the monitor is
		// called for each copy, raising its refCount each time.
		boolean added = this.events.add(event);
		if (added && monitor != null) {
			monitor.onEventAdded(event);
		}

		this.startThread();
		return added;
	}


	public boolean removeEvent(NodeEvent event)
	{
		if (event == null) {
			return false;
		}

		// List.remove drops only the first matching entry. The monitor hears only about a removal
		// that happened, but the tree model is told of a change either way.
		boolean removed = this.events.remove(event);
		if (removed && monitor != null) {
			monitor.onEventRemoved(event);
		}
		if (this.size() == 0) {
			this.stopThread();	// (re-launched upon adds)
		}
		this.owner.getTreeModel().nodeChanged(owner.getTreeNode());
		return removed;
	}


	/**
	 * The events parameter is the array to remove and hides the field; this.events is the list
	 * itself. Each array entry raises its event's markCount, and each list entry with a positive
	 * mark is removed and lowers that mark. Each appearance in the array therefore removes one
	 * list entry, starting from the end. With array [A] and list [A, B, A], only the last A goes;
	 * with array [A, A], both go.
	 */
	public boolean removeEvents(NodeEvent [] events)
	{
		if (events == null) {
			return false;
		}

		ArrayList removedEvents = new ArrayList();
		synchronized (this.events) {
			// Mark the events to remove, then drop every marked event from the list
			for (int j = 0; j < events.length; j++) {
				events[j].setMarkCount(events[j].getMarkCount() + 1);
			}
			// Walking backwards keeps removals from shifting the indices still to be visited.
			for (int i = size()-1; i >= 0; i--) {
				NodeEvent nev = this.getEvent(i);
				if (nev.getMarkCount() > 0) {
					Object ev = this.events.remove(i);
					nev.setMarkCount(nev.getMarkCount() - 1);
					if (ev != null && monitor != null) {
						removedEvents.add(nev);
					}
				}
			}
			// Marks are reset to zero for every passed event, including any that matched nothing,
			// so no leftover mark affects a later call.
			for (int j = 0; j < events.length; j++) {
				events[j].setMarkCount(0);
			}
		}
		// Listener callbacks run after the list's monitor is released.
		for (int j = 0; j < removedEvents.size(); j++) {
			monitor.onEventRemoved((NodeEvent)removedEvents.get(j));
		}

		if (this.size() == 0) {
			this.stopThread();	// (re-launched upon adds)
		}

		this.owner.getTreeModel().nodeChanged(owner.getTreeNode());

		return true;
	}

	/**
	 * Removes all current events.
	 */
	public void flushProcessed() {

		// Removes every event present in this snapshot. Any throwable is printed and swallowed, in
		// which case the thread stop and tree-change notice may not happen.
		Object [] eventObjects = this.events.toArray();
		NodeEvent [] nodeEvents = new NodeEvent[eventObjects.length];

		for (int i = 0; i < nodeEvents.length; i++) {
			nodeEvents[i] = (NodeEvent) eventObjects[i];
		}

		try {
			this.removeEvents(nodeEvents);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}

	}

	public int getPendingCount() {
		// The result is the heartbeat thread's phase, or 0 when no thread runs; it is not the
		// event count.
		int phase = 0;

		synchronized (this.lock) {
			if (this.thread != null) {
				phase = this.thread.getPhase();
			}
		}
		return phase;
	}

	public void notifyChanged() {
		this.owner.getTreeModel().nodeChanged(owner.getTreeNode());
	}

	public int countByHandler(Class cls) {
		int valid = 0;

		synchronized (this.events) {
			for (int i = 0; i < this.events.size(); i++) {
				NodeEvent event = (NodeEvent) this.events.get(i);
				// The comparison uses == on Class objects, so handlers of a subclass of cls are
				// not counted.
				if (event.getHandler().getClass() == cls) {
					++valid;
				}
			}
		}
		return valid;
	}

	public NodeEvent [] getEventsByHandler(Class cls) {
		int valid;

		NodeEvent [] valids;
		int n = 0;

		// Counting and filling happen under the same lock so the array size matches the matches
		// found; countByHandler takes the same monitor again, which Java allows.
		synchronized (this.events) {
			valid = this.countByHandler(cls);
			valids = new NodeEvent[valid];
			for (int i = 0; i < this.events.size(); i++) {
				NodeEvent event = (NodeEvent) this.events.get(i);
				if (event.getHandler().getClass() == cls) {
					valids[n++] = event;
				}
			}
		}
		return valids;
	}

	public NodeEvent getEventByHandler(Class cls, int index) {

		int n = 0;

		synchronized (this.events) {
			for (int i = 0; i < this.events.size(); i++) {
				NodeEvent event = (NodeEvent) this.events.get(i);
				if (event.getHandler().getClass() == cls) {
					// index is zero-based among matching events only; null is returned when there
					// are fewer matches.
					if (n == index) {
						return event;
					}
					++n;
				}
			}
		}
		return null;
	}

	public NodeEvent findEventByHandler(Class cls) {

		synchronized (this.events) {
			for (int i = 0; i < this.events.size(); i++) {
				NodeEvent event = (NodeEvent) this.events.get(i);
				if (event.getHandler().getClass() == cls) {
					return event;
				}
			}
		}
		return null;
	}

	// Returns the unique count, and populates the specified array with them.
	public int collectUniqueHandlers(NodeEvent [] eventsArray) {
		// Keeps the first event for each distinct handler instance, comparing by identity, and
		// stops once the array is full; slots past the returned count are left untouched. With
		// handlers X, Y, X, Z and an array of length 2, the array gets the X and Y events and 2 is
		// returned.
		int count = 0;

		synchronized (this.events) {
			for (int i = 0; (i < this.events.size()) && (count != eventsArray.length); i++) {
				NodeEvent event = (NodeEvent) this.events.get(i);
				PeerNodeMenu handler = event.getHandler();

				// See whether this handler already exists.
				boolean exists = false;
				for (int j = 0; j < count; j++) {
					if (eventsArray[j].getHandler() == handler) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					eventsArray[count++] = event;
				}
			}
		}
		return count;
	}
}
