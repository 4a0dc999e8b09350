package qnext.client.events;

import qnext.client.user.Zone;

/*****************************************************************************
 * An event dealing with the local zones.
 *****************************************************************************/
public final class LocalZoneEvent extends PeerEvent
{
	/**
	 * Reason codes for getReason. The constructor stores any int without checking it against
	 * these.
	 */
	public static final int LOCAL_ZONE_ADDED   = 0;
	public static final int LOCAL_ZONE_REMOVED = 1;
	public static final int LOCAL_ZONE_RENAMED = 2;

	/**
	 * Set only by the constructor. A null zone makes getUID throw NullPointerException.
	 */
	private Zone zone = null;
	private int reason = LOCAL_ZONE_ADDED;


	/*************************************************************************
	 * Create a new Zone event about a new local zone
	 *************************************************************************/
	public LocalZoneEvent(Zone zone, int reason)
	{
		this.zone = zone;
		this.reason = reason;
	}


	/*************************************************************************
	 * Get the UID of the local zone involved in this event
	 *************************************************************************/
	public int getUID()
	{
		return zone.getUid();
	}

	
	/*************************************************************************
	 * Get the reason flag for the local zone change
	 *************************************************************************/
	public int getReason()
	{
		return reason;
	}
}
