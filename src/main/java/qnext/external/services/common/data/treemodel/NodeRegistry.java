/*
 * Maps each Duid to a SubscriptionList that holds a NodeReference and a SubscriptionGroup. Every
 * added node is also tracked with a PhantomReference whose queue collectGarbage drains. initialize
 * must run before nodes or subscriptions are used, since it creates the maps and the queue. Nodes
 * enter through addNode and subscriptions through dispatchData, which either pushes an existing
 * node to the subscriber or asks the NodeRelationManager to resolve it. When a node is collected,
 * collectGarbage drops its entries, removes its parents for collectable Tuids, and announces the
 * lost pair through notifyPair.
 */
package qnext.external.services.common.data.treemodel;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import qnext.external.services.common.CommonFlags;
import qnext.external.services.common.cache.CacheEntry;
import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.SubscriptionGroup;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.reference.NodeReference;
import qnext.external.services.common.data.interf.DataPairListener;
import qnext.external.services.common.data.interf.NodeUpdateListener;
import qnext.external.services.common.data.presenter.ClientRegistry;
import qnext.external.services.common.data.send.SendTask;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;

/**Keeps the subscriptions and the nodes of a data tree by Duid and
 * cleans them up once the nodes are garbage collected.
 */
public class NodeRegistry
  implements Destroyable
{
  /**
   * Read once at class load through DebugLog, default false. When true, collectGarbage logs each
   * collected Duid, its Tuid and the running count.
   */
  public static final boolean traceNodeGc = DebugLog.getBoolean("TraceNodeGC", false);


  /**
   * Computed from the runtime class during construction: SENDER for a SendTask, RECEIVER for a
   * ClientRegistry, otherwise UNDEFINED. createRoot uses it to decide whether the root is
   * registered.
   */
  private final NodeType nodeType = nodeTypeOf(this);
//-----SUBSCRIPTION RECORDS
  /**Subscription lists by Duid.*/
  private Map subscriptions;

  //-----PHANTOM REFERENCES IN GC
  //**Phantom references to look for free nodes.
  private Map phantomTdps;
  /**
   * phantomRefs maps a Duid to the phantom reference of its node, and phantomTdps maps that
   * reference back to the node's TypeDataPair. The pair is what identifies the node once it has
   * been collected.
   */
  private Map phantomRefs;
  /**
   * The phantom reference of every added node is enqueued here after the node is garbage
   * collected, and collectGarbage polls it.
   */
  private ReferenceQueue refQueue;
  
  //-----ARCHIVE LINKS 

  protected NodeRelationManager garbageHandler;

  CacheEntry context;
  protected transient DataPairListener pairListener;

  /**
   * collectCount counts the nodes cleaned by collectGarbage and is used only in tracing. destroyed
   * becomes 1 once destroy starts, after which dispatchData and destroy return early.
   */
  private int collectCount, destroyed = 0;
          
//==========CONSTRUCTION

  public NodeRegistry(){}
  public NodeRegistry(final CacheEntry context)
  {
    this.context = context;
  }

  /**
   * Until this runs the maps and the queue are null, so lookups would hit null fields. The garbage
   * handler is created first through the overridable hook.
   */
  public void initialize()
  {
    createGarbageHandler();

    subscriptions = new HashMap();
    phantomTdps = new HashMap();
    phantomRefs = new HashMap();
    refQueue = new ReferenceQueue();
  }

  /**
   * Subclasses can override this to supply another NodeRelationManager; the handler receives this
   * registry.
   */
  protected void createGarbageHandler()
  {
    garbageHandler = new NodeRelationManager(this);
  }
  
  public NodeType getNodeType()
  {
    return nodeType;
  }

  public CacheEntry getContext()
  {
    return context;
  }

  public NodeRelationManager getGarbageHandler()
  {
    return garbageHandler;
  }

  public void setPairListener(final DataPairListener pairListener)
  {
    this.pairListener = pairListener;
  }
  public DataPairListener getPairListener()
  {
    return pairListener;
  }

  //==========METHODS



  //--RECEIVER METHOD------------------------------------------------------------
  /**
   * Records the subscription and, if its node exists already, notifies
   * about the node and hands it to the subscription's listener.
   */
  public void dispatchData(final Subscription subscription)
  {
    DataTreeNode node = null;
    // Captured before the lock, so the push below depends on the subscription's state at entry.
    final boolean noPush = !subscription.isActive();

    Duid rid = subscription.getDuid();

    synchronized(this)
    {
      // Once destroyed the maps are null, so dispatching stops here.
      if(1 == destroyed)
      {
        return;
      }
      SubscriptionGroup status = getSubscriptions(rid);

      //If there is no subscription group yet then create one
      if( null == status)
      {
        status = createSubscriptions(rid);
      }

      status.updateSubscription(subscription);

      node = findNode(rid);
      // With no node yet, only active subscriptions ask the garbage handler to resolve it;
      // inactive ones are just recorded in the group.
      if(null == node)
      {
        if( true == subscription.isActive())
        {
          getGarbageHandler().resolvePending(subscription);
        }
      }
      else
      {
        // Pair listeners are told inside the lock, while the subscriber itself is only pushed
        // below.
        notifyPair(node);
      }
    }

   // The subscriber's listener runs outside the lock, so a slow listener does not block other
   // threads that use this registry.
   if(null != node)
   {
     final NodeUpdateListener longHandler = subscription.getListener();

     if(false == noPush)
     {
       SubscriptionGroup.notifyListener(node, longHandler);
     }
   }
  }//dispatchData



  /**
   * Hands the node to notifyListeners of the group for its Duid. A null node is ignored.
   */
  public void updateNode(final DataTreeNode node)
  {
    if(null == node)
    {
      return;
    }
    Duid rid = node.getDuid();
    SubscriptionGroup status = getSubscriptions(rid);
    status.notifyListeners(node);
  }

  /**
   * Returns null when there is no list for the rid or its reference is empty or cleared. Every
   * lookup also drains the reference queue, so finding nodes doubles as routine cleanup.
   */
  public DataTreeNode findNode(final Duid rid)
  {
    SubscriptionList status = null;
    DataTreeNode node = null;
    synchronized(this)
    {
      status = (SubscriptionList)subscriptions.get(rid);
      if(null != status)
      {
        node = status.getNode();
      }
      // The local strong reference keeps a found node alive while the queue is drained.
      collectGarbage();
    }
    return node;
  }



  //SUBSCRIPTION RECORD STATUS---------------------------
  public SubscriptionGroup getSubscriptions(final Duid rid)
  {
    SubscriptionList status = null;
    synchronized(this)
    {
      status = (SubscriptionList)subscriptions.get(rid);

      if(null == status)
      {
        return null;
      }

      // Returns the group held by the list itself, so callers change it in place.
      return status.getSubscribers();
    }
  }


  /**
   * An existing list is kept, and its group returned with a log message. dispatchData calls this
   * only after getSubscriptions found nothing, under the same lock.
   */
  public SubscriptionGroup createSubscriptions(final Duid rid)
  {
    synchronized(this)
    {
      SubscriptionList status = (SubscriptionList)subscriptions.get(rid);


      if(null == status)
      {
          status = new SubscriptionList();
          subscriptions.put(rid, status);
      }
      else
      {
          DebugLog.logMessage("NodeSubscriptionList already exists for " + rid);
      }

      return status.getSubscribers();
    }
  }

  /**Enables or disables the node reference registered for the rid.
   */
  public void unsubscribe(final Duid rid, final boolean keepNode)
  {
    // An unknown rid does nothing. Otherwise the list and its subscribers stay, and only the
    // reference's flag changes.
    synchronized(this)
    {
      SubscriptionList status = (SubscriptionList)subscriptions.get(rid);

      if(null == status)
      {
        return;
      }

      // This findNode also drains the queue; the message is only diagnostic, for a node that
      // should be kept but is already collected.
      if(null == findNode(rid) && true == keepNode)
      {
        DebugLog.log("     NODE ALREADY GONE: "+rid,
            DebugLog.ErrorLevel.INFO, false);
      }
      if(null != status.getReference())
      {
        status.getReference().setEnabled(keepNode);
      }
    }
  }

  /**
   * Removes both directions of the phantom mapping for the rid, so a new phantom can be registered
   * without a stale reverse entry.
   */
  public void removePhantom(final Duid rid)
  {
    synchronized(this)
    {
      Reference ref = (Reference)phantomRefs.remove(rid);
      if(null != ref)
      {
        phantomTdps.remove(ref);
      }
    }
  }

  /**
   * Registers the node and tracks it with a phantom reference so that its
   * entries are cleaned up once it is garbage collected.
   */
  public void addNode(final DataTreeNode node)
  {
    Duid rid = node.getDuid();
    synchronized(this)
    {
      NodeReference nodeRef = new NodeReference(node);
      nodeRef.setEnabled(true);
      // If a list exists, setNode keeps a still-live node and only replaces an empty or cleared
      // reference.
      SubscriptionList status = (SubscriptionList)subscriptions.get(rid);
      if( null != status)
      {
        status.setNode(nodeRef);
      }
      else
      {
          status = new SubscriptionList(nodeRef);
          subscriptions.put(rid, status);
      }
      // startPair is what remains to identify the node after collection. It is held strongly in
      // phantomTdps, so it must not refer back to the node, or the node could never be enqueued.
      TypeDataPair startPair = new TypeDataPair(node);

      // Dropping any earlier phantom for this Duid first means re-adding a node replaces its
      // tracking, so the two logs below fire only on unexpected collisions.
      removePhantom(startPair.getDuid());
      PhantomReference nodePhantom = new PhantomReference(node, refQueue);
      Object oldPhantomNodeRef, oldPhantomNodeTdp;
      oldPhantomNodeTdp = phantomTdps.put(nodePhantom, startPair);
      if(null != oldPhantomNodeTdp)
      {
          DebugLog.log("oldPhantomNodeTdp should be null.",
              DebugLog.ErrorLevel.DEBUG, false);
      }
      oldPhantomNodeRef = phantomRefs.put(startPair.getDuid(), nodePhantom);
      if(null != oldPhantomNodeRef)
      {
        DebugLog.log("oldPhantomNodeRef should be null.",
            DebugLog.ErrorLevel.DEBUG, false);
      }
      collectGarbage();

    }
  }

  /**
   * Loops until poll returns null, so one call handles every reference queued so far. For example,
   * if nodes A and B were collected, two passes clean them, and the third poll returns null and
   * ends the loop.
   */
  public void collectGarbage()
  {
    synchronized(this)
    {
      Reference garbageNodeRef;
      do
      {
        garbageNodeRef = refQueue.poll();

        if(null != garbageNodeRef)
        {
          TypeDataPair garbagePair = (TypeDataPair)phantomTdps.remove(garbageNodeRef);

          // A null pair means the reference is no longer in phantomTdps, as happens when
          // removePhantom ran for a node added again with the same Duid.
          if(null == garbagePair)
          {
            DebugLog.log("Duid is possibly created again: " + garbagePair,
                DebugLog.ErrorLevel.INFO, false);
          }
          else
          {
            collectCount++;

            Duid garbageDuid = garbagePair.getDuid();
            Tuid garbageTuid = garbagePair.getTuid();
            phantomRefs.remove(garbageDuid);

            if(true == traceNodeGc)
            {
              DebugLog.logDefault(nodeType + "       Garbage Collected Duid: " + garbageDuid
                + "   "
                + garbageTuid + "     collectCount: " + collectCount);
            }
            // Parents are taken from the handler for every collected node, but they are forgotten
            // and removed only when the node's Tuid is marked collectable.
            Collection garbageParents = getGarbageHandler().takeParents(garbageDuid);
            if(true == isCollectable(garbageTuid) && null != garbageParents)
            {
              getGarbageHandler().forgetNodes(garbageParents);
              Iterator removeIt = garbageParents.iterator();
              while(true == removeIt.hasNext())
              {
                removeNode((Duid)removeIt.next(), true);
              }
            }
            // safeRem true removes the node's whole subscription list, subscribers included.
            removeNode(garbageDuid, true);
            // Listeners learn of the collected node through the saved pair, since the node itself
            // is gone.
            notifyPair(garbagePair);
          }
        }
      }
      while(null != garbageNodeRef);
    }
  }


  /**
   * Builds the node through NodeFactory from the pair's Tuid, with a TreeEntry tying it to this
   * registry. It then sets the pair's version and calls onLoad before returning.
   */
  protected DataTreeNode createNode(final TypeDataPair evolve,
    final Duid value, final NodeType nodeType) throws DataException
  {
    final Tuid tuid = evolve.getTuid();
    final Duid duid = evolve.getDuid();
    
    final DataTreeNode node = NodeFactory.createNode(tuid, new TreeEntry(duid, nodeType, value, this));
    node.setVersion(evolve.getVersion());
    node.onLoad();

    return node;
  }

  public RootNode createDefaultRoot()
    throws DataException
  {
    return createRoot(DataVersion.getZero());
  }


  public RootNode createRoot(final DataVersion rootNodeVersion)
    throws DataException
  {
    // The root always uses ROOT_TUID and ROOT_DUID, with Duid.NONE as its value.
    final RootNode root =
      (RootNode)createNode(new TypeDataPair(RootNode.ROOT_TUID,
                                            RootNode.ROOT_DUID, rootNodeVersion), Duid.NONE, nodeType);
    // Only a receiving registry puts the root in its maps, but pair listeners are told about it
    // for every node type.
    if(NodeType.RECEIVER == nodeType)
    {
      addNode(root);
    }

    notifyPair(root);
    return root;
  }

  /**
   * The pair listener is told first. The tree listeners of the Duid's group follow when
   * CommonFlags.notifySubscriptions is set. Each step is skipped when its target is missing.
   */
  public void notifyPair(final TypeDataPair pair)
  {
    if(null != pairListener)
    {
      pairListener.onDataPair(pair);
    }
    if(true == CommonFlags.notifySubscriptions)
    {
      Duid rid = pair.getDuid();
      SubscriptionGroup status = getSubscriptions(rid);
      if(null != status)
      {
          status.notifyTreeListeners(pair);
      }
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Removes the subscription list of the rid if safeRem is true, otherwise
   * only clears the node held by it.
   */
  public void removeNode(final Duid rid, final boolean safeRem)
  {
    SubscriptionList status = null;
    synchronized(this)
    {
          if(true == safeRem)
          {
            subscriptions.remove(rid);
          }
      else
      {
        status = (SubscriptionList)subscriptions.get(rid);
        if(null != status)
        {
            status.clearNode();
        }
      }
    }
  }//removeNode

  /**
   * Depth first, descendants reached through NodeContainer children always lose their whole list
   * and their garbage-handler links, while the top node follows safeRem and keeps its links. For
   * example, with R holding C holding G, G and then C are removed fully, and then R as safeRem
   * says.
   */
  public void unregisterNode(final Duid rid, final boolean safeRem)
  {
    synchronized(this)
    {
      unregisterRecursive(rid, false, safeRem);
    }
  }

  private void unregisterRecursive(final Duid rid, final boolean removeRefs,
    final boolean safeRem)
  {
    synchronized(this)
    {
      // A missing or collected node has no children to walk, so only its own entry is handled.
      DataTreeNode node = findNode(rid);
          if(node instanceof NodeContainer)
          {
              final NodeContainer.ChildList children = 
                ((NodeContainer)node).getChildren();
              int childCount = children.size();
              for(int index = 0; index < childCount; index++)
              {
                final Duid childRid = children.getIdAt(index);
            unregisterRecursive(childRid, true, true);
              }
          }
      removeNode(rid, safeRem);
      if(true == removeRefs)
      {
        getGarbageHandler().removeChildren(rid);
      }
    }
  }



  public DataTreeNode getRoot()
  {
      return findNode(RootNode.ROOT_DUID);
  }

  //-----------------------------------

  public void clearAll()
  {
    // Only the subscription lists are cleared. The phantom maps stay, so nodes collected later are
    // still processed by collectGarbage.
    synchronized(this)
    {
      subscriptions.clear();
    }
  }

  //==========CLASSES

  /**
   * Holds the node reference and the subscribers registered for one Duid.
   */
  protected static class SubscriptionList
  {

    //==========FIELDS
    private NodeReference node;
    /**
     * Each list owns its group from construction, so getSubscribers does not return null.
     */
    private SubscriptionGroup subscribers = new SubscriptionGroup();

    //==========CONSTRUCTION
    public SubscriptionList(){}
    public SubscriptionList(final NodeReference node)
    {
      this();
      this.node = node;
    }

    //==========ACCESSORS

    public DataTreeNode getNode()
    {
      if(null == node)
      {
        return null;
      }
      // Returns null once the referent is collected, even though the reference object itself
      // stays.
      return (DataTreeNode)node.get();
    }
    public void clearNode()
    {
      this.node = null;
    }

    public NodeReference getReference()
    {
      return node;
    }
    /**
     * A still-live node is kept and a warning logged. Only a null or cleared reference is
     * replaced.
     */
    public void setNode(NodeReference ref)
    {
      if(null != node && null != node.get())
      {
        DebugLog.log("There is a node set already.",
               DebugLog.ErrorLevel.WARN, true);
      }
      else
      {
        this.node = ref;
      }
    }

    //-----LISTENERS
    public SubscriptionGroup getSubscribers()
    {
        return subscribers;
    }

  }//class SubscriptionList


  /**
   * The SendTask test comes first, so it decides for a registry that matches both classes.
   */
  public static NodeType nodeTypeOf(NodeRegistry registry)
  {
    NodeType nodeType;
    if(registry instanceof SendTask)
    {
      nodeType = NodeType.SENDER;
    }
    else if(registry instanceof ClientRegistry)
    {
      nodeType = NodeType.RECEIVER;
    }
    else
    {
      nodeType = NodeType.UNDEFINED;
    }
    return nodeType;
  }

  /**
   * Registers the hook on the current KeyboardFocusManager. uninstallKeyHook removes the hook
   * stored by the latest install.
   */
  public void installKeyHook()
  {
    keyPostProcessor = new KeyHook();
    KeyboardFocusManager.getCurrentKeyboardFocusManager().
      addKeyEventPostProcessor(keyPostProcessor);
  }

  public void uninstallKeyHook()
  {
    KeyboardFocusManager.getCurrentKeyboardFocusManager().
        removeKeyEventPostProcessor(keyPostProcessor);
  }

  //=============KEY HOOK

  private KeyEventPostProcessor keyPostProcessor;
    
  //Ctrl+Alt+C collects the free nodes.
  private class KeyHook implements KeyEventPostProcessor
  {
    /**
     * Always returns false, so key events keep their normal processing. Ctrl+Alt+C runs
     * collectGarbage on the event dispatch thread.
     */
    public boolean postProcessKeyEvent(final KeyEvent key)
    {
      if(KeyEvent.KEY_PRESSED == key.getID())
      {
        if(true == key.isAltDown() && true == key.isControlDown())
        {
          switch(key.getKeyCode())
          {
            case KeyEvent.VK_C:
              DebugLog.logDefault("Collect free nodes.");
              collectGarbage();
              break;
            default: return false;
          }
        }
      }
      return false;
    }

  }


  //NODE COLLECTABLE

  /**
   * Tuids whose parent nodes are removed too when a node of that type
   * is garbage collected.
   */
  private static TreeSet collectableTuids;

  /**
   * The shared set is created on first use, and a null Tuid is logged and ignored. The TreeSet
   * needs Tuids that are mutually comparable.
   */
  public synchronized static void markCollectable(final Tuid tuid)
  {
    if(null == collectableTuids)
    {
      collectableTuids = new TreeSet();
    }

    if(null == tuid)
    {
      DebugLog.log("Tuid is null", DebugLog.ErrorLevel.WARN, true);
      return;
    }
    collectableTuids.add(tuid);
  }
  public synchronized static void unmarkCollectable(final Tuid tuid)
  {
    collectableTuids.remove(tuid);
  }
  /**
   * Takes the class lock, and collectGarbage calls it while holding the instance lock.
   */
  public synchronized static boolean isCollectable(final Tuid tuid)
  {
    return collectableTuids.contains(tuid);
  }

  public void destroy()
  {
    synchronized(this)
    {
      // The flag is set under the lock, so of two concurrent calls only one goes on to tear down.
      if(destroyed == 1)
        return;
      destroyed = 1;
    }
    // Outside the lock: the handler waits for its worker, which takes this lock.
    Disposer.dispose(garbageHandler);
    synchronized(this)
    {
    garbageHandler = null;

    Disposer.dispose(subscriptions);
    subscriptions = null;
    phantomTdps.clear();
    phantomTdps = null;
    phantomRefs.clear();
    phantomRefs = null;
    }
  }
}//class NodeRegistry
