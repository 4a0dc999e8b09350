/*
 * Controls the navigation tree, the content panel and the status label, which arrive through
 * setTree, setPanel and setStatusLabel. ConfigDialog's requests are routed to them from here.
 * initialize must follow those setters: it creates the StatusControl only when a label is set and
 * configures the tree only when a tree is set. Without a label, every status call does nothing.
 * Panel screens are swapped in and out of the content panel through the skin's template utility.
 */
package qnext.external.services.common.gui.configuration.tree;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.StatusControl;

import java.awt.Color;
import java.awt.Cursor;
import java.util.Enumeration;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreeController {
    private StatusControl statusControl;
    private InstanceTree tree;
    protected InstancePanel panel;
    protected InstanceLabel statusLabel;    
    protected SkinDialog dialog;
        
    protected TreeController(SkinDialog dialog) {
        this.dialog = dialog;
    }
    
    /**
     * Clears the persistent status, then posts a timed message under identity 2, the identity
     * initialize registers as "error".
     */
    protected void showTimedStatus(String desc) {
        if (statusControl != null) {
            statusControl.setStatus("");
            statusControl.setTimedStatus(2, desc);
        }  
    }
    
    protected void showStatus(String desc) {
        if (statusControl != null) {
            statusControl.setStatus(desc);
        }  
    }
    
    public void setTree(InstanceTree tree) {
        this.tree=tree;        
    }
    
    /**
     * Single selection keeps getLastSelectedPathComponent unambiguous. With the root hidden and
     * handles shown, top-level sections look like roots.
     */
    private void configureTree() {
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            
        TreeCellRenderer renderer = new TreeCellRenderer(BorderFactory.createLineBorder(dialog.getSkin().getFocusColor()));        
        tree.setCellRenderer(renderer);
        tree.setRootVisible(false);
        tree.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        tree.setShowsRootHandles(true);
    }
    
    private  void setAllExpanded(boolean expanded) {
        TreeNode root = (TreeNode) tree.getModel().getRoot();

        setExpandedRecursive(new TreePath(root), expanded);
    }

    /**
     * Children are handled before their parent, so the whole subtree is set before this path
     * itself is expanded or collapsed.
     */
    private void setExpandedRecursive(TreePath parent, boolean expanded) {    
        TreeNode node = (TreeNode) parent.getLastPathComponent();    
        if (node.getChildCount() >= 0) {
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                setExpandedRecursive(path, expanded);
            }
        }

        if (expanded) {            
            tree.expandPath(parent);
        } else {
            tree.collapsePath(parent);
        }
    }    
    
    public void setPanel(InstancePanel panel) {
        this.panel=panel;
    }
    
    public void setStatusLabel(InstanceLabel statusLabel) {
        this.statusLabel=statusLabel;
    }        
    
    public void initialize() {        
        if (null != statusLabel) {
            statusControl = new StatusControl(statusLabel);
            // The skin colour is read by key, with dark red RGB 0x80,0,0 as the fallback.
            Color errorColor = this.dialog.getSkin().resolveColor("Wizard.Status.Error.Color",new Color(0x80,0x0,0x0));
            statusControl.registerIdentity(2,"error", errorColor);
        }
        if (null != tree) {
            this.configureTree();            
        }
    }        
    
    /**
     * The argument is ignored. Whatever template sits in the content panel is removed.
     */
    protected void removeChildTemplate(String errorMsg) {
        this.dialog.getSkin().utility.removeChildTemplate(this.dialog,this.panel,false);         
    }            
    
    protected void addChildTemplate(String screen,ApplicationCallback callback)
    {
        this.dialog.getSkin().utility.addChildTemplate(this.dialog,callback,screen,this.panel,1);
    }    
    
    /**
     * The tree must be set: setAllExpanded reads the tree's model even when the null check above
     * skipped setModel.
     */
    protected void setTreeModel(ConfigTreeModel configTree) {        
        if (null != tree) {
            tree.setModel(configTree);
            tree.repaint();
        }
        
        this.setAllExpanded(true);                
    }  
    
    protected void addSelectionListener(EventListener listener) {
        if (null != tree) {
            tree.addTreeSelectionListener((TreeSelectionListener) listener);
        }
    }
    
    /**
     * A leaf gives its own name. A separator gives its first child's name, so clicking a section
     * heading opens its first entry. Returns null when nothing is selected.
     */
    protected String getSelectedNodeName() {
        String name = null;
        
        if (tree != null) {
            ConfigTreeNode selectedNode = (ConfigTreeNode) tree.getLastSelectedPathComponent();
            if (null != selectedNode) {
                if (selectedNode.isLeaf()) {
                    name = selectedNode.getName();            
                } else {
                    // separator
                    if (selectedNode.getChildCount() > 0) {
                        selectedNode = (ConfigTreeNode) selectedNode.getChildAt(0);
                        name = selectedNode.getName();
                    }                
                }
            }
        }
        
        return name;
    }
    
    /**
     * nodeName must exist in the model, since the path is built from the found node without a null
     * check.
     */
    protected void selectNode(String nodeName) {
        ConfigTreeModel model = (ConfigTreeModel)this.tree.getModel();
        TreePath selectedNode = new TreePath(model.findNodeByName(nodeName).getPath());
        
        // select the root first so that the listener is notified even if the path is unchanged
        this.tree.setSelectionPath(new TreePath(model.getRoot()));
        this.tree.setSelectionPath(selectedNode);
    }
    
    /**
     * If the tree sits in an InstanceScrollPane (its grandparent, through the viewport), that pane
     * is sized. Otherwise the tree is sized. The width is passed as a decimal string, e.g. 180
     * becomes "180".
     */
    protected void setTreeWidth(int width) {        
        try {
            if (tree.getParent().getParent() instanceof InstanceScrollPane) {
                ((InstanceScrollPane) tree.getParent().getParent()).getComponentBounds().setWidth(""+width);                    
            } else {
                tree.getComponentBounds().setWidth(""+width);
            }                            
        } catch (NullPointerException npe) {            
            // A missing parent or grandparent lands here, and the width goes to the tree itself.
            tree.getComponentBounds().setWidth(""+width);
        } catch (Exception e) {
            // ignore
        }
    }
        
    /**
     * Must receive the same instance passed to addSelectionListener, or nothing is removed.
     */
    protected void removeSelectionListener(EventListener listener) {
        if (null != tree) {
            tree.removeTreeSelectionListener((TreeSelectionListener) listener);
        }
    }
}
