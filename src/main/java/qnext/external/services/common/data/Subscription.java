/*
 * Pairs a Duid with a listener and an active flag; two subscriptions are equal when their Duids
 * are equal and they hold the same listener object.
 */
package qnext.external.services.common.data;

import qnext.external.services.common.data.interf.NodeUpdateListener;

/**
 * class for a subscription entity tupple
 * 
 */
public class Subscription 
{
	protected Duid duid;
	private NodeUpdateListener listener;
	protected boolean active;
	private int hash;

	protected Subscription(){}	//used by SubscriptionGroup

	public Subscription(Duid duid, NodeUpdateListener listener, boolean active) 
	{
		this.duid = duid;
		this.listener = listener;

		this.active = active;

		// Fixed at construction from the Duid's intValue and the listener's hash; the no-argument
		// constructor leaves it 0.
		hash = duid.intValue() + listener.hashCode();
	}

	public Duid getDuid()
	{
		return duid;
	}

	public NodeUpdateListener getListener()
	{
		return listener;
	}

	public boolean isActive()
	{
		return active;
	}

	public boolean equals(Object obj)
	{
		Subscription base = (Subscription)obj;
		if ( duid.equals(base.getDuid()) && (listener == base.getListener()))
			return true;

		return false;
	}

	public int hashCode()
	{
		return hash;
	}
}
