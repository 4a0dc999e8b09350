/*
 * A node registry that counts active uses, notifies idle listeners when the count is zero and the
 * garbage handler is idle, and stops creating nodes after destroy. createNode builds a node
 * through the parent registry, registers it, and on a cache miss passes it to the filter listener
 * and resets it before marking it accepted. beginUse and endUse bracket each piece of work, and
 * endUse runs notifyIfIdle. setNodeSent(duid, false) drops the node and its asset so it is built
 * again.
 */
package qnext.external.services.common.data.send;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import qnext.external.services.common.cache.CacheEntry;
import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.IdleListener;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeRegistry;
import qnext.external.services.common.data.treemodel.NodeType;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.lib.framework.filter.FilterListener;

public class SendTask extends NodeRegistry
{
	/**
	 * Number of beginUse calls not yet matched by endUse. Example: 2, then endUse gives 1 with no
	 * notice, then endUse gives 0 and notifyIfIdle runs.
	 */
	private int activeCount = 0;


	private FilterListener listener;

	private Collection listeners = new HashSet();
	
	private int destroyed = 0;
	
	public SendTask(CacheEntry state)
	{
		super(state);
	}

	public FilterListener getListener()
	{
		return listener;
	}

	public void setListener(FilterListener listener)
	{
		this.listener = listener;
		
	}

	@Override
	public DataTreeNode createNode(TypeDataPair data, Duid parent, NodeType type) throws DataException
	{
		// After destroy, no node is built and callers receive null.
		if (1 == destroyed)
			return null;
		DataTreeNode node = super.createNode(data, parent, type);
		node.isAccepted(parent);
        addNode(node);
		if (false == node.loadFromCache())
		{
			// The listener must be set through setListener before any node misses the cache.
			getListener().matches(node);
			node.onReset();
		}
        node.setAccepted(parent, true);
		return node;
	}

	public void addListener(IdleListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}

	}

	public void removeListener(IdleListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	public void notifyIfIdle()
	{
		synchronized (this)
		{
			// notifyIfIdle is also called from endUse while that method already holds this
			// monitor; the lock order is this, then listeners.
			if (activeCount != 0)
			{
            		return;
			}
			if (true != garbageHandler.isIdle())
			{
				return;
			}
			synchronized (listeners)
			{
				for (Iterator iter = listeners.iterator(); iter.hasNext();)
				{
					IdleListener listener = (IdleListener) iter.next();
					// The count passed is always 0 here, since a nonzero count returned above.
					listener.onIdle(activeCount);
				}
			}
			// Pending items are cleared only after every listener has run, so a listener can still
			// read them; VersionTracker's sendPending reads getPendingDuids at this point.
			getGarbageHandler().clearPending();
		}
	}

	public synchronized boolean beginUse()
	{
		// Once destroyed, use is refused and the count stays unchanged.
		if (1 == destroyed)
			return false;

		activeCount++;
		return true;
	}

	public synchronized void endUse()
	{
		if (1 == destroyed)
			return;

		// Ignored after destroy, so a late endUse cannot push listeners.
		activeCount--;
		notifyIfIdle();
	}

	public int getActiveCount()
	{
		return activeCount;
	}

	/**
	 * Marks the node as one the receivers have not got: it is dropped, with its cached copy, so it
	 * is built anew when it is sent again.
	 */
	public void setNodeSent(Duid duid, boolean sent)
	{
		if (false == sent)
		{
			removeNode(duid, false);
		}
		if (false == sent && null != getContext())
		{
			getContext().removeAsset(duid);
		}
	}

	/**
	 * Builds the root node anew at the version, so that the tree is sent again to those that hold
	 * an older one.
	 */
	public void setVersion(DataVersion version) throws DataException
	{
		createRoot(version);
	}
	
	@Override
	public void destroy()
	{
		if (0 == destroyed)
		{
			synchronized (this)
			{
				if (0 == destroyed)
					destroyed = 1;
				else
					return;
			}
		}
		else if (1 == destroyed)
			return;
		
		synchronized (this)
		{		
			// The parent teardown runs under the monitor that beginUse, endUse and notifyIfIdle
			// use, so it cannot overlap them.
			super.destroy();
		}
	}
}
