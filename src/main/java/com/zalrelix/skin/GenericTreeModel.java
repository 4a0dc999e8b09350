package com.zalrelix.skin;

import java.awt.EventQueue;
import java.util.ArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * TreeModel over DefaultMutableTreeNode in which every mutation is queued as an event, then
 * applied to the nodes and reported to listeners in queue order. Nodes change when the event is
 * processed, not when the public method returns in deferred mode. With a comparator, inserts and
 * resorts use the sorted position.
 */
public class GenericTreeModel implements TreeModel
{
  // Event types:
  private static final int NODE_CHANGED = 1;
  private static final int INSERT = 2;
  private static final int REMOVE = 3;
  private static final int STRUCTURE_CHANGED = 4;
  private static final int RESORT = 5;
  private static final int VALUE_CHANGED = 6;

  private DefaultMutableTreeNode root = null;

  private ArrayList treeModelListeners = new ArrayList();
  private ArrayList resortListeners = new ArrayList();

  private boolean sortable = false;
  private NodeComparator sortInterface = null;

  /**
   * Events created but not yet processed, oldest first. Each QueuedEvent adds itself here when
   * constructed.
   */
  private ArrayList pendingEvents = new ArrayList();
  /**
   * Holds the inverse of the value passed to setImmediateMode. False means events are processed at
   * once on the calling thread.
   */
  private boolean immediateMode = false;

  public interface NodeComparator
  {
    /**
     * Returns true while node1 should stay before node2. The first child for which it returns
     * false marks where node2 goes.
     */
    public boolean compareNodes(DefaultMutableTreeNode node1,
                                DefaultMutableTreeNode node2);
  }

  public interface LockCallback
  {
    public void accept(Object obj);
  }

  public interface ResortListener
  {
    /**
     * Called before the node moves; afterResort runs after listeners have seen the remove and
     * insert. Both run on the thread that processes the event.
     */
    public void beforeResort(DefaultMutableTreeNode node);
    public void afterResort(DefaultMutableTreeNode node);
  }

  public GenericTreeModel()
  {
    this(null, null);
  }

  public GenericTreeModel(DefaultMutableTreeNode rootNode,
                          NodeComparator sortInterface)
  {
    root = rootNode;
    this.sortInterface = sortInterface;
    sortable = (null != sortInterface);
  }

  public GenericTreeModel(DefaultMutableTreeNode rootNode)
  {
    this(rootNode, null);
  }

  public void setSortInterface(NodeComparator sortInterface)
  {
    this.sortInterface = sortInterface;
    sortable = (null != sortInterface);
  }

  private void dumpNode(DefaultMutableTreeNode node, int depth)
  {
    for(int i = 0; i < depth; i++)
      System.out.print("    ");
    System.out.println("Node-" + node.toString() + ":" +
                       node.getUserObject().getClass());

    for(int i = 0; i < node.getChildCount(); i++)
      dumpNode((DefaultMutableTreeNode)node.getChildAt(i), depth + 1);
  }

  /**
   *  Runs the callback while holding this model's lock.
   */
  public synchronized void establishLock(LockCallback callback, Object reason)
  {
    // Other synchronized model methods, including event processing, wait until the callback
    // returns.
    callback.accept(reason);
  }

  /**
   *  When enabled, queued changes are fired at once; otherwise they are
   *  fired later on the event dispatch thread.
   */
  public synchronized void setImmediateMode(boolean stepEnabled)
  {
    // Stored inverted; the enqueue methods test !immediateMode to choose the synchronous path.
    immediateMode = !stepEnabled;
  }

  public synchronized void validateModel()
  {
    dumpNode(root, 0);
  }

  public synchronized void setRoot(DefaultMutableTreeNode node)
  {
    // A null root is ignored and the old root stays.
    if(null == node)
      return;
    // The current root goes in as the event's node and the new one as its other node. The root
    // field changes only when the event is processed.
    enqueueStructureChanged(root, node);
  }

  public synchronized void resortNode(DefaultMutableTreeNode node)
  {
    // Without a comparator resorting does nothing.
    if(!sortable)
      return;
    if(null == node)
      return;
    enqueueResort(node);
  }

  public synchronized void insertNodeInto(DefaultMutableTreeNode node,
                                          DefaultMutableTreeNode parent,
                                          int index)
  {
    if((null == node) || (null == parent))
      return;
    enqueueInsert(node, parent, index);
  }

  public synchronized void removeNodeFromParent(DefaultMutableTreeNode node)
  {
    if(null == node)
      return;
    enqueueRemove(node);
  }

  public synchronized void nodeChanged(DefaultMutableTreeNode node)
  {
    if(null == node)
      return;
    enqueueNodeChanged(node);
  }

  /**
   * Constructing the event queues it. In synchronous mode the whole queue is drained now, this
   * event included. Otherwise a drain is scheduled on the event dispatch thread, and that drain
   * may find the queue already emptied by an earlier one.
   */
  private void enqueueInsert(DefaultMutableTreeNode node,
                             DefaultMutableTreeNode parent,
                             int index)
  {
    QueuedEvent event = null;

    // Create a new event
    event = new QueuedEvent(INSERT, node, parent, index);

    // Fire it or schedule it as needed
    if(!immediateMode)
      fireNextEvent();
    else
      EventQueue.invokeLater(event);
  }

  private void enqueueRemove(DefaultMutableTreeNode node)
  {
    QueuedEvent event = null;

    // Create a new event
    event = new QueuedEvent(REMOVE, node, null, 0);

    // Fire it or schedule it as needed
    if(!immediateMode)
      fireNextEvent();
    else
      EventQueue.invokeLater(event);
  }

  private void enqueueValueChanged(DefaultMutableTreeNode node,
                                   DefaultMutableTreeNode data)
  {
    QueuedEvent event = null;

    // Create a new event
    event = new QueuedEvent(VALUE_CHANGED, node, data, 0);

    // Fire it or schedule it as needed
    if(!immediateMode)
      fireNextEvent();
    else
      EventQueue.invokeLater(event);
  }

  private void enqueueNodeChanged(DefaultMutableTreeNode node)
  {
    QueuedEvent event = null;

    // Create a new event
    event = new QueuedEvent(NODE_CHANGED, node, null, 0);

    // Fire it or schedule it as needed
    if(!immediateMode)
      fireNextEvent();
    else
      EventQueue.invokeLater(event);
  }

  private void enqueueResort(DefaultMutableTreeNode node)
  {
    QueuedEvent event = null;

    // Create a new event
    event = new QueuedEvent(RESORT, node, null, 0);

    // Fire it or schedule it as needed
    if(!immediateMode)
      fireNextEvent();
    else
      EventQueue.invokeLater(event);
  }

  private void enqueueStructureChanged(DefaultMutableTreeNode from, DefaultMutableTreeNode to)
  {
    QueuedEvent event = null;

    // Create a new event
    event = new QueuedEvent(STRUCTURE_CHANGED, from, to, 0);

    // Fire it or schedule it as needed
    if(!immediateMode)
      fireNextEvent();
    else
      EventQueue.invokeLater(event);
  }

  /**
   * Linear scan that needs a non-null comparator. Returns 0 for a childless parent, and the child
   * count when node sorts after every child.
   */
  private int findSortedIndex(DefaultMutableTreeNode parent, DefaultMutableTreeNode node)
  {
    int i = 0;

    // Find and return sorted index
    for(i = 0; i < parent.getChildCount(); i++)
    {
      DefaultMutableTreeNode treeNode = null;

      // get reference to child
      treeNode = (DefaultMutableTreeNode)parent.getChildAt(i);

      // compare for sorting
      if(!sortInterface.compareNodes(treeNode, node))
        break;
    }

    // return found index
    return i;
  }

  /**
   * Returns the node's path starting at this model's root.
   */
  private TreeNode[] getPathBelowRoot(DefaultMutableTreeNode node)
  {
    TreeNode[] preElements = node.getPath();
    TreeNode[] postElements = null;

    int index = 0;

    // Strip off root items
    for(index = 0; index < preElements.length; index++)
    {
      // Found node, strip to here
      if(preElements[index] == root)
        break;
    }

    // Root is already the first element
    if(0 == index)
      return preElements;

    // Supplied node wasn't even in our tree
    if(preElements.length == index)
    {
      // A node outside the current root's subtree is reported as a one-element path holding just
      // itself.
      postElements = new TreeNode[1];
      postElements[0] = node;
    }
    // Found offset, copyout data
    else
    {
      // For example, a path A,B,C,D with root B stops at index 1, and the result is B,C,D.
      postElements = new TreeNode[preElements.length - index];
      for(int i = index; i < preElements.length; i++)
        postElements[i - index] = preElements[i];
    }
    return postElements;
  }

  // TreeModel interface implementation

  public Object getRoot()
  {
    return root;
  }

  public Object getChild(Object parent, int index)
  {
    return ((DefaultMutableTreeNode)parent).getChildAt(index);
  }

  public int getChildCount(Object parent)
  {
    return ((DefaultMutableTreeNode)parent).getChildCount();
  }

  public boolean isLeaf(Object node)
  {
    return ((DefaultMutableTreeNode)node).isLeaf();
  }

  /**
   * The node's user object is left as is; listeners are only told, with the wrapped value as the
   * changed child.
   */
  public synchronized void valueForPathChanged(TreePath path, Object newValue)
  {
    DefaultMutableTreeNode data = null;

    // Wrap the new object as a node
    data = new DefaultMutableTreeNode(newValue);

    // Enqueue the change
    enqueueValueChanged((DefaultMutableTreeNode)path.getLastPathComponent(),
                        data);
  }

  public synchronized int getIndexOfChild(Object parent, Object child)
  {
    return ((DefaultMutableTreeNode)parent).getIndex(
           (DefaultMutableTreeNode)child);
  }

  public synchronized void addTreeModelListener(TreeModelListener l)
  {
    treeModelListeners.add(l);
  }

  public synchronized void removeTreeModelListener(TreeModelListener l)
  {
    treeModelListeners.remove(l);
  }

  public synchronized void addTreeResortListener(ResortListener l)
  {
    resortListeners.add(l);
  }

  public synchronized void removeTreeResortListener(ResortListener l)
  {
    resortListeners.remove(l);
  }

  /**
   * Drains every pending event in FIFO order while holding the lock, so listeners run under the
   * model's monitor. The monitor is reentrant, so a listener may call back into the model, and
   * events it adds are drained before this call returns.
   */
  public synchronized void fireNextEvent()
  {
    QueuedEvent event = null;

    // Nothing to do, bail
    while(true)
    {
      if(!(pendingEvents.size() > 0))
        break;

      // Retreive the next event
      event = (QueuedEvent)pendingEvents.get(0);
      // Remove the event at the present index
      pendingEvents.remove(event);

      DefaultMutableTreeNode node = event.node;
      DefaultMutableTreeNode parent = event.otherNode;
      int idx = event.index;
      TreeModelEvent fire = null;
      ResortEvent resort = null;

      // Fire notifications to resort listeners if enabled
      if(event.type == RESORT)
        for(int i = 0; i < resortListeners.size(); i++)
          ((ResortListener)resortListeners.get(i)).beforeResort(node);

      switch(event.type)
      {
      case RESORT:
        // remove child from it's parent
        DefaultMutableTreeNode curParent = (DefaultMutableTreeNode)node.getParent();
        // A detached node is not moved. fire stays null so tree listeners are skipped, but resort
        // listeners still get both callbacks.
        if(null == curParent)
          break;
        idx = curParent.getIndex(node);
        curParent.remove(node);
        // Built with the old index before reinsertion, so listeners see the remove at idx and then
        // the insert at sortedIndex.
        fire = new ResortEvent(this,
                               getPathBelowRoot(curParent),
                               new int[]
                               { idx },
                               new Object[]
                               { node });
        // Find and return sorted index
        int sortedIndex = findSortedIndex(curParent, node);

        // Reinsert at sorted postion
        curParent.insert(node, sortedIndex);
        resort = new ResortEvent(this,
                                 getPathBelowRoot(curParent),
                                 new int[]
                                 { sortedIndex },
                                 new Object[]
                                 { node });
        break;
      case INSERT:
        // Find the node's index in the sorted list
        int newIndex = 0;
        // With a comparator the caller's index is ignored. Otherwise it is clamped: for example, 7
        // with 3 children becomes 3, and -2 becomes 0.
        if(sortable)
          newIndex = findSortedIndex(parent, node);
        // Clamp the passed presumed index to valid range
        else
          newIndex = Math.max(Math.min(idx, parent.getChildCount()), 0);

        // Insert the node at the desired postion
        parent.insert(node, newIndex);
        fire = new TreeModelEvent(this,
                                  getPathBelowRoot(parent),
                                  new int[]
                                  { newIndex },
                                  new Object[]
                                  { node });
        break;
      case REMOVE:
        // remove child from it's parent
        DefaultMutableTreeNode oldParent = (DefaultMutableTreeNode)node.getParent();
        // Removing an already detached node produces no event.
        if(null == oldParent)
          break;
        int oldIndex = oldParent.getIndex(node);
        oldParent.remove(node);
        fire = new TreeModelEvent(this,
                                  getPathBelowRoot(oldParent),
                                  new int[]
                                  { oldIndex },
                                  new Object[]
                                  { node });
        break;
      case NODE_CHANGED:
        fire = new TreeModelEvent(this, getPathBelowRoot(node));
        break;
      case STRUCTURE_CHANGED:
        // The root is replaced before the path is built, so the event carries the new root's
        // path.
        root = parent;
        fire = new TreeModelEvent(this, getPathBelowRoot(parent));
        break;
      case VALUE_CHANGED:
        // Only fire for nodes that have a parent
        DefaultMutableTreeNode nodeParent = (DefaultMutableTreeNode)node.getParent();
        if(null == nodeParent)
          break;
        fire = new TreeModelEvent(this,
                                  getPathBelowRoot(node),
                                  new int[]
                                  { 0 },
                                  new Object[]
                                  { parent });
        break;
      }

      int maxIdx = treeModelListeners.size();
      // Nothing to fire if no event was built
      if(null == fire)
        maxIdx = 0;
      // Fire events as needed
      for(int i = 0; i < maxIdx; i++)
      {
        switch(event.type)
        {
        case VALUE_CHANGED:
        case NODE_CHANGED:
          ((TreeModelListener)treeModelListeners.get(i)).treeNodesChanged(fire);
          break;
        case INSERT:
          ((TreeModelListener)treeModelListeners.get(i)).treeNodesInserted(fire);
          break;
        case REMOVE:
          ((TreeModelListener)treeModelListeners.get(i)).treeNodesRemoved(fire);
          break;
        case STRUCTURE_CHANGED:
          ((TreeModelListener)treeModelListeners.get(i)).treeStructureChanged(fire);
          break;
        case RESORT:
          // notify as a remove/add
          ((TreeModelListener)treeModelListeners.get(i)).treeNodesRemoved(fire);
          ((TreeModelListener)treeModelListeners.get(i)).treeNodesInserted(resort);
          break;
        }
      }
      // Fire notifications to resort listeners if enabled
      if(event.type == RESORT)
        for(int i = 0; i < resortListeners.size(); i++)
          ((ResortListener)resortListeners.get(i)).afterResort(node);
    }
  }



  /**
   * Used only for resorts, so a listener can tell a resort's remove and insert from ordinary ones
   * with instanceof.
   */
  public class ResortEvent extends TreeModelEvent
  {
    public ResortEvent(Object source, Object[] path, int[] cIndices,
                       Object[] children)
    {
      super(source, path, cIndices, children);
    }

  }
  private class QueuedEvent implements Runnable
  {
    public int type = 0;
    public DefaultMutableTreeNode node = null;
    public DefaultMutableTreeNode otherNode = null;
    public int index = 0;

    /**
     * Adding itself to pendingEvents makes construction the enqueue step; callers must not add it
     * again.
     */
    public QueuedEvent(int type, DefaultMutableTreeNode node,
                       DefaultMutableTreeNode data, int index)
    {
      this.type = type;
      this.node = node;
      this.otherNode = data;
      this.index = index;

      // Enqueue the event
      pendingEvents.add(this);
    }

    /**
     * Drains the whole queue, so a scheduled run may find nothing left to do.
     */
    public void run()
    {
      // Fire the event now
      fireNextEvent();
    }
  }

}
