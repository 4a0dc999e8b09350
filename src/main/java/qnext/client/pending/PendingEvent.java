package qnext.client.pending;

/**
 * An object kept for a contact until it can be delivered, then handed to the node menus through
 * PeerNodeMenu.processPendingEvent.
 */
public class PendingEvent
{
	private int uid;
	private Object data;

	public PendingEvent(int uid, Object data)
	{
		this.uid = uid;
		this.data = data;
	}

	public int getUID()
	{
		return uid;
	}

	public Object getData()
	{
		return data;
	}
}
