package qnext.client.search;

import java.io.Serializable;

/**
 * The answer to a SearchRequest, sent back along the request's path. It carries the zones found
 * (one "owner/node/name/description" line each) and how many peers, zones and services were
 * searched. A closed response is the last one for its request from that peer.
 */
public class SearchResponse implements Serializable
{
	protected int ownerUID;
	protected int searchID;
	private boolean closed;
	private String zoneList = "";

	protected int peersSearched = 0;
	protected int zonesSearched = 0;
	protected int servicesSearched = 0;

	public SearchResponse(SearchRequest request, boolean closed)
	{
		this.ownerUID = request.getOwnerUID();
		this.searchID = request.getSearchID();
		this.closed = closed;
	}

	public int getOwnerUID()
	{
		return ownerUID;
	}

	public int getSearchID()
	{
		return searchID;
	}

	public boolean isClosed()
	{
		return closed;
	}

	/** Counts one more peer as searched, as for a peer that could not answer. */
	public void incrementPeer()
	{
		peersSearched++;
	}

	public String getZoneList()
	{
		return zoneList;
	}

	public void setZoneList(String list)
	{
		zoneList = list != null ? list : "";
	}

	public int getPeersSearched()
	{
		return peersSearched;
	}

	public int getZonesSearched()
	{
		return zonesSearched;
	}

	public int getServicesSearched()
	{
		return servicesSearched;
	}
}
