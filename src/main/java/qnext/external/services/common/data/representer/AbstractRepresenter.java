package qnext.external.services.common.data.representer;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.FetchRequest;
import qnext.external.services.common.data.interf.FilterSink;
import qnext.external.services.common.data.interf.SelectRepresentation;
import qnext.external.services.common.data.interf.UpdateRepresentation;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.representer.channel.SubscriptionSink;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.SampleProcessor;
import qnext.external.services.lib.framework.filter.StatefulFilter;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * Base for representers that subscribe to nodes under a single subtree root. It tracks which duids
 * are subscribed and which are still awaited.
 */
public abstract class AbstractRepresenter extends StatefulFilter
{
/* -----------------------------------------------------------------------
 *
 *                              Data
 *
 * ----------------------------------------------------------------------- */

/* ---------------------
 * Listening / Notifying
 * --------------------- */
	/**
	 * name of the subscription filter
	 */
	private static final String REPRESENTER_NAME = "Representer";
/* ---------------------
 * Listening / Notifying
 * --------------------- */
	/**
	 * listener for abstract representer
	 */
	private AbstractRepresenterListener listener;
/* ---------------------
 * Listening / Notifying
 * --------------------- */
	/**
	 * subscriptionFilter for abstract representer
	 */
	protected SampleProcessor subscriptionFilter;

/* ---------------------
 * Representation handling
 * --------------------- */

	/**
	 * subtree root duid
	 */
	private Duid subTreeRootDuid = Duid.UNDEFINED;

	/**
	 * notification sink
	 * @see qnext.external.services.common.data.representer.channel.SubscriptionSink
	 */
	private SubscriptionSink notificatorSink;

	/**
	 * subscribedDuids keeps track of items that are subscribed.
	 */
	protected final Set subscribedDuids = Collections.synchronizedSet( new TreeSet() );

	/**
	 *  pendingDuids keeps track of items that have been requested but not yet returned.
	 */
	protected final Set pendingDuids = Collections.synchronizedSet( new TreeSet() );

	private int destroyState = 0;

/* Listener inner class, clears pending duids on new children and forwards notifications. */
	private class AbstractRepresenterListener extends BufferedFilter implements FilterSink
	{
		public AbstractRepresenterListener( StatefulFilter source )
		{
			super(source);
		}

		/**
		 * Pending is cleared before onNotification, so the subclass already sees the duid as no
		 * longer awaited.
		 */
		public void handleMessage(FilterMessage holder)
		{
			DataNode node = (DataNode)holder.getValue();
			pendingDuids.remove(node.getTuid());
			onNotification( (ValueHolder)holder );
		}

		public void receive(ValueHolder holder)
		{
			super.receive(holder);
		}
	}
/* -----------------------------------------------------------------------
 *
 *                              Methods
 *
 * ----------------------------------------------------------------------- */

/* ---------------------
 * initListener
 * --------------------- */

/**
 * Creates the listener once and registers it with the subscription filter.
 */
	protected void initListener()
	{
		// Creates the listener once. It needs subscriptionFilter, which this class assigns only in
		// AbstractRepresenterFilter.connect.
		if (null != listener)
			return;
		listener = new AbstractRepresenterListener( this );
		subscriptionFilter.attach(listener);
	}

	protected void subscribeSubTree()
	{
		// Both subtree calls throw NullPointerException while no subtree root is set.
		updateDuidSubscription(subTreeRootDuid,true);
	}

	protected void unsubscribeSubTree()
	{
		updateDuidSubscription(subTreeRootDuid,false);
	}

/* ---------------------
 * setSubTreeRoot
 * --------------------- */

/**
 * setSubTreeRoot sets the root of the subtree, and prints an error when
 * a different root has already been initialized.
 *
 * @param subTreeRoot Duid.
 */
	protected void setSubTreeRoot( Duid subTreeRoot )
	{
		// The root may be set while undefined or to the same value. A different root is reported
		// and the old one kept. Setting it also registers the listener.
		if ( false == Duid.UNDEFINED.equals(subTreeRootDuid) && false == subTreeRoot.equals(subTreeRootDuid) )
		{
			System.out.println("Error in " + getClass().getName() + ":setSubTreeRootDuid: subTreeRootDuid is initialized already.");
			return;
		}
		subTreeRootDuid = subTreeRoot;
		initListener();
	}

/* ---------------------
 * getSubTreeRoot
 * --------------------- */

/**
 * getSubTreeRoot returns the root for the subtree.
 */
	protected Duid getSubTreeRoot()
	{
		return subTreeRootDuid;
	}

	public abstract
	void  setOutUpdateRepresentation( UpdateRepresentation outputRepresentation );

	public abstract
	SelectRepresentation getInSelectRepresentation();

/* ---------------------
 * connecting an output stream to the monitor
 * --------------------- */

/**
 * setNotificatorSink sets the sink which receives the subscription requests.
 *
 * @param outputStream SubscriptionSink
 * @see qnext.external.services.common.data.representer.channel.SubscriptionSink
 */
	public void setNotificatorSink( SubscriptionSink outputStream  )
	{
		this.notificatorSink = outputStream;
	}

	protected SubscriptionSink getNotificatorSink()
	{
		return this.notificatorSink;
	}

	protected abstract void onNotification( ValueHolder notification );

	@Override
	protected StateMachine createMachine()
	{
		return new AbstractRepresenterFilter(this);
	}

	/**
	 * Attaches the subclass's own handlers to the subscription filter; runs on start, after
	 * connect has acquired that filter.
	 */
	protected void initSubscriptions()
	{
	}

	protected class AbstractRepresenterFilter extends FilterStateMachine
	{
		public AbstractRepresenterFilter( FilterContext previousNode  )
		{
			super(previousNode);
		}

		@Override
		public FilterState getConnectStatus()
		{
			// The named filter is acquired on every connect.
			subscriptionFilter = SampleProcessor.acquire(1,REPRESENTER_NAME);
			if ( null != listener )
			{
				subscriptionFilter.attach(listener);
			}
			subscriptionFilter.start();
			return super.getConnectStatus();
		}

		@Override
		public FilterState getStartStatus()
		{
			initSubscriptions();
			return super.getStartStatus();
		}

		@Override
		public FilterState getDisconnectStatus()
		{
			// Order: the listener is detached first, then the filter released by name, then every
			// subscribed duid is unsubscribed.
			if ( null != listener )
			{
				subscriptionFilter.detach(listener);
			}
			SampleProcessor.release(REPRESENTER_NAME);
			updateSubscriptions( subscribedDuids , false );
			return super.getDisconnectStatus();
		}
	}

/* ---------------------
 * Subscription
 * --------------------- */

/**
 * Updates the subscription of every duid in the collection; does nothing
 * for an empty collection.
 *
 * @param duidCollection Collection
 * @param subscribe boolean
 */
	protected void updateSubscriptions ( Collection duidCollection, boolean subscribe )
	{
		if ( ( null == duidCollection ) || ( 0 == duidCollection.size() ) )
			return;
		// we need work separate collection because updateXXXSubscription()
		// functions work on exactly same collections
		if ( ( duidCollection == subscribedDuids ) || ( duidCollection == pendingDuids ) )
		{
			// updateDuidSubscription adds to and removes from subscribedDuids and pendingDuids.
			// Iterating either set directly would throw ConcurrentModificationException, so a
			// sorted copy is iterated instead.
			Collection work = new TreeSet();
			work.addAll(duidCollection);
			duidCollection = work;
		}
		// A synchronizedSet passed in by a caller must be locked while it is iterated.
		synchronized ( duidCollection )
		{
			for ( Iterator iterator = duidCollection.iterator(); iterator.hasNext(); )
			{
				updateDuidSubscription( (Duid)iterator.next(), subscribe );
			}
		}
	}

/* ---------------------
 * updateDuidSubscription
 * --------------------- */

/**
 * updateDuidSubscription handles actual subscription to the tree, throws a null
 * pointer exception if the subtree root is undefined.
 *
 * @param duidToUpdate Duid.
 * @param subscribe boolean.
 */
	protected void updateDuidSubscription( Duid duidToUpdate, boolean subscribe )
	{
		if( subTreeRootDuid.equals(Duid.UNDEFINED) )
		{
			throw new NullPointerException( "Representer::updateDuidSubscription( Duid.UNDEFINED )" );
		}

		// Both sets change before subscribe is called. If subscribe throws, the trace is printed
		// and the sets keep the new state. A subscribed duid stays pending until onNewChild
		// removes it.
		FetchRequest request = new FetchRequest( duidToUpdate, listener, subscribe );
		if ( true == subscribe )
		{
			subscribedDuids.add( duidToUpdate );
			pendingDuids.add( duidToUpdate );
		}
		else
		{
			subscribedDuids.remove( duidToUpdate );
			pendingDuids.remove( duidToUpdate );
		}
		try
		{
			getNotificatorSink().subscribe(request);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

/* ---------------------
 * End Representer
 * --------------------- */
	/**
	 * Destroy the list of subscribed items
	 */
	@Override
	public void destroy()
	{
		if (destroyState == 0)
		{
			synchronized(this)
			{
				if (destroyState == 0)
				{
					destroyState = 1;
				}
				else
					return;
			}
		}
		else if (destroyState == 1)
			return;
		// The sets are cleared and the root and sink dropped only after the base destroy.
		super.destroy();
		subscribedDuids.clear();
		pendingDuids.clear();
		subTreeRootDuid = null;
		notificatorSink = null;
	}
}
