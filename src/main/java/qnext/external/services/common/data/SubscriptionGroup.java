/*
 * Keeps one Subscription per listener for a single Duid, and is itself a Subscription whose active
 * flag is true while a stored member is active. updateSubscription adds, replaces or removes a
 * member and recomputes that flag. notifyListeners passes an initialized node to each member
 * listener and, when the CommonFlags switch is on, to a visible auto-refreshing tree viewer. After
 * destroy the table is null and the group must not be used.
 */
package qnext.external.services.common.data;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.common.CommonFlags;
import qnext.external.services.common.data.interf.NodeUpdateListener;
import qnext.external.services.common.data.skin.NodeViewer;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeRegistry;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

/**
 * Class that stores listener subscription information per DUID
 * 
 */
public class SubscriptionGroup extends Subscription implements CommonFlags, Destroyable {
	private Hashtable subscriptions = new Hashtable();
	private int state=0;
	
	public void clearSubscriptions() {
		subscriptions.clear();
	}
	
	public void updateSubscription(Subscription s) {
		// An inactive subscription removes the listener's entry rather than being stored;
		// refreshFlag then sets active when any stored member reports itself active.
		boolean remove = !s.active;
		NodeUpdateListener listener = s.getListener();

		synchronized(this){
			if (!remove) 
				subscriptions.put(listener, s);
			else
				subscriptions.remove(listener);

			// The first Duid seen is adopted; a later different Duid is only logged, and its
			// subscription is still stored or removed.
			if (duid == null)
				duid = s.getDuid();
			else if (!duid.equals(s.getDuid())) {
				DebugLog.logDefault( "Can't handle subscriptions for different DUIDs");
			}

			refreshFlag();
		} 
	}
	
	private void refreshFlag()
	{
		//generate a temporary list on stack so that we don't hold on to the lock
		Collection keys = new LinkedList();
		synchronized(this){
			keys.addAll(subscriptions.values());
		} 

		// test for outstanding interest
		active = false;
		for (Iterator it = keys.iterator(); it.hasNext();) {
			Subscription subscription = (Subscription)it.next();
			if (subscription.isActive()) {
				active = true;
				break;
			}
		}
	}
 
	static final public void notifyListener( DataTreeNode node, NodeUpdateListener listener)
	{
		// Null or uninitialized nodes are skipped, so listeners only ever receive initialized
		// nodes.
		if (	(null==node)
				||
				( (node).isInitialized()==false )
			) {
				return;
		}

		listener.onNodeUpdate(new FilterMessage(node));
	}

	public void notifyListeners(DataTreeNode node)
	{
		//generate a temporary list on stack so that we don't hold on to the lock
		Collection keys = new LinkedList();
		synchronized (this) {
			keys.addAll(subscriptions.keySet());
		}
		for (Iterator it = keys.iterator(); it.hasNext();) {
			NodeUpdateListener listener = (NodeUpdateListener)it.next();
			this.notifyListener(node, listener);
		}

		if (true==CommonFlags.NOTIFY_TREE_VIEWERS) {
			notifyTreeListeners(node);
		}
	}

	public boolean isEmpty()
	{
		if (0==subscriptions.size()) {
			return true;
		} else {
			return false;
		}
	}
	
	public int size()
	{
		return subscriptions.size();
	}


	public void notifyTreeListeners(TypeDataPair msg)
	{
		if (false==(msg instanceof DataTreeNode)) {
			return;
		}
		DataTreeNode node;
		node=(DataTreeNode)msg;

		NodeRegistry tree=node.getDataTree();
		
		//update if a viewer is showing
		NodeViewer viewer = NodeViewer.getViewer(tree);
		// A viewer that is absent, hidden or not set to auto-refresh gets no message.
		if ((null!=viewer) && (viewer.isViewerVisible()!=false)) {
			if (viewer.isAutoRefresh()==false) {
				return;	//no refresh required
			}

			viewer.getTreeListener().onNodeUpdate(new FilterMessage(node));
		}
	}



	
public void destroy() {
	if (state==0) {
		synchronized(this) {
			if (state!=0) {	return;	}
			state=1;
		} 
	} else if (state==1) {
		return;
	}

	
	// With the table set to null, any later call that touches it, such as size or
	// updateSubscription, throws NullPointerException.
	if (null!=subscriptions) {
		subscriptions.clear();
		subscriptions=null;
	}



}   

}
