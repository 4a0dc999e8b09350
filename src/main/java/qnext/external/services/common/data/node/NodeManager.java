/*
 * Keeps, for one node tree, a map from each Duid to a NodeSubscriptionList that pairs the node's
 * reference with the requests subscribed to it, and tracks each cached node with a
 * PhantomReference on a shared ReferenceQueue. dispatchEvent, findNode and cacheNode all drain
 * that queue through collectFreeNodes, so when a node has been garbage collected its subscription
 * list is dropped and the listener and subscribers are told. init must run before any other call,
 * because the maps and the queue are only created there; destroy releases them and makes later
 * dispatchEvent calls return at once. All map access is synchronized on the manager, and pinned
 * types are held in one static set shared by every manager.
 */
package qnext.external.services.common.data.node;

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

import qnext.external.services.common.CommonSettings;
import qnext.external.services.common.cache.NodeStore;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.FetchRequest;
import qnext.external.services.common.data.NodeByteValue;
import qnext.external.services.common.data.Subscribers;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.exception.NodeLoadException;
import qnext.external.services.common.data.ref.NodeRef;
import qnext.external.services.common.data.interf.Notificator;
import qnext.external.services.common.data.interf.Subscriber;
import qnext.external.services.common.data.representer.PendingChildRegistry;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;

/**
 * Manages a set of nodes that form a consistent tree.
 * <p>
 * The {@link NodeType} of the set, e.g. {@link NodeType#SENDER} or
 * {@link NodeType#RECEIVER}, is determined from the class of the set.
 *
 */
public class NodeManager implements Disposable
{
   /**
    * Read once from the debug settings with false as the default; when true, collectFreeNodes logs
    * every collected Duid with the running collectCount.
    */
   public static final boolean TRACE_NODE_GC = DebugLog.isEnabled("TraceNodeGC", false);
   
   private final NodeType nodeType;
   protected NodeLoader nodeSet;
   protected transient Notificator listener;
   /**
    * Maps Duid to NodeSubscriptionList; an entry can exist before its node is loaded, holding only
    * subscribers, and is removed when the node is collected.
    */
   private Map subscriptions;
   /**
    * Maps each PhantomReference to the node-package Tuid descriptor (type, Duid and version) of
    * the node it tracks, so a polled reference can be traced back to its Duid.
    */
   private Map phantomNodes;
   /**
    * Reverse index of phantomNodes from Duid to its PhantomReference, used to replace or
    * force-enqueue the reference for one Duid.
    */
   private Map phantomRefs;
   private ReferenceQueue refQueue;
   NodeStore owner;
   /**
    * Counts collected nodes for the trace output only.
    */
   private int collectCount;
   /**
    * 0 while active, 1 after destroy.
    */
   private int state = 0;
   private KeyEventPostProcessor focusProcessor;
   /**
    * Created lazily by pinTuid; isPinned treats a null set as nothing pinned.
    */
   private static TreeSet pinnedTuids;
   
   public NodeManager()
   {
      // Decided from the runtime class of this, so a subclass constructor gets its own node type
      // before any of its own fields are set.
      this.nodeType = determineNodeType(this);
   }
   
   public NodeManager(NodeStore owner)
   {
      this.nodeType = determineNodeType(this);
      this.owner = owner;
   }
   
   /**
    * initNodeSet is called first so that subclasses overriding it can install their own
    * NodeLoader.
    */
   public void init()
   {
      this.initNodeSet();
      this.subscriptions = new HashMap();
      this.phantomNodes = new HashMap();
      this.phantomRefs = new HashMap();
      this.refQueue = new ReferenceQueue();
   }
   
   protected void initNodeSet()
   {
      this.nodeSet = new NodeLoader(this);
   }

   public NodeType getNodeType()
   {
      return nodeType;
   }

   public NodeStore getOwner()
   {
      return owner;
   }

   /**
    * @return the node set
    */
   public NodeLoader getNodeSet()
   {
      return nodeSet;
   }

   /**
    * @param listener is invoked when a request leads to a change of the node
    *                 or the addition of a new node.
    *                 If no listener is set the event is dropped.
    */
   public void setListener(Notificator listener)
   {
      this.listener = listener;
   }

   public Notificator getListener()
   {
      return listener;
   }
   
   /**
    * Adds the request to the {@link Subscribers} of its node and fetches the node
    * if it is not loaded and the request is a subscription.
    * @param request
    */
   public void dispatchEvent(FetchRequest request)
   {
      DataNode node;
      Duid nodeDuid = request.getDuid();
      // A request that is not a subscription is flagged true here, but the code below notifies the
      // subscriber only when this flag is false.
      boolean notifyNow = false == request.isSubscription();
      synchronized(this)
      {
         // After destroy the maps are null, so the request is dropped rather than touching them.
         if(1 == state)
         {
            return;
         }
         // findNode also drains the reference queue, so a collected node whose reference is
         // already queued has its list removed by this call.
         node = this.findNode(nodeDuid);
         NodeSubscriptionList collected = (NodeSubscriptionList)this.subscriptions.get(nodeDuid);
         Reference phantom = (Reference)this.phantomRefs.get(nodeDuid);
         if(null == node && null != collected && null != collected.getNodeRef() && null != phantom)
         {
            // The node was collected and its reference is not handled yet: handled now, it drops
            // the node's subscribers before this request waits for the node again, not after.
            phantom.enqueue();
            this.collectFreeNodes();
         }
         // The list may have been removed just above by collectFreeNodes, in which case a fresh
         // one without a node is created for this request.
         Subscribers subscribers = this.getSubscribers(nodeDuid);
         if(null == subscribers)
         {
            subscribers = this.createSubscribers(nodeDuid);
         }
         subscribers.add(request);
         
         // Only subscriptions trigger a fetch of a missing node; other requests stay queued in the
         // subscribers until the node arrives.
         if(null == node)  //Node not found
         {
            if(true == request.isSubscription())
            {
               this.getNodeSet().fetch(request);
            }
         }
         else if(null != this.listener)
         {
            this.listener.syncNode(node);
         }
      }
      // The subscriber is notified outside the lock, so subscriber code cannot block other threads
      // using the manager.
      if(null != node)
      {
         Subscriber subscriber = request.getSubscriber();
         if(false == notifyNow)
         {
            Subscribers.notifySubscriber(node , 
                                 subscriber);
         }
      }
      
      
   }
   
   /**
    * Deregister a subscriber from a node
    */
   public void releaseNode(DataNode treeNode)
   {
      if(null == treeNode)
      {
         return;
      }
      // Release goes through the subscribers kept under the node's Duid, so it only reaches
      // requests registered through dispatchEvent or createSubscribers.
      this.getSubscribers(treeNode.getDuid()).release(treeNode);
   }
   
   /**
    * Find a specific node
    */
   public DataNode findNode(Duid duid)
   {
      DataNode node = null;
      synchronized (this)
      {
         NodeSubscriptionList subscrList = (NodeSubscriptionList)this.subscriptions.get(duid);
         if(null != subscrList)
         {
            node = subscrList.getNode();
         }
         
         // Every lookup is also a chance to drain the reference queue, which keeps stale lists
         // from piling up without a separate collector thread.
         this.collectFreeNodes();
      }
      return node;
   }
   
   /**
    * Find the subscriber for a specific node
    */
   public Subscribers getSubscribers(Duid duid)
   {
      NodeSubscriptionList subscription = null;
      synchronized (this)
      {
         subscription = (NodeSubscriptionList)this.subscriptions.get(duid);
         if(null == subscription)
         {
            return null;
         }
         return subscription.getSubscribers();
      }
   }
   
   public Subscribers createSubscribers(Duid duid)
   {
      NodeSubscriptionList list = null;
      synchronized (this)
      {
         list = (NodeSubscriptionList)this.subscriptions.get(duid);
         if(null == list)
         {
            list = new NodeSubscriptionList();
            this.subscriptions.put(duid, list);
         }
         else
         {
            DebugLog.debug("NodeSubscriptionList already exists for " + duid);
         }
         return list.getSubscribers();
      }
   }
   
   public void updateSubscription(Duid duid, boolean creation)
   {
      synchronized (this)
      {
         NodeSubscriptionList subscrList = (NodeSubscriptionList)this.subscriptions.get(duid);
         if(null == subscrList)
         {
            return;
         }
         
         // findNode re-enters the same monitor, which Java allows; it may also collect the node,
         // after which the log reports a creation for a node that is gone.
         if(null == findNode(duid) && true == creation)
         {
            DebugLog.log("     NODE ALREADY GONE: " + duid, 
                             DebugLog.LogLevel.INFO,
                                              false);
         }
         // Only the created flag on the existing reference changes; a list without a node
         // reference is left as it is.
         if(null != subscrList.getNodeRef()) subscrList.getNodeRef().setCreated(creation);
      }
   }
   
   /**
    * Remove a phantom (a nodeRef that was already gc'd) If no entry for the
    * passed in duid exists, no exception is thrown. 
    */
   public void removePhantom(Duid duid)
   {
      synchronized (this)
      {
         // Both maps must be updated together, or a later poll would find a descriptor whose Duid
         // no longer maps to its reference.
         Reference ref = 
            (Reference)this.phantomRefs.remove(duid);
            
         if(null != ref)
         {
            this.phantomNodes.remove(ref);
         }
      }
   }
   
   /**
    * Add a refernce of the TreeNode in an instance of {@link NodeRef}
    * @param node
    */
   public void cacheNode(DataNode node)
   {
      Duid duid = node.getDuid();
      synchronized (this)
      {
         // Each caching gets a new NodeRef marked created; if the existing list already holds a
         // live node, setNodeRef logs an error and keeps the old one.
         NodeRef nodeRef = new NodeRef(node);
         nodeRef.setCreated(true);
   
         NodeSubscriptionList subscrList = 
            (NodeSubscriptionList)this.subscriptions.get(duid);
         
         if(null != subscrList)
         {
            subscrList.setNodeRef(nodeRef);
         }
         else
         {
            subscrList = new NodeSubscriptionList(nodeRef);
            this.subscriptions.put(duid, subscrList);
         }
         
         // The descriptor built from the node carries its type, Duid and version, and is what
         // collectFreeNodes later reports to the listener.
         qnext.external.services.common.data.node.Tuid phantomNodeTdp = new qnext.external.services.common.data.node.Tuid(node);
   
         // Unlinks any earlier reference for this Duid: if an older node with the same Duid is
         // polled later, phantomNodes no longer knows it, so collectFreeNodes skips it instead of
         // dropping this new node's list.
         this.removePhantom(phantomNodeTdp.getDuid());
   
         // Registered with refQueue, so the reference is queued once the node becomes unreachable;
         // the phantom reference itself never yields the node.
         PhantomReference phantomNodeRef = 
            new PhantomReference(node, this.refQueue);
   
         qnext.external.services.common.data.node.Tuid oldPhantomNodeTdp = (qnext.external.services.common.data.node.Tuid)this.phantomNodes.put(phantomNodeRef, 
                                                         phantomNodeTdp);
         if(null != oldPhantomNodeTdp)
         {
            DebugLog.log("oldPhantomNodeTdp should be null.", 
                             DebugLog.LogLevel.WARNING,
                                              false);
         }
         Object oldPhantomNodeRef = this.phantomRefs.put(phantomNodeTdp.getDuid(), phantomNodeRef);
         if(null != oldPhantomNodeRef)
         {
            DebugLog.log("oldPhantomNodeRef should be null.",
                             DebugLog.LogLevel.WARNING,
                                              false);
         }
         // Runs after the new entries are in place, so only earlier nodes can be collected here.
         collectFreeNodes();
      }
   }
   
   /**
    * Remove all the free nodes
    */
   public void collectFreeNodes()
   {
      synchronized (this)
      {
         Reference ref = null;
         // Drains the queue until poll returns null; each continue jumps to the loop condition, so
         // an unknown reference moves on to the next poll while a null poll ends the loop.
         do
         {
            ref = this.refQueue.poll();
            if(null == ref)
            {
               continue;
            }
   
            // Remove the garbage-collected node from the phantom list.
            qnext.external.services.common.data.node.Tuid refersDuid = 
               (qnext.external.services.common.data.node.Tuid)this.phantomNodes.remove(ref);
            
            // Happens when removePhantom already unlinked this reference because the same Duid was
            // cached again.
            if(null == refersDuid)
            {
               DebugLog.log("Duid is possibly created again: " + refersDuid, 
                                DebugLog.LogLevel.INFO,
                                                 false);
               continue;
            }
            this.collectCount++;
            
            Duid duid = refersDuid.getDuid();
            Tuid tuid = refersDuid.getType();
            
            this.phantomRefs.remove(duid);
            if(true == TRACE_NODE_GC)
            {
               DebugLog.log(  this.nodeType + 
                                 "       Garbage Collected Duid: " 
                                 + duid + "   " 
                                   + tuid + "     collectCount: " + this.collectCount);
            }
            
            Collection duidList = 
               this.getNodeSet().getDuidList(duid);
               
            // For a pinned type, the Duids the node set lists under the collected Duid are removed
            // from the node set and their subscription lists are dropped too.
            if(true == isPinned(tuid) && null != duidList)
            {
               this.getNodeSet().removeDuids(duidList);
               Iterator iterator = duidList.iterator();
               while(true == iterator.hasNext())
               {
                  Duid listedDuid = (Duid)iterator.next();
                  this.clearSubscriptionList(listedDuid, true);
               }
            }
            // Dropping the whole list also discards its subscribers, so a later request for this
            // Duid starts with a fresh list.
            this.clearSubscriptionList(duid, true);            
            
            // The listener and any observers receive the collected node's descriptor so they can
            // bring their view in line.
            this.notifyListener(refersDuid);
         } while(null != ref); //If we are done with collecting we can return from this method
      }
   }
   
   protected DataNode createNode(qnext.external.services.common.data.node.Tuid tuid, 
                                        Duid parent, 
                                        NodeType ns) 
      throws NodeLoadException
   {
      Tuid nodeTtp = tuid.getType();
      Duid duid = tuid.getDuid();
      NodeContext nc = 
         new NodeContext(duid, 
                              ns, 
                                 parent, 
                                    this);
      // The node class is chosen by the type inside the descriptor; the context binds it to its
      // Duid, parent, node type and this manager.
      DataNode newTreeNode = NodeFactory.createFromTuid(nodeTtp, nc);
      // The version is applied before onLoaded, so load hooks see the node at the descriptor's
      // version.
      newTreeNode.update(tuid.getVersion());
      
      newTreeNode.onLoaded();
      
      return newTreeNode;
   }
   
   public RootNode getDefaultNode() 
      throws NodeLoadException
   {
      NodeByteValue byteString = NodeByteValue.getDefault();
      return this.loadNode(byteString);
   }
   
   public RootNode loadNode(NodeByteValue byteString) 
      throws NodeLoadException
   {
      qnext.external.services.common.data.node.Tuid rootNodeDescriptor = new qnext.external.services.common.data.node.Tuid(RootNode.rootTuid,
                                         RootNode.rootDuid, 
                                         byteString);
      RootNode rootNode = 
         (RootNode)this.createNode(rootNodeDescriptor, 
                                          Duid.instance,
                                             this.nodeType);
      
      // Only a receiver keeps the root under phantom tracking and in the subscription map; a
      // sender's root is notified but not cached.
      if(NodeType.RECEIVER == this.nodeType)
      {
         this.cacheNode(rootNode);
      }  
      this.notifyListener(rootNode);
      
      return rootNode;
   }
   
   public void notifyListener(qnext.external.services.common.data.node.Tuid duidType)
   {
      // Tell the listener
      if(null != this.listener)
      {
         this.listener.syncNode(duidType);
      }
      // When the observer setting is off, only the single listener hears about the change.
      if(true == CommonSettings.USE_OBERSERVER_PATTERN)
      {
         Subscribers subscrList = getSubscribers(duidType.getDuid());
         if(null != subscrList)
            subscrList.notifySubscribers(duidType);
      }
   }
   
   public void clearSubscriptionList(Duid duid,
                                     boolean removeList)
   {
      synchronized (this)
      {
         // True drops the Duid's subscribers with the list; false keeps the subscribers but
         // forgets the node reference so the node can be loaded again.
         if(true == removeList)
         {
            //Remove all records of the duid
            this.subscriptions.remove(duid);
         }
         else
         {
            //If we still have subscriptions remove the reference 
            NodeSubscriptionList subscrList = 
               (NodeSubscriptionList)this.subscriptions.get(duid);
            if(null != subscrList)
            {
               subscrList.clearNode();
            }
         }
      }
   }
   
   /**
    * Clear the nodeSet of node that would only reachable from a node with duid as the
    * root Duid.
    */
   public void removeNode(Duid duid, boolean clearSubscriptions)
   {
      synchronized (this)
      {
         // The top node is passed with clearAll false, so it stays in the node set while every
         // loaded descendant is removed from it.
         this.removeNodeRecursive(duid, false, clearSubscriptions);
      }
   }
   
   private void removeNodeRecursive(Duid duid, 
                                    boolean clearAll,
                                    boolean clearSubscriptionList)
   {
      synchronized (this)
      {
         DataNode treeNode = this.findNode(duid);
         // A child that is not loaded is found as null and is not descended into, but its
         // subscription list and node set entry are still removed.
         if( treeNode instanceof NodeContainer)
         {
            NodeContainer group = (NodeContainer)treeNode;
            NodeContainer.ChildList groupData = 
               group.getChildren();
            
            int childCount = groupData.size();
            // Children are visited by index using getNode, which yields each child's Duid.
            for(int i = 0; i < childCount; i++)
            {
               this.removeNodeRecursive(groupData.getNode(i), 
                                               true,
                                                  true);
            }
         }
         this.clearSubscriptionList(duid, clearSubscriptionList);
         // Removal from the node set happens after the subscription list is handled and after all
         // children are processed.
         if(true == clearAll)
         {
            this.getNodeSet().remove(duid);
         }
      }
   }
   
   public DataNode findRootNode()
   {
      return this.findNode(RootNode.rootDuid);
   }
   
   public void clearSubscriptions()
   {
      synchronized (this)
      {
         this.subscriptions.clear();
      }
   }

   /**
    * The method is already synchronized, so the inner check and lock simply re-enter the same
    * monitor; the second call finds state 1 and returns.
    */
   public synchronized void destroy()
   {
      if(this.state == 0)
      {
         synchronized(this)
         {
            if(this.state == 0)
            {
               this.state = 1;
            }
         }
      }
      else if(1 == state) return;
      
      // Fields are set to null after disposal, so later calls that reach them directly will not
      // see the released objects.
      Disposer.dispose(this.nodeSet);
      this.nodeSet = null;
   
      Disposer.dispose(this.subscriptions);
      this.subscriptions = null;

      this.phantomNodes.clear();
      this.phantomNodes = null;
   
      this.phantomRefs.clear();
      this.phantomRefs = null;
      
   }
   
   public static NodeType determineNodeType(NodeManager nodeSet)
   {
      NodeType nodeType = NodeType.UNDEFINED;
      // The order matters only if a class is both; SendNodeSet is tested first and wins.
      if(nodeSet instanceof SendNodeSet)
      {
         nodeType = NodeType.SENDER;
      }
      else if(nodeSet instanceof PendingChildRegistry)
      {
         nodeType = NodeType.RECEIVER;
      }
      return nodeType;
   }
   
   public void installFocusListener()
   {
      // The processor is kept in a field so removeFocusListener can pass the same instance back to
      // the focus manager.
      this.focusProcessor = new FreeNodeKeyProcessor();
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(this.focusProcessor);
   }
   
   public void removeFocusListener()
   {
      KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(this.focusProcessor);
   }
   
   private class FreeNodeKeyProcessor implements KeyEventPostProcessor
   {
      public boolean postProcessKeyEvent(KeyEvent keyEvent)
      {
         // Reacts to an event with ID 401 while both Alt and Ctrl are held, and then only to the C
         // key.
         if(keyEvent.getID() == 401 && 
               keyEvent.isAltDown() && 
                  keyEvent.isControlDown())
         {
            if(KeyEvent.VK_C != keyEvent.getKeyCode()) return false;
            DebugLog.log("Collect free nodes.");
            collectFreeNodes();
         }
         // Returning false leaves the key event to any other post-processors.
         return false;
      }
   }
   
   /**
    * Pairs an optional node reference with a Subscribers instance that is created with the list
    * and kept for its whole life.
    */
   protected static class NodeSubscriptionList
   {
      private NodeRef nodeRef;
      private Subscribers subscribers;
      
      public NodeSubscriptionList()
      {
         this.subscribers = new Subscribers();
      }
      
      public NodeSubscriptionList(NodeRef nodeRef)
      {
         this();
         this.nodeRef = nodeRef;
      }
      
      public DataNode getNode()
      {
         if(null == this.nodeRef)
         {
            return null;
         }
         return (DataNode)this.nodeRef.get();
      }
      
      public void clearNode()
      {
         this.nodeRef = null;
      }
      
      public NodeRef getNodeRef()
      {
         return this.nodeRef;
      }
      
      public void setNodeRef(NodeRef nodeRef)
      {
         // A reference whose node has been cleared may be replaced; a live one is kept and the
         // call is logged as an error.
         if(null != this.nodeRef && null != this.nodeRef.get())
         {
            DebugLog.log("There is a node set already.", 
                             DebugLog.LogLevel.ERROR,
                                              true);
            return;
         }
         this.nodeRef = nodeRef;
      }
      
      public Subscribers getSubscribers()
      {
         return this.subscribers;
      }
   }
   
   public static synchronized void pinTuid(Tuid tuid)
   {
      // The set is created before the null check, so even a rejected null call leaves an empty set
      // in place.
      if(null == pinnedTuids)
      {
         pinnedTuids = new TreeSet();
      }
      if(null == tuid)
      {
         DebugLog.log("Tuid is null", DebugLog.LogLevel.ERROR, true);
         return;
      }
      NodeManager.pinnedTuids.add(tuid);
   }

   public static synchronized void unpinTuid(Tuid tuid)
   {
      NodeManager.pinnedTuids.remove(tuid);
   }
   
   public static synchronized boolean isPinned(Tuid tuid)
   {
      // Null-safe, so isPinned can be called before any type has been pinned.
      return null != NodeManager.pinnedTuids && NodeManager.pinnedTuids.contains(tuid);
   }
}
