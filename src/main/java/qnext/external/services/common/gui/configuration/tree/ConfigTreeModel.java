/*
 * Swing tree model over ConfigTreeNode objects that also gives wizard-style linear navigation. The
 * first and last panels are found once, at construction. Next and previous panels are found by
 * walking the nodes in preorder with getNextNode and getPreviousNode, skipping nodes without a
 * panel, which are separators. dispose reuses that forward walk to collect every panel and
 * disposes them together, at most once.
 */
package qnext.external.services.common.gui.configuration.tree;

import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import qnext.external.services.common.gui.configuration.ConfigurationPanel;
import qnext.external.services.ui.Disposable;
import qnext.external.services.ui.MemoryUtils;

public class ConfigTreeModel extends DefaultTreeModel implements Disposable {
    private final ConfigurationPanel lastPanel;    
    private final ConfigurationPanel firstPanel;    
    private int loaded = 0;

    /**
     * The root must be a ConfigTreeNode, and both searches must find a panel node. Otherwise the
     * getPanel calls here throw.
     */
    public ConfigTreeModel(TreeNode node) {
        super(node);
        this.firstPanel = this.findFirstPanelNode((ConfigTreeNode) getRoot()).getPanel();
        this.lastPanel = this.findLastPanelNode((ConfigTreeNode) getRoot()).getPanel();
    }
    
    public ConfigurationPanel getFirstPanel() {
        return firstPanel;
    }
    
    /**
     * Depth-first search that stops at the first leaf reached. If that leaf has no panel the
     * result is null, even when later leaves have panels. So the first leaf in the tree must carry
     * a panel.
     */
    private ConfigTreeNode findFirstPanelNode(ConfigTreeNode root) {

        if (null == root) {
            return null;
        }
           
        for (int i = 0; i < this.getChildCount(root); i++) {
            ConfigTreeNode child = (ConfigTreeNode) this.getChild(root, i);
            
            if (true == this.isLeaf(child)) {
                if (null != child.getPanel()) {
                    return child;
                } else {
                    return null;
                }
            }
            
            // separator
            ConfigTreeNode found = this.findFirstPanelNode(child);
            if (null != found) {
                return found;
            }
        }
        
        return null;
    }
    
    public ConfigTreeNode findNodeByName(String name) {
        if (null == name) {
            return null;
        } else {
            return this.searchNode((ConfigTreeNode) getRoot(), name);
        }
    }
    
    /**
     * Preorder search that returns the first node whose name matches. The root itself is never
     * compared, and with duplicate names the earlier node wins.
     */
    private ConfigTreeNode searchNode(ConfigTreeNode root, String name) {
        for (int i = 0; i < this.getChildCount(root); i++) {
            ConfigTreeNode child = (ConfigTreeNode) this.getChild(root, i);
            
            if (name.equals(child.getName())) {
                return child;
            }

            // separator
            if (false == this.isLeaf(child)) {
                ConfigTreeNode found = this.searchNode(child, name);
                if (null != found) {
                    return found;
                }
            }
        }
        
        return null;
    }
        
    public ConfigurationPanel getLastPanel() {
        return this.lastPanel;
    }
    
    /**
     * Steps backwards in preorder from the last leaf until a node has a panel. Stepping past the
     * root yields null, and the resulting exception is turned into a null result.
     */
    private ConfigTreeNode findLastPanelNode(ConfigTreeNode root) {        
        ConfigTreeNode leaf = (ConfigTreeNode) root.getLastLeaf();
        
        try {
            while (null == leaf.getPanel()) {
                leaf = (ConfigTreeNode) leaf.getPreviousNode();
            }        
            return leaf;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Example: preorder [secA, p1, p2, secB, p3]. getNextPanel("p2") skips secB and returns p3. An
     * unknown name leaves node null, and the caught exception returns null, as does running off
     * the end.
     */
    public ConfigurationPanel getNextPanel(String name) {
        if (null == name) {
            return this.firstPanel;
        } else {            
            if (this.lastPanel.getName().equals(name)) {
                return null;            
            }
        }
        
        ConfigTreeNode node = this.findNodeByName(name);
        
        try {
            do {
                ConfigurationPanel next = ((ConfigTreeNode)node.getNextNode()).getPanel();

                node = (ConfigTreeNode) node.getNextNode();
                
                if (null != next) {
                    return next;
                }
            } while (true);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Mirror of getNextPanel. Walking backwards past the root raises an exception that is caught
     * as null, and an unknown name does the same.
     */
    public ConfigurationPanel getPreviousPanel(String name) {
        if (null == name) {
            return this.lastPanel;
        } else {            
            if (this.firstPanel.getName().equals(name)) {
                return null;            
            }
        }
                
        ConfigTreeNode node = this.findNodeByName(name);
        
        try {
            do {            
                ConfigurationPanel previous = ((ConfigTreeNode)node.getPreviousNode()).getPanel();                

                node = (ConfigTreeNode) node.getPreviousNode();

                if (null != previous) {
                    return previous;
                }
            } while (true);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * loaded 0 means not yet disposed. The second check inside the lock lets only one caller move
     * it to 1, and every later call returns at once.
     */
    public void dispose() {
        if (loaded == 0) {
            synchronized (this) {
                if (loaded == 0) {
                    loaded = 1;
                } else {
                    return;
                }
            }
        } else if (loaded == 1) {
            return;
        }
        ConfigurationPanel panel = this.getFirstPanel();
        Vector v = new Vector();
        String name;
        // The walk ends only because getNextPanel returns null after the last panel. It relies on
        // unique panel names, since a repeated name sends findNodeByName back to the earlier node.
        while (null != panel) {
            name = panel.getName();
            v.add(panel);
            panel = this.getNextPanel(name);
        }
        MemoryUtils.disposeAll(v.toArray());
    }
}
