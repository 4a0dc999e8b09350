package qnext.external.services.common.data.treemodel;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.NodeUpdateListener;
import qnext.external.services.common.data.send.SendTask;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.common.data.wrapper.DataWrapper;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

/**
 * Node relation handler for DataTree hierarchy.
 */
public class NodeRelationManager implements Destroyable {
    /** The tree that relations will be handled. */
    private NodeRegistry tree;

    /** Worker thread for synchronization */
    private Thread workerThread;

    /** Worker for synchronization */
    private RelationWorker worker;

    /**
     * Map from a duid to the collection of duids linked to it by linkParent; the first one is used as the parent.
     */
    private HashMap /* Duid Collection */ childrenByParent = new HashMap();

    /**
     * Reverse map of childrenByParent.
     */
    private HashMap /* Duid HashSet */ parentsByChild = new HashMap();

    // 0: not destroyed, 1: destroy in progress
    private int state = 0;

    /** Listener for parent subscriptions; queues the received parent node for the worker. */
    private NodeUpdateListener resultListener;

    /** Parent nodes waiting to be processed by the worker. */
    private TreeSet taskQueue;

    /**
     * The worker thread starts here and runs until destroy. The listener queues parent nodes under
     * worker.lock and wakes the worker. taskQueue is a TreeSet, so queued nodes must be
     * comparable, and equal ones are queued once.
     */
    public NodeRelationManager(NodeRegistry target) {
        childrenByParent = new HashMap();
        parentsByChild = new HashMap();
        pendingByDuid = new Hashtable();
        pendingLinks = new Hashtable();

        taskQueue = new TreeSet();
        resultListener = new NodeUpdateListener() {
            public void onNodeUpdate(FilterMessage data) {
                NodeContainer param = (NodeContainer) data.getValue();
                synchronized (worker.lock) {
                    taskQueue.add(param);
                    worker.lock.notifyAll();
                }
            }
        };
        tree = target;
        worker = new RelationWorker();
        workerThread = new Thread(worker);
        workerThread.start();
    }

    /**
     * Get the duids linked to the given duid.
     * 
     * @param parent
     *            the duid to look up
     * @return collection of linked duids. Handle as read-only
     * @throws DataException no links are known for the duid
     */
    public Collection getChildren(Duid parent) throws DataException {
        // All map access locks on the tree, and Java monitors are reentrant, so callers already
        // holding the tree lock can call in. Returns the live collection; an unknown duid throws.
        synchronized (tree) { // for construction-destruction
            Object result = childrenByParent.get(parent);
            if (null == result)
                throw new DataWrapper(parent);
            return (Collection) result;
        }
    }

    /**
     * Takes the first element of a HashSet. When several duids are linked, which one is returned
     * does not follow insertion order. The found node must be a NodeContainer.
     */
    public NodeContainer getParentNode(Duid child) throws DataException {
        synchronized (tree) { // for construction-destruction
            // the first linked duid is the parent of the node
            Duid parentDuid = (Duid) getChildren(child).iterator().next();
            // get parent node
            NodeContainer parentNode = (NodeContainer) tree.findNode(parentDuid);
            return parentNode;
        }
    }

    /**
     * The caller must hold the tree lock; onNodeReady does. Both maps are updated so unlinkParent
     * can clear each side.
     */
    private void linkParent(Duid parent, Duid child) {
        Collection children = (Collection) childrenByParent.get(parent);
        if (null == children) {
            children = new HashSet();
            childrenByParent.put(parent, children);
        }
        if (false == children.contains(child))
            children.add(child);

        HashSet parents = (HashSet) parentsByChild.get(child);
        if (null == parents) {
            parents = new HashSet();
            parentsByChild.put(child, parents);
        }
        if (false == parents.contains(parent))
            parents.add(parent);
    }

    /**
     * Remove a child-parent relation.
     * 
     * @param parent
     * @param child
     */
    public void unlinkParent(Duid parent, Duid child) {
        // Emptied sets are removed, so getChildren then throws instead of returning an empty
        // collection.
        synchronized (tree) { // for construction-destruction
            Collection children = (Collection) childrenByParent.get(parent);
            if (null != children) {
                children.remove(child);
                if (0 == children.size())
                    childrenByParent.remove(parent);
            }
            HashSet parents = (HashSet) parentsByChild.get(child);
            if (null != parents) {
                parents.remove(parent);
                if (0 == parents.size())
                    parentsByChild.remove(child);
            }
        }
    }

    /**
     * Creates the nodes of pending links once their parent node becomes available.
     */
    private class RelationWorker implements Runnable {
        /**
         * Guards taskQueue and stopRequested, and carries the wake-ups between the listener, the
         * worker and destroy.
         */
        public Object lock = new Object();

        public boolean stopRequested;

        /**
         * The tree lock is taken only after worker.lock is released, so the listener can queue
         * parents while the worker processes one.
         */
        public void run() {
            while (false == stopRequested) {
                NodeContainer task = null;
                synchronized (lock) {
                    while (false == stopRequested && 0 == taskQueue.size()) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt is only logged; the loop waits again unless a stop was
                            // requested.
                            DebugLog.logThrowable(e);
                        }
                    }

                    if (true == stopRequested) {
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                        return;
                    }
                    // Tasks are taken in the TreeSet's sort order, not in arrival order.
                    task = (NodeContainer) taskQueue.first();
                    taskQueue.remove(task);
                }

                synchronized (tree) {
                    // handle the pending links of the node that became available
                    Duid childDuid = task.getDuid();
                    LinkedHashSet aquariums = takePendingLinks(childDuid);
                    // No subscriptions were waiting on this parent.
                    if (null == aquariums)
                        continue;
                    for (Iterator itr = aquariums.iterator(); itr.hasNext();) {
                        Subscription subscription = (Subscription) itr.next();
                        Duid duid = subscription.getDuid();
                        // Only duids not yet in the tree are created through the parent's
                        // findChildNode. A null result is logged and skipped.
                        if (false == (null != tree.findNode(duid))) {
                            DataTreeNode node;
                            try {
                                node = task.findChildNode(duid);
                                if (null == node) {
                                    DebugLog.log("createChild returns null @ DuidParentNodeRelaton for " + duid + "  parent: " + task.getDuid() + "  "
                                            + task.getTuid(), DebugLog.ErrorLevel.INFO, true);
                                    continue;
                                }
                                tree.notifyPair(node);

                                // On receiver trees, a child that was loaded from the cache
                                // triggers garbage collection after one yield.
                                if (true == node.isLoaded() && NodeType.RECEIVER == tree.getNodeType()) {
                                    Thread.yield();
                                    tree.collectGarbage();
                                }
                            } catch (DataException e) {
                                DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.WARN);
                            }
                        }
                    }
                }
            }
            synchronized (lock) {
                lock.notifyAll();
            }
        }

    }

    /**
     * The first call sets the stop flag, wakes the worker, and waits until its thread has ended
     * before clearing the maps. This keeps the worker from seeing them cleared mid-task. Later
     * calls return at once.
     */
    public void destroy() {
        if (state == 0) {
            synchronized (this) {
                if (state == 0) {
                    state = 1;
                } else {
                    return;
                }
            }
        } else if (state == 1) {
            return;
        }

        synchronized (worker.lock) {
            worker.stopRequested = true;
            worker.lock.notifyAll();
        }

        synchronized (worker.lock) {
            while (workerThread.isAlive() == true) {
                try {
                    // wait releases worker.lock, so the worker can enter its final synchronized
                    // block. The 30 ms timeout rechecks isAlive even if no notify arrives.
                    worker.lock.wait(30);
                } catch (InterruptedException e) {
                    DebugLog.logThrowable(e);
                }
            }
        }
        workerThread = null;
        worker = null;

        if (null != childrenByParent) {
            childrenByParent.clear();
            childrenByParent = null;
        }
        if (null != parentsByChild) {
            parentsByChild.clear();
            parentsByChild = null;
        }
        if (null != resultListener)
            resultListener = null;
        if (null != pendingLinks) {
            pendingLinks.clear();
            pendingLinks = null;
        }
        if (null != pendingByDuid) {
            pendingByDuid.clear();
            pendingByDuid = null;
        }
    }

    /**
     * Links parent to parentNode's duid, so resolvePending then finds that duid through
     * getChildren. It then retries, in arrival order, every subscription that was waiting on
     * parent. The tree lock is reentrant, so the nested calls can take it.
     */
    public void onNodeReady(Duid parent, NodeContainer parentNode) {
        synchronized (tree) {
            // record the relation
            linkParent(parent, parentNode.getDuid());
            // resolve the subscriptions that were waiting for this duid
            Collection duidArray = (Collection) pendingByDuid.remove(parent);
            if (null != duidArray) {
                for (Iterator duids = duidArray.iterator(); duids.hasNext();) {
                    Subscription sourceData = (Subscription) duids.next();
                    resolvePending(sourceData);
                }
                duidArray.clear();
            }
        }
    }

    /**
     * Remove the links stored for this duid.
     * 
     * @param parent
     *            the duid for which all links will be removed.
     */
    public void removeChildren(Duid parent) {
        // Clears only the forward map; parentsByChild entries stay until takeParents.
        synchronized (tree) {
            childrenByParent.remove(parent);
        }
    }

    /**
     * Remove the links stored for each duid of the given list.
     * 
     * @param parents
     *            the duids for which any link data will be removed.
     */
    public void forgetNodes(Collection parents) {
        synchronized (tree) {
            // Same as removeChildren for each duid; parentsByChild is untouched.
            for (Iterator itr = parents.iterator(); true == itr.hasNext();) {
                Duid parentDuid = (Duid) itr.next();
                childrenByParent.remove(parentDuid);
            }
        }
    }

    /**
     * Get and remove the reverse links for the given duid
     * 
     * @param child
     *            the duid of the node
     * @return collection of linked duids, or null if none
     */
    public Collection takeParents(Duid child) {
        // The entry is removed, so a second call for the same duid returns null.
        synchronized (tree) {
            Collection duids = (Collection) parentsByChild.remove(child);
            if (null == duids)
                return null;
            return duids;
        }
    }

    private TuidResolver tuidResolver;

    public TuidResolver getTuidResolver() {
        return tuidResolver;
    }

    public void setTuidResolver(TuidResolver value) {
        tuidResolver = value;
    }

    /**
     * last resort for a subscription
     * 
     * @param data
     */
    void resolvePending(Subscription data) {
        // If a linked duid is known, the subscription becomes a pending link for it. If not, a
        // resolvable Tuid creates the node at version zero and dispatches the subscription
        // directly. Otherwise the subscription waits in pendingByDuid for onNodeReady.
        Duid duid = data.getDuid();
        // first, find the parent of the data requested
        Duid parent = null;
        synchronized (tree) {
            try {
                parent = (Duid) getChildren(duid).iterator().next();
            } catch (DataException ignore) {
            }

            if (null == parent) {
                // no parent is known: try to create the node from its resolved Tuid
                if (null != tuidResolver) {
                    Tuid tuid = tuidResolver.tuidOf(duid);
                    if (null != tuid) {
                        TypeDataPair pair = new TypeDataPair(tuid, duid, DataVersion.getZero());
                        try {
                            DataTreeNode instance = tree.createNode(pair, null, tree.getNodeType());
                            if (null != instance) {
                                tree.dispatchData(data);
                            }
                        } catch (DataException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }

                // keep the subscription until the parent becomes known
                Collection duidArray = (Collection) pendingByDuid.get(duid);
                if (null == duidArray) {
                    duidArray = new Vector();
                    pendingByDuid.put(duid, duidArray);
                }
                duidArray.add(data);
                return;
            }
            // register for pending notifications.
            addPendingLink(parent, data);
        }
        // an active subscription also subscribes to its parent, whose arrival is handled by the worker
        if (true == data.isActive()) {
            // Dispatched after the tree lock is released. Its listener queues the arriving node
            // for the worker, which then creates the pending children.
            Subscription subscription = new Subscription(parent, resultListener, true);
            tree.dispatchData(subscription);
        }
    }

    /** Subscriptions waiting until the parent of their duid becomes known, keyed by that duid. */
    private Hashtable pendingByDuid;

    /** The links that will be created when the mentioned parent becomes available. */
    private Map pendingLinks;

    /**
     * Inactive subscriptions are never stored and never create a group. A LinkedHashSet keeps
     * arrival order and drops duplicates.
     */
    protected void addPendingLink(Duid parent, Subscription source) {
        boolean remove = (false == source.isActive());
        synchronized (tree) {
            // retrieve the group to which the pending item will be added
            Collection dest = (Collection) pendingLinks.get(parent);
            if (null == dest) {
                if (true == remove)
                    return;
                dest = new LinkedHashSet();
                pendingLinks.put(parent, dest);
            }
            // only active subscriptions are added
            if (false == remove)
                dest.add(source);
            return;
            // the group is taken by the worker thread once the parent is available
        }
    }

    protected LinkedHashSet takePendingLinks(Duid parent) {
        synchronized (tree) {
            LinkedHashSet result = (LinkedHashSet) pendingLinks.remove(parent);
            return result;
        }
    }

    /**
     * Always false when the tree is not a SendTask. Otherwise true only with no active uses, at
     * least one subscription waiting for a parent, and an empty worker queue.
     */
    public boolean isIdle() {
        if (false == tree instanceof SendTask)
            return false;
        if ((0 == ((SendTask)tree).getActiveCount()) && (0 != pendingByDuid.size()) && (0 == taskQueue.size()))
            return true;
        return false;
    }

    /**
     * Get the duids whose subscriptions are waiting for a parent.
     * 
     * @return the pending duids, or null if there are none
     */
    public Duid[] getPendingDuids() {
        // The size is checked before the tree lock is taken; the array itself is sized from the
        // key set inside the lock.
        int size = pendingByDuid.size();
        if (0 == size)
            return null;
        Duid[] result = null;
        Set src = null;
        synchronized (tree) {
            src = pendingByDuid.keySet();
            result = new Duid[src.size()];
            Iterator itr = src.iterator();
            for (int i = 0; true == itr.hasNext(); i++)
                result[i] = (Duid) itr.next();
        }
        return result;
    }

    /**
     * Remove all the pending items at the moment.
     */
    public void clearPending() {
        // Only pendingByDuid is cleared; groups in pendingLinks stay for the worker.
        synchronized (tree) {
            pendingByDuid.clear();
        }
    }
}
