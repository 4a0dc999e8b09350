package qnext.client.user;

import qnext.client.implement.PeerNodeMenu;

/**
 * An event pending on a contact node, such as an incoming message or transfer, handled by the
 * node menu that posted it. One event can stand in the event lists of several nodes with the same
 * UID.
 */
public class NodeEvent
{
	/**
	 * Number of node event lists holding this event; kept by the global event monitor.
	 */
	public int refCount = 0;

	private PeerNodeMenu handler;
	private Object data;
	private int uid;

	// Set once the user has acted on the event
	private boolean processed = false;
	// Set once the tray flash has shown the event
	private boolean globalEventProcessed = false;
	// Pending removals of this event, see NodeEventList.removeEvents
	private int markCount = 0;

	public NodeEvent(PeerNodeMenu handler, Object data, int uid)
	{
		this.handler = handler;
		this.data = data;
		this.uid = uid;
	}

	public PeerNodeMenu getHandler()
	{
		return handler;
	}

	public Object getData()
	{
		return data;
	}

	public int getUID()
	{
		return uid;
	}

	public boolean getProcessed()
	{
		return processed;
	}

	public boolean getEventProcessed()
	{
		return processed;
	}

	public void setProcessed(boolean processed)
	{
		this.processed = processed;
	}

	public void setFlag(boolean processed)
	{
		this.processed = processed;
	}

	public boolean getGlobalEventProcessed()
	{
		return globalEventProcessed;
	}

	public void setGlobalEventProcessed(boolean processed)
	{
		globalEventProcessed = processed;
	}

	public int getMarkCount()
	{
		return markCount;
	}

	public void setMarkCount(int count)
	{
		markCount = count;
	}
}
