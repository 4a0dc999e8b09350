package qnext.external.services.common.data.node;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.FetchRequest;
import qnext.external.services.common.data.NodeByteValue;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.error.NodeException;
import qnext.external.services.common.data.exception.NodeLoadException;
import qnext.external.services.common.data.interf.FilterSink;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * The parent and child relations of the nodes of a node set, and the fetch requests that wait for
 * a node that the set does not hold yet.
 * <p>
 * A node is created by its parent container, so a request for a missing node waits until its
 * parent is there: the request is kept under the parent, and the parent is fetched in turn. When
 * the parent arrives, a worker thread has it create the waiting children. A node whose parent is
 * not known yet waits until a container attaches it; the root, and with a type resolver a node of
 * a known type, are created at once. The requests themselves wait among the subscribers of their
 * node, which hear of it once it is initialized.
 */
public class NodeLoader implements Disposable
{
	private final NodeManager tree;

	/** Duid of a child to the Duids of the containers that hold it. */
	private Map parentsByChild = new HashMap();

	/** Duid of a container to the Duids of its children. */
	private Map childrenByParent = new HashMap();

	/** Requests for nodes whose parent is not known yet, by the Duid of the node. */
	private Map pendingByDuid = new HashMap();

	/** Requests for children, by the Duid of the parent that will create them. */
	private Map pendingLinks = new HashMap();

	/** Parents that have arrived and whose waiting children the worker creates. */
	private final TreeSet taskQueue = new TreeSet();

	private final Object lock = new Object();
	private boolean stopRequested;
	private Thread workerThread;
	private TuidResolver resolver;
	private int state = 0;

	/** Hears of the parents that were fetched for waiting children, and queues them. */
	private final FilterSink parentListener = new FilterSink()
	{
		public void receive(ValueHolder valueHolder)
		{
			synchronized (lock)
			{
				taskQueue.add(valueHolder.getValue());
				lock.notifyAll();
			}
		}
	};

	public NodeLoader(NodeManager tree)
	{
		this.tree = tree;
		workerThread = new Thread(new Worker(), "Node loader");
		workerThread.setDaemon(true);
		workerThread.start();
	}

	/** Resolves the types of nodes whose parent is not known. */
	public void setResolver(TuidResolver resolver)
	{
		this.resolver = resolver;
	}

	/**
	 * Fetches a node that the set does not hold: the request waits for the node's parent, and a
	 * subscription fetches that parent.
	 */
	public void fetch(FetchRequest request)
	{
		Duid duid = request.getDuid();
		Duid parent = null;
		synchronized (tree)
		{
			Collection parents = (Collection) parentsByChild.get(duid);
			if (null != parents && false == parents.isEmpty())
			{
				parent = (Duid) parents.iterator().next();
			}
			if (null == parent)
			{
				// the root is of the root's type, the resolver knows the types of the others
				Tuid type = RootNode.rootDuid.equals(duid) ? RootNode.rootTuid
					: (null == resolver) ? null : resolver.getTypeOf(duid);
				if (null != type)
				{
					// a node of a known type needs no parent
					try
					{
						qnext.external.services.common.data.node.Tuid entry =
							new qnext.external.services.common.data.node.Tuid(type, duid, NodeByteValue.getDefault());
						DataNode node = tree.createNode(entry, null, tree.getNodeType());
						if (null != node)
						{
							tree.notifyListener(node);
						}
					}
					catch (NodeLoadException e)
					{
						DebugLog.log(e);
					}
					return;
				}
				add(pendingByDuid, duid, request);
				return;
			}
			add(pendingLinks, parent, request);
		}
		if (true == request.isSubscription())
		{
			tree.dispatchEvent(new FetchRequest(parent, parentListener, true));
		}
	}

	private static void add(Map map, Duid key, FetchRequest request)
	{
		Collection requests = (Collection) map.get(key);
		if (null == requests)
		{
			requests = new LinkedHashSet();
			map.put(key, requests);
		}
		requests.add(request);
	}

	/**
	 * The container holds the child from now on. The requests that waited for the child's parent
	 * to be known are fetched again.
	 */
	public void attachNode(Duid child, NodeContainer parent)
	{
		Collection waiting;
		synchronized (tree)
		{
			link(parentsByChild, child, parent.getTuid());
			link(childrenByParent, parent.getTuid(), child);
			waiting = (Collection) pendingByDuid.remove(child);
		}
		if (null != waiting)
		{
			for (Iterator it = waiting.iterator(); it.hasNext();)
			{
				fetch((FetchRequest) it.next());
			}
		}
	}

	private static void link(Map map, Duid key, Duid value)
	{
		Collection values = (Collection) map.get(key);
		if (null == values)
		{
			values = new LinkedHashSet();
			map.put(key, values);
		}
		values.add(value);
	}

	private static void unlink(Map map, Duid key, Duid value)
	{
		Collection values = (Collection) map.get(key);
		if (null != values)
		{
			values.remove(value);
			if (values.isEmpty())
			{
				map.remove(key);
			}
		}
	}

	/** The container no longer holds the child. */
	public void releaseChild(Duid child, Duid parent)
	{
		synchronized (tree)
		{
			unlink(parentsByChild, child, parent);
			unlink(childrenByParent, parent, child);
		}
	}

	/**
	 * The Duids of the containers that hold the node; the first one is its parent.
	 *
	 * @throws NodeLoadException no container holds the node
	 */
	public Collection loadCollection(Duid duid) throws NodeLoadException
	{
		synchronized (tree)
		{
			Collection parents = (Collection) parentsByChild.get(duid);
			if (null == parents)
			{
				throw new NodeLoadException("No parent is known for " + duid);
			}
			return new Vector(parents);
		}
	}

	public Collection findParents(Duid duid) throws NodeLoadException
	{
		return loadCollection(duid);
	}

	/** The Duids of the containers that hold the node. */
	public Collection getChildDuids(Duid duid) throws NodeLoadException
	{
		return loadCollection(duid);
	}

	/**
	 * The parent container of the node, from the node set.
	 *
	 * @throws NodeLoadException no container holds the node, or it is not in the set
	 */
	public NodeContainer getContainer(Duid duid) throws NodeLoadException
	{
		Duid parent = (Duid) loadCollection(duid).iterator().next();
		NodeContainer container = (NodeContainer) tree.findNode(parent);
		if (null == container)
		{
			throw new NodeLoadException("The parent " + parent + " of " + duid + " is not loaded");
		}
		return container;
	}

	/**
	 * Takes the children of the node out of the relations and gives them back, or null when it
	 * has none.
	 */
	public Collection getDuidList(Duid duid)
	{
		synchronized (tree)
		{
			Collection children = (Collection) childrenByParent.remove(duid);
			if (null == children)
			{
				return null;
			}
			for (Iterator it = children.iterator(); it.hasNext();)
			{
				unlink(parentsByChild, (Duid) it.next(), duid);
			}
			return new HashSet(children);
		}
	}

	/** Forgets the parents of each of the nodes. */
	public void removeDuids(Collection duids)
	{
		synchronized (tree)
		{
			for (Iterator it = duids.iterator(); it.hasNext();)
			{
				remove((Duid) it.next());
			}
		}
	}

	/** Forgets the parents of the node. */
	public void remove(Duid duid)
	{
		synchronized (tree)
		{
			Collection parents = (Collection) parentsByChild.remove(duid);
			if (null != parents)
			{
				for (Iterator it = parents.iterator(); it.hasNext();)
				{
					unlink(childrenByParent, (Duid) it.next(), duid);
				}
			}
		}
	}

	/** Forgets the parents of a child that its container drops. */
	public void unregister(Duid duid)
	{
		remove(duid);
	}

	/**
	 * Creates the children that wait for the parents which have arrived.
	 */
	private class Worker implements Runnable
	{
		public void run()
		{
			while (true)
			{
				NodeContainer parent;
				synchronized (lock)
				{
					while (false == stopRequested && taskQueue.isEmpty())
					{
						try
						{
							lock.wait();
						}
						catch (InterruptedException e)
						{
							DebugLog.log(e);
						}
					}
					if (true == stopRequested)
					{
						lock.notifyAll();
						return;
					}
					parent = (NodeContainer) taskQueue.first();
					taskQueue.remove(parent);
				}
				createWaitingChildren(parent);
			}
		}
	}

	private void createWaitingChildren(NodeContainer parent)
	{
		Collection waiting;
		synchronized (tree)
		{
			waiting = (Collection) pendingLinks.remove(parent.getTuid());
		}
		if (null == waiting)
		{
			return;
		}
		for (Iterator it = waiting.iterator(); it.hasNext();)
		{
			FetchRequest request = (FetchRequest) it.next();
			Duid duid = request.getDuid();
			if (null != tree.findNode(duid))
			{
				continue;
			}
			try
			{
				// the request waits among the subscribers of the child, which hear of it once it is
				// initialized
				DataNode node = parent.getChildNode(duid);
				if (null == node)
				{
					DebugLog.log("The parent " + parent.getTuid() + " cannot create its child " + duid,
						DebugLog.LogLevel.INFO, false);
					continue;
				}
				tree.notifyListener(node);
			}
			catch (NodeException e)
			{
				DebugLog.log(e);
			}
		}
	}

	/** Stops the worker and forgets every relation and request; a second call does nothing. */
	public void destroy()
	{
		synchronized (this)
		{
			if (0 != state)
			{
				return;
			}
			state = 1;
		}
		synchronized (lock)
		{
			stopRequested = true;
			lock.notifyAll();
		}
		synchronized (tree)
		{
			parentsByChild.clear();
			childrenByParent.clear();
			pendingByDuid.clear();
			pendingLinks.clear();
		}
	}
}
