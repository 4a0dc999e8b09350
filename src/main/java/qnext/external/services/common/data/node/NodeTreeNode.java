/*
 * Adapts a DataNode to Swing's TreeNode so a tree model can show a node tree, building new wrapper
 * objects for parents and children on each call instead of keeping a tree of wrappers. Children
 * are looked up in the NodeManager when the wrapper is marked cached, and otherwise attached to
 * the node set and built from their type through NodeFactory. Two wrappers are equal when they
 * wrap equal nodes, so the fresh wrappers still match in tree models. The created flag records
 * whether the wrapped node was built by this class.
 */
package qnext.external.services.common.data.node;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import qnext.external.services.common.cache.NodeStore;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.nodeviewer.NodeViewer.LocalNodeSetCache;
import qnext.external.services.common.data.exception.NodeLoadException;
import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * 
 * A Class that represents a {@link DataNode} in a {@link NodeStore}
 * for use a {@link TreeNode} in a tree model.
 *
 */
public class NodeTreeNode implements TreeNode
{
   private DataNode node;
   private NodeManager manager;
   private NodeStore owner;
   private boolean created;
   private boolean cached;
   
   public NodeTreeNode(NodeManager nodeSet,
                       NodeStore owner,
                       DataNode node,
                       boolean cached,
                       boolean created)
   {
      this.node = node;
      this.manager = nodeSet;
      this.owner = owner;
      this.cached = cached;
      this.created = created;
   }
   
   public void setCached(boolean cached)
   {
      this.cached = cached;
   }
   
   public boolean isCreated()
   {
      return this.created; 
   }
   
   public DataNode getNode()
   {
      return this.node;
   }
   
   /**
    * A leaf node has no children, so zero is returned for it.
    */
   public int getChildCount()
   {
      if(true == this.isLeaf())
         return 0;
      // Reaching here means the node is a NodeContainer, so the cast cannot fail.
      return ((NodeContainer)this.node).getChildren().size();
   }
   
   public boolean getAllowsChildren()
   {
      return false == this.isLeaf();
   }
   
   public boolean isLeaf()
   {
      if(false == this.node instanceof NodeContainer)
         return true;
      else
         return false;            
   }
   
   @SuppressWarnings("rawtypes")
   public Enumeration children()
   {
      return null;
   }
   
   public TreeNode getParent()
   {
      // The root has no parent, so stopping here keeps getParent from being called on it.
      if(this.node.getDuid().equals(RootNode.rootDuid))
      {
         return null;
      }
      DataNode parentNode = null;
      try
      {
         parentNode = this.node.getParent();
      }
      catch (NodeLoadException e)
      {
         DebugLog.log(e, DebugLog.LogLevel.ERROR);
         return null;
      }

      // The parent wrapper inherits this wrapper's cached flag and is marked not created, since
      // its node came from the node itself.
      NodeTreeNode nodeTreeNode = new NodeTreeNode(this.manager, 
                                                   this.owner, 
                                                   parentNode,
                                                   this.cached,
                                                   false);
      
      return nodeTreeNode;
   }
   
   public TreeNode getChildAt(int index)
   {
      NodeContainer parent  = (NodeContainer)this.node;
      Duid childDuid = parent.getChildren().getNode(index);
      Tuid typeTdp = parent.getChildren().getTypeAt(index);
      DataNode childNode = null;
      // Only cached wrappers consult the manager; uncached ones always build a fresh child.
      if(true == this.cached)
      {
         childNode = this.manager.findNode(childDuid);      
      }
      if(null == childNode)
      {
         // The child is attached under its parent in the node set before the node object is built,
         // with NOT_NODE as its type and no parent Duid.
         this.manager.getNodeSet().attachNode(childDuid, parent);
         childNode = 
            NodeFactory.createFromTuid(typeTdp, 
                                new NodeContext(childDuid,
                                                NodeType.NOT_NODE,
                                                null,
                                                this.manager));
         // If isValuesOnly
         if(true == childNode.isValuesOnly())
         {
            ((LocalNodeSetCache)this.manager).putNode(childNode);
            // Values-only children are stored in the manager, which must then be a
            // LocalNodeSetCache, and the wrapper is marked uncached so their own children are
            // rebuilt.
            return new NodeTreeNode(this.manager, this.owner, childNode, false, true);
         }
         else
         {
            return new NodeTreeNode(this.manager, this.owner, childNode, true, true);
         }
      }
      
      // A child found in the manager is marked cached but not created.
      return new NodeTreeNode(this.manager, this.owner, childNode, true, false);
   }
   
   /* (non-Javadoc)
    * @see javax.swing.tree.TreeNode#getIndex(javax.swing.tree.TreeNode)
    */
   public int getIndex(TreeNode childNode)
   {
      NodeTreeNode childTreeNode = (NodeTreeNode)childNode;
      Duid childDuid = childTreeNode.node.getDuid();
      // The position is looked up by the child's Duid, so two wrappers of one node give the same
      // index.
      int index = ((NodeContainer)this.node).getChildren().indexOf(childDuid);
      
      return index;
   }
   
   public boolean equals(Object object)
   {
      NodeTreeNode treeNode = (NodeTreeNode)object;
      return this.node.equals(treeNode.node);
   }
   
   public int hashCode()
   {
      // Matches equals, which also uses only the wrapped node.
      return this.node.hashCode();
   }
   
   public static void setOwner(NodeManager nodeManager, NodeStore owner)
   {
      // Lets code in this package set the owner of a manager after it is built, bypassing the
      // constructor that takes one.
      nodeManager.owner = owner;
   }
}
