package qnext.client.events;

/*****************************************************************************
 * An event dealing with the zones of some peer.
 *****************************************************************************/
public final class ZoneEvent extends PeerEvent
{
	/**
	 * Reason codes for getReason. The constructor stores any int without checking it against these
	 * values.
	 */
	public static final int ZONE_ADDED   = 0;
	public static final int ZONE_REMOVED = 1;

	private int zoneUID = 0;
	private int nodeUID = 0;
	private int reason = ZONE_ADDED;


	/*************************************************************************
	 * Create a new ZoneEvent about some peer's zones
	 *************************************************************************/
	public ZoneEvent(int nodeUID, int zoneUID, int reason)
	{
		// The node UID comes first in the argument list. Both UIDs are int, so swapping them still
		// compiles and fails silently.
		this.nodeUID = nodeUID;
		this.zoneUID = zoneUID;
		this.reason = reason;
	}


	/*************************************************************************
	 * Get the peer's UID that was involved in this event
	 *************************************************************************/
	public int getNodeUID()
	{
		return nodeUID;
	}
	

	/*************************************************************************
	 * Get the zone's UID that was involved in this event
	 *************************************************************************/
	public int getZoneUID()
	{
		return zoneUID;
	}
	

	/*************************************************************************
	 * Get the reason for the change in the node's zones
	 *************************************************************************/
	public int getReason()
	{
		return reason;
	}
}
