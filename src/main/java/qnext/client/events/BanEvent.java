package qnext.client.events;

import qnext.client.user.PeerDirectory;

/*****************************************************************************
 * An event dealing with the Ban List, carried the UID of the peer entry in
 * question, and the nature of the change (added, removed, changed, etc...)
 *****************************************************************************/
public final class BanEvent extends PeerEvent
{
	/**
	 * Reason codes for getReason. Values 0 to 3 are also used by FriendEvent and LocalZoneEvent,
	 * so check the event class before comparing a reason.
	 */
	public static final int BAN_ADDED           = 0;
	public static final int BAN_REMOVED         = 1;
	public static final int BAN_RENAMED         = 2;
	public static final int BAN_MOVED_TO_FRIENDS = 3;

	/**
	 * Set only by the constructor. A null entry makes getUID throw NullPointerException.
	 */
	private PeerDirectory.Peer banEntry = null;
	private int reason = BAN_ADDED;

	/*************************************************************************
	 * Create a new ban event
	 *************************************************************************/
	public BanEvent(PeerDirectory.Peer banEntry, int reason)
	{
		this.banEntry = banEntry;
		this.reason = reason;
	}


	/*************************************************************************
	 * Get the UID of the node that caused this event
	 *************************************************************************/
	public int getUID()
	{
		return banEntry.getUid();
	}


	/*************************************************************************
	 * Get the nature/reason of the current change
	 *************************************************************************/
	public int getReason()
	{
		return reason;
	}
}
