package qnext.client.events;

import qnext.client.user.ClientTreeNode;

/*****************************************************************************
 * An event dealing with the friend list and its groups.
 *****************************************************************************/
public final class FriendEvent extends PeerEvent
{
	/**
	 * Reason codes for friend and group changes. Values 0 to 3 overlap those of BanEvent and
	 * LocalZoneEvent, so compare a reason only after checking the event class.
	 */
	public static final int FRIEND_ADDED          = 0;
	public static final int FRIEND_REMOVED        = 1;
	public static final int FRIEND_RENAMED        = 2;
	public static final int FRIEND_MOVED_TO_BAN   = 3;
	public static final int GROUP_RENAMED         = 4;
	public static final int GROUP_REMOVED         = 5;
	public static final int GROUP_ADDED           = 6;

	/**
	 * Holds a friend or a group node, depending on the reason. Never reassigned, so a null node
	 * makes getUID throw NullPointerException.
	 */
	private ClientTreeNode friend = null;
	private int reason = FRIEND_ADDED;


	/*************************************************************************
	 * Create a new friend event about some ClientTreeNode
	 *************************************************************************/
	public FriendEvent(ClientTreeNode friend, int reason)
	{
		this.friend = friend;
		this.reason = reason;
	}


	/*************************************************************************
	 * Get the UID of the node involved in the friend list change
	 *************************************************************************/
	public int getUID()
	{
		return friend.getType();
	}


	/*************************************************************************
	 * Get the reason for the change in the friend list
	 *************************************************************************/
	public int getReason()
	{
		return reason;
	}
}
