/*
 * A stateful filter base class that subscribes to data tree nodes by duid and receives their
 * updates. Each subscription goes to the dispatcher as a Subscription that carries the inner
 * RepresentationListener, and the duid is tracked in both subscribedDuids and pendingDuids until
 * its node arrives. The state machine acquires a shared SampleProcessor on start and attaches the
 * listener once a root duid is set. On stop it detaches the listener, releases the processor and
 * unsubscribes every tracked duid. Subclasses get each arrived node through onNotification.
 */
package qnext.external.services.common.data.presenter;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.interf.BaseCommandListener;
import qnext.external.services.common.data.interf.FilterSource;
import qnext.external.services.common.data.interf.NodeUpdateListener;
import qnext.external.services.common.data.session.listener.DataHandler;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.SampleProcessor;
import qnext.external.services.lib.framework.filter.StatefulFilter;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public abstract class AbstractRepresenter extends StatefulFilter {
	private RepresentationListener listener;
	protected SampleProcessor filter;
	private Duid subTreeRoot = Duid.UNDEFINED;
	private DataHandler dispatcher;
	/**
	 * Duids with an active subscription; an entry is removed only on unsubscribe or destroy, not
	 * when its node arrives.
	 */
	protected final Set subscribedDuids = Collections.synchronizedSet(new TreeSet());
	/**
	 * Duids subscribed but whose node has not arrived yet; a subset of subscribedDuids under the
	 * methods shown here.
	 */
	protected final Set pendingDuids = Collections.synchronizedSet(new TreeSet());
	private final static String REPRESENTER_NAME = "Representer";
	public abstract void setOutUpdateRepresentation(FilterSource source);
	public abstract BaseCommandListener getInSelectRepresentation();

	/**
	 * Needs filter to have been acquired by the start status. A listener is attached at most once
	 * per activation, because the stop status resets it to null.
	 */
	protected void attachListener() {
		if (null != listener)
			return;
		listener = new RepresentationListener(this);
		filter.attach(listener);
	}

	protected void subscribeRoot() {
		updateDuidSubscription(subTreeRoot,true);
	}

	protected void unsubscribeRoot() {
		updateDuidSubscription(subTreeRoot,false);
	}

	/**
	 * The root can be set once. Setting the same duid again, or any duid while it is still
	 * UNDEFINED, is accepted and attaches the listener. A different duid after that only prints an
	 * error and keeps the old root, e.g. root A followed by B stays A.
	 */
	protected void setSubTreeRootDuid(Duid _subTreeRoot) {
		if (false == Duid.UNDEFINED.equals(subTreeRoot)
				&& false == _subTreeRoot.equals(subTreeRoot)) {
			System.out.println("Error in " + getClass().getName()
					+ ":setSubTreeRootDuid: subTreeRootDuid is initialized already.");
		} else {
			subTreeRoot = _subTreeRoot;
			attachListener();
		}
	}

	protected Duid getSubTreeRootDuid() {
		return subTreeRoot;
	}

	public void setDispatcher(DataHandler _dispatcher) {
		dispatcher = _dispatcher;
	}

	protected DataHandler getDispatcher() {
		return dispatcher;
	}

	// handles a node update received through the representation listener
	protected abstract void onNotification(FilterMessage msg);

	@Override
	protected StateMachine createMachine() {
		return new RepresentationActivation(this);
	}

	private class RepresentationListener extends BufferedFilter implements
			NodeUpdateListener {

		public RepresentationListener(StatefulFilter _owner) {
			super( _owner );
		}

		// a node has arrived, so it is no longer pending
		public void handleMessage(FilterMessage msg) {
			DataTreeNode node = (DataTreeNode) msg.getPayload();
			pendingDuids.remove(node.getDuid());
			onNotification(msg);
		}

		public void onNodeUpdate(FilterMessage msg) {
			// Node updates are buffered, not handled inline.
			receive(msg);
		}
	}

	protected class RepresentationActivation extends FilterStateMachine {
		public RepresentationActivation(FilterContext context) {
			super(context);
		}

		@Override
		public FilterState getStartStatus() {
			// Acquired under REPRESENTER_NAME and released by the same name in the stop status.
			filter = SampleProcessor.acquire(1, REPRESENTER_NAME);
			filter.start();
			// If the root was set before start, attaching the listener is done here instead, now
			// that filter exists.
			if (false == Duid.UNDEFINED.equals(subTreeRoot))
				attachListener();
			return super.getStartStatus();
		}

		@Override
		public FilterState getStopStatus() {
			if (null != listener)
				filter.detach(listener);

			SampleProcessor.release(REPRESENTER_NAME);

			// Unsubscribing runs before listener is cleared, so every unsubscribe Subscription
			// still carries the listener it was subscribed with.
			updateSubscriptions(subscribedDuids, false);
			listener = null;

			return super.getStopStatus();
		}
	}

	protected void updateSubscriptions(Collection duids, boolean active) {
		if ((null == duids) || (0 == duids.size()))
			return;
		// iterate over a copy so the tracked sets can change during the update
		if (duids == subscribedDuids || duids == pendingDuids) {
			Collection copy = new TreeSet();
			copy.addAll(duids);
			duids = copy;
		}
		synchronized (duids) {
			Iterator iterator = duids.iterator();
			while (iterator.hasNext()) {
				Duid iteratedDuid = (Duid) iterator.next();
				updateDuidSubscription(iteratedDuid, active);
				
			}
		}
	}

	/**
	 * The sets are updated before dispatch. A failing dispatcher is only printed, so the local
	 * sets can disagree with what the dispatcher holds. Throws if no root duid was ever set,
	 * whatever duid is passed.
	 */
	protected void updateDuidSubscription(Duid duid, boolean active) {
		if (subTreeRoot.equals(Duid.UNDEFINED))
			throw new NullPointerException(
					"Representer::updateDuidSubscription( Duid.UNDEFINED )");
		Subscription subscription = new Subscription(duid, listener, active);
		if (true == active) {
			subscribedDuids.add(duid);
			pendingDuids.add(duid);
		} else {
			subscribedDuids.remove(duid);
			pendingDuids.remove(duid);
		}
		try {
			getDispatcher().handleData(subscription);
		} catch (Exception exc)
		{
			exc.printStackTrace();

		}
	}

    /**
     * 0 while alive and 1 once destroy has begun; the synchronized re-check lets only the first
     * caller go on to tear down.
     */
    private volatile int destroyState = 0;
    
    @Override
    public void destroy()
    {
        if( destroyState == 0 )
        {
            synchronized( this )
            {
                if( destroyState != 0 )
                    return;
                destroyState = 1;
            }
        }
        else if( destroyState == 1 )
            return;


        super.destroy();
        
        subscribedDuids.clear();
        pendingDuids.clear();
        
        // Clears the tracked sets and drops the root and dispatcher after the base teardown.
        subTreeRoot = null;
		dispatcher = null;
    }

}
