/*
 * Tracks pending node events from every NodeEventList and drives the system tray flash from them.
 * The constructor installs the instance as the lists' shared static monitor. Each event's refCount
 * counts how many lists hold it, and the event sits once in the events list from its first
 * reference to its last. currentEvent is the event shown in the tray, and acknowledging it moves
 * through the list round-robin using each event's processed flag. Every method that touches events
 * or currentEvent is synchronized.
 */
package qnext.client.user;

import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;

import qnext.client.server.QNextServer;

public class GlobalEventMonitor implements NodeEventList.NodeEventListener
{
	/**
	 * The list bookkeeping always runs, but the tray-updating tails of onEventAdded and
	 * onEventRemoved run only while this is true.
	 */
	private static final boolean enabled = true;

	// Event types reported to the system tray
	public static final int TYPE_NONE		= 0;
	public static final int TYPE_GENERIC	= 1;
	public static final int TYPE_INSTANT_MESSAGE = 2;
	public static final int TYPE_FILE_TRANSFER = 3;
	public static final int TYPE_VIDEO = 4;
	public static final int TYPE_AUDIO = 5;

	private QNextServer client;
	private ArrayList events;
	private NodeEvent currentEvent;

	public GlobalEventMonitor(QNextServer client)
	{
		this.client = client;
		this.events = new ArrayList();
		this.currentEvent = null;
		// The monitor is static in NodeEventList, so the most recently constructed monitor
		// receives callbacks from every list.
		NodeEventList.setMonitor(this);
	}

	/**
	 * Each call adds one reference, and only the first reference puts the event in the list. If
	 * the count disagrees with list membership, an error is printed but processing continues.
	 */
	public synchronized void onEventAdded(NodeEvent event)
	{
		++event.refCount;
		if (this.events.contains(event)) {
			if (event.refCount  < 2) {
				System.err.println("ERROR: Updating an existing node event with reference count<2");
			}
		}
		else if (event.refCount  != 1) {
			System.err.println("ERROR: Adding a new node event with reference count==" + event.refCount );
		}
		if (event.refCount == 1) {
			events.add(event);	// Only added on its first reference
		}

		if (!enabled) {
			return;
		}
		// Flashing starts only on the move from no events to one. An event joining a second list
		// goes from refCount 1 to 2 while the list size stays 1, so it does not restart the flash.
		if (this.getEventCount() == 1 && event.refCount  == 1)	// (Only 1 event is found)
		{
			// Start the system tray flashing
			this.currentEvent = event;
			this.client.skin.performStateAction("NodeEventMonitor=true");
			client.nativeLink.startSystemTrayFlash(this.getEventType(), this.describeCurrent());
		}
	}

	public synchronized void onEventRemoved(NodeEvent event)
	{
		// The event leaves the list only when its last reference goes. A removal while other lists
		// still hold it only lowers the count.
		--event.refCount ;
		if (!this.events.contains(event)) {
			System.err.println("ERROR: Attempt to remove a nonexisting node event from the global monitor");
		}
		try {
			if (event.refCount  == 0) {	// Only removed with its last reference
				this.events.remove(event);
			}
		}
		catch (Exception none) {
		}

		if (!enabled) {
			return;
		}
		if (this.getEventCount() == 0)
		{
			// Stop the system tray flashing
			this.currentEvent = null;
			// currentEvent is cleared before describeCurrent runs, so the tray receives the "no
			// events" text.
			this.client.skin.performStateAction("NodeEventMonitor=false");
			this.client.nativeLink.endSystemTrayFlash(this.describeCurrent());
		}
		else if (event.refCount  == 0 && this.currentEvent == event)	// (Event count is positive)
		{
			// Switch to remaining unprocessed event
			this.currentEvent = this.nextUnprocessedEvent();
			// This branch is reached only when the removed event was the one displayed and others
			// remain, so the tray moves on to the next unprocessed event.
			this.client.nativeLink.updateSystemTrayFlash(this.getEventType(), this.describeCurrent());
		}
	}

	public synchronized int getEventCount()
	{
		return this.events.size();
	}

	/**
	 * The sender's name comes from the active account's peer tree, falling back to the
	 * "event.unknown" string when the UID is not found. The handler supplies the event name. Both
	 * are substituted into the "event.incoming" string-table entry.
	 */
	public String describeEvent(NodeEvent event)
	{
		// "Incoming %1 from %2"
		String fromNodeName = this.client.skin.findStringTableEntry("event.unknown");
		ClientTreeNode node = this.client.getAccounts().getActiveAccount().getPeerTree().findNode(event.getUID());
		if (node != null) {
			fromNodeName = node.getDisplayName();
		}
		String description = event.getHandler().getEventName(event.getUID(), event);
		return Toolbox.replaceAll(Toolbox.replaceAll(client.skin.findStringTableEntry("event.incoming"), "%1", description), "%2", fromNodeName);
	}

	public String describeCurrent() {
		if (this.getEventType() == TYPE_NONE || this.currentEvent == null) {
			return this.client.skin.findStringTableEntry("event.no.qnext.events");
		}
		return this.describeEvent(this.currentEvent);
	}

	/**
	 * Returns without change when nothing is current or the sender is not in the peer tree.
	 * Otherwise audio and video events reinitialize the tray for recordId before the client is
	 * notified, and then the next event becomes current.
	 */
	public synchronized void acknowledgeEvent(int recordId) {
		if (this.currentEvent == null) {
			return;
		}
		ClientTreeNode fromNode = this.client.getAccounts().getActiveAccount().getPeerTree().findNode(this.currentEvent.getUID());
		if (fromNode == null) {
			return;
		}

		int evType = getEventType();
		if (evType == TYPE_VIDEO|| evType == TYPE_AUDIO){
			client.nativeLink.initializeSystemTray(recordId, 4, 0, null, "");
		}
		this.client.notifyNodeEvent(fromNode, this.currentEvent);
		this.currentEvent = this.nextUnprocessedEvent();
		this.client.nativeLink.updateSystemTrayFlash(this.getEventType(), this.describeCurrent());
	}

	/**
	 * Handler names match case-insensitively. A Video Conference handler whose perform command is
	 * neither audio nor video falls through to TYPE_GENERIC.
	 */
	public synchronized int getEventType() {
		if (currentEvent == null){
			return TYPE_NONE;
		}
		if (this.currentEvent.getHandler().getName().equalsIgnoreCase("Instant Message")){
			return TYPE_INSTANT_MESSAGE;
		}
		if (this.currentEvent.getHandler().getName().equalsIgnoreCase("File Transfer")){
			return TYPE_FILE_TRANSFER;
		}
		if (this.currentEvent.getHandler().getName().equalsIgnoreCase("Video Conference")){
			if(this.currentEvent.getHandler().getPerformCommand(this.currentEvent.getUID(), this.currentEvent).equalsIgnoreCase("perform.audio")){
				return TYPE_AUDIO;
			} else if (this.currentEvent.getHandler().getPerformCommand(this.currentEvent.getUID(), this.currentEvent).equalsIgnoreCase("perform.video")){
			return TYPE_VIDEO;
			}
		}
		return TYPE_GENERIC;
	}

	/**
	 * Returns the first event whose processed flag is false, marks it processed and makes it
	 * current. If every flag is already set, the loop ends on the last event with its flag true,
	 * so all flags are cleared and the recursive call returns the first event. For example, with A
	 * and B processed and C not, C is returned; on the next call all three are processed, so the
	 * flags reset and A is returned. An empty list returns null.
	 */
	public synchronized NodeEvent nextUnprocessedEvent() {
		NodeEvent first = null;

		for (int N = 0; N < getEventCount(); N++) {
			first = (NodeEvent) this.events.get(N);
			if (!first.getGlobalEventProcessed()){
				break;
			}
		}
		if (first == null){
				return null;
		}else if (first.getGlobalEventProcessed()) {
			// All events processed: clear the flags and start over.
			for (int N = 0; N < getEventCount(); N++) {
				((NodeEvent) this.events.get(N)).setGlobalEventProcessed(false);
			}
			return nextUnprocessedEvent();
		}
		this.currentEvent = first;
		first.setGlobalEventProcessed(true);
		return first;
	}
}
