/*
 * Mutable per-node record kept in the state map of ReceiveNotificatorManager. count rises on each
 * subscribe update sent for the node and falls on each unsubscribe. retries rises when a
 * related-data request is started and falls when handleNodes sees the node return. cachedResult
 * holds the last subscription decision, so repeated syncs with an unchanged answer can stop early.
 */
package qnext.external.services.common.data.representer;

import qnext.external.services.common.data.NodeByteValue;
import qnext.external.services.common.data.node.DataNode;

/**
 * Class NodeState, gets and sets the state of a node.
 */
public class NodeState
{
/* -----------------------------------------------------------------------
 *
 *                                 FIELDS
 *
 * ----------------------------------------------------------------------- */
	private NodeByteValue expiry;
	private int count = 0;
	private int retries = 0;
	private DataNode node;
	/**
	 * Null until the first sync. After that it holds the last computed shouldFetch, and
	 * syncNodeState returns at once while the new answer matches it.
	 */
	private Boolean cachedResult;

/* -----------------------------------------------------------------------
 *
 *                                 Methods
 *
 * ---------------------------------------------------------------------- */
	public NodeByteValue getExpiry()
	{
		return expiry;
	}

	/**
	 * Sets the expiry.
	 * @param expiry The expiry to set
	 */
	public void setExpiry( NodeByteValue expiry )
	{
		this.expiry = expiry;
	}

	public int getCount()
	{
		return count;
	}

	/**
	 * increments the count
	 */
	public void increment()
	{
		count++;
	}

	/**
	 * decrements the count
	 */
	public void decrement()
	{
		count--;
	}

	public DataNode getNode()
	{
		return node;
	}

	public void setNode( DataNode node )
	{
		this.node = node;
	}

	public int getRetries()
	{
		return retries;
	}

	public void incrementRetries()
	{
		retries++;
	}

	public void decrementRetries()
	{
		retries--;
	}
	public Boolean getCachedResult()
	{
		return cachedResult;
	}

	public void setCachedResult(Boolean cachedResult)
	{
		this.cachedResult = cachedResult;
	}
}
