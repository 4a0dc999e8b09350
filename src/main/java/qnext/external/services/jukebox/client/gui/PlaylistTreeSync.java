/*
 * Mirrors a ListView's item list as the direct children of a JTree root, turning each accepted
 * BindingInfo into a JukeboxNode and making inserts, removes and replaces through the
 * DefaultTreeModel so the tree is notified. Only category and search-results bindings pass the
 * filter. Inserting the Search Results node pushes its category path into the GUI, and refresh
 * asks the GUI's model to clear its search state and the GUI to locate the category.
 */
package qnext.external.services.jukebox.client.gui;

import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import qnext.external.services.common.data.presenter.BindingInfo;
import qnext.external.services.common.data.treemodel.SearchResultsNode;
import qnext.external.services.common.gui.ListView;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.gui.actions.MainPanel;
import qnext.external.services.jukebox.common.media.Category;

public class PlaylistTreeSync extends ListView
{
	private JukeboxNode root;
	private DefaultTreeModel treeModel;
	private JTree tree;
	private MainPanel owner;
	private KJBClientGui gui;
	
	/**
	 * Sentinel for lastIndex before removeLastNode has run.
	 */
	private static final int NO_INDEX = -32000;
	private int lastIndex = NO_INDEX;

    // --- Construction -------------------------------------------------------

    public PlaylistTreeSync(
            KJBClientGui gui,
            JukeboxNode root,
            JTree tree,
            MainPanel owner )
    {
        this.gui = gui;
        this.root = root;
		this.tree = tree;
		treeModel = (DefaultTreeModel)tree.getModel();			
        this.owner = owner;
    }

	@Override
	public void filter(Object node, int index) 
	{
        BindingInfo bin = (BindingInfo)node;	
        // Bindings whose tuid is neither Category.TUID nor SearchResultsNode.tuid are dropped
        // before the base class sees them, so they never become tree nodes.
        if ( (Category.TUID     == bin.getPair().getTuid() ||
              SearchResultsNode.tuid == bin.getPair().getTuid()) != true) 
                 return;

        super.filter(node, index);
	}
  
    @Override
    protected void clearItems() {
		// Depth-first visits every descendant, so tasks on nested nodes are cancelled too before
		// the children are removed; the root itself is skipped.
		Enumeration enum1 = root.depthFirstEnumeration();
		while (true == enum1.hasMoreElements())
		{
			JukeboxNode node = (JukeboxNode)enum1.nextElement();
			
			if (root == node) continue;
			node.cancelTask();			
		}		
		
		root.removeAllChildren();
		// reload tells the tree that the whole structure under root changed.
		treeModel.reload(root);
    }
    
    @Override
    protected void insertItem(Object node, int index) {	
		BindingInfo bin = (BindingInfo)node;	
		JukeboxNode child = new JukeboxNode(bin, owner);
		treeModel.insertNodeInto(child, root, index); 
		// Matched by the node's exact display text "Search Results".
		if(child.toString().equals("Search Results")) {
			TreeNode[] tnodes = treeModel.getPathToRoot(child);
			TreePath treePath = new TreePath(tnodes);
			List categories = gui.toCategoryList(treePath);
			gui.setCategories(categories);
		}
    }
    	
    @Override
    protected void removeItem(int index) {
        // The skip compares against -lastIndex - 1: with lastIndex 4 from removeLastNode, only a
        // call with index -5 returns early; otherwise the child is removed and the tree is told
        // the root's structure changed.
        if ( NO_INDEX != lastIndex && index == ( -lastIndex - 1 ) ) return;
        root.remove(index);
    	treeModel.nodeStructureChanged(root);
    }
    	
    @Override
    protected void replaceItem(Object node, int index) {
		BindingInfo bin = (BindingInfo)node;	
		JukeboxNode jbnode = (JukeboxNode)root.getChildAt(index);
		// Done as a remove then an insert through the model, so the tree gets both events and the
		// new node takes the old position.
		treeModel.removeNodeFromParent(jbnode);
		JukeboxNode child = new JukeboxNode(bin, owner);
		treeModel.insertNodeInto(child, root, index); 
    }

    @Override
    protected void refresh() 
    {
		// Exceptions are logged here and not passed to the caller.
		try {
        	gui.getJukeboxModel().clearSearchState();
            gui.locateCategory();						
        } catch(Exception ex) {
        	DebugLog.logThrowable(ex);
        }
	}

	public void removeLastNode() 
	{
		// Needs at least one child: with none, lastIndex is -1 and getChildAt throws.
		lastIndex = root.getChildCount() - 1;
		JukeboxNode jbnode = (JukeboxNode)root.getChildAt(lastIndex);
		treeModel.removeNodeFromParent(jbnode);
		// Removing from the inherited items list at the same index drops the same position from
		// the list and from the tree.
		items.remove(lastIndex);
	}}
