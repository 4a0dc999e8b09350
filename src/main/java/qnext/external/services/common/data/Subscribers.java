package qnext.external.services.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import qnext.external.services.common.data.interf.Subscriber;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.node.Tuid;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * The requests that wait for the node of one Duid, one per subscriber: a later request of the same
 * subscriber replaces its earlier one.
 */
public class Subscribers
{
	private final Map requests = new LinkedHashMap();
	private Tuid entry;

	public synchronized void add(FetchRequest request)
	{
		requests.put(request.getSubscriber(), request);
	}

	/**
	 * Drops the plain requests: the node is initialized and they have been served. The
	 * subscriptions stay.
	 */
	public synchronized void release(DataNode node)
	{
		for (Iterator it = requests.values().iterator(); it.hasNext();)
		{
			if (false == ((FetchRequest) it.next()).isSubscription())
			{
				it.remove();
			}
		}
	}

	/** Whether some subscriber still wants the node to be kept up to date. */
	public synchronized boolean isSubscribed()
	{
		for (Iterator it = requests.values().iterator(); it.hasNext();)
		{
			if (true == ((FetchRequest) it.next()).isSubscription())
			{
				return true;
			}
		}
		return false;
	}

	/** Whether nobody waits for a newer node: no subscription is left. */
	public boolean isSuspended()
	{
		return false == isSubscribed();
	}

	/** The entry that the parent of the node holds for it (type, Duid and version). */
	public synchronized void setEntry(Tuid entry)
	{
		this.entry = entry;
	}

	/**
	 * Hands the node to every subscriber. A node that is gone (only its descriptor is left) or
	 * not initialized yet reaches nobody.
	 */
	public void notifySubscribers(Tuid node)
	{
		if (false == node instanceof DataNode)
		{
			return;
		}
		List subscribers;
		synchronized (this)
		{
			// The subscribers are called outside the lock, so they may add requests.
			subscribers = new ArrayList(requests.keySet());
		}
		for (Iterator it = subscribers.iterator(); it.hasNext();)
		{
			notifySubscriber((DataNode) node, (Subscriber) it.next());
		}
	}

	/** Hands an initialized node to the subscriber. */
	public static void notifySubscriber(DataNode node, Subscriber subscriber)
	{
		if (null == node || null == subscriber || false == node.isInitialized())
		{
			return;
		}
		subscriber.receive(new ValueHolder(node));
	}
}
