package qnext.external.services.common.gui.tree;

import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import qnext.external.services.common.gui.wizard.ConfigurationPanel;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;

/**
 * Steps forward and back through wizard panels in depth-first preorder. Every node must be a
 * PanelNode, or the casts throw.
 */
public class PanelTreeModel extends DefaultTreeModel implements Destroyable {
	private final ConfigurationPanel firstPanel;
    private final ConfigurationPanel lastPanel;

    public PanelTreeModel(final TreeNode root) {
        super(root);
        // Both ends are fixed here, so nodes added later never change them. The tree must hold a
        // panel node, and its first leaf must have a panel.
        this.firstPanel = this.findFirstPanelNode((PanelNode)this.getRoot()).getPanel();
        this.lastPanel = this.findLastPanelNode((PanelNode)this.getRoot()).getPanel();
    }

    /**
     * Returns <b>first panel</b> of tree model.
     * @return first panel of tree model
     */
    public ConfigurationPanel getFirstPanel() {
        return this.firstPanel;
    }

    /**
     * Returns the node of the page shown first: the first leaf with a panel, or null.
     */
    public PanelNode getDefaultNode() {
        return this.findFirstPanelNode((PanelNode) this.getRoot());
    }

    /**
     * Recursively finds first leaf.
     *
     * @return first leaf if it holds a panel, otherwise null
     */
    private PanelNode findFirstPanelNode(final PanelNode root) {
        if (null == root) {
            return null;
        }
        PanelNode node;
        for(int i = 0; i < this.getChildCount(root); i++) {
            node = (PanelNode)this.getChild(root, i);
            if (true == this.isLeaf(node)) {
                if (null != node.getPanel()) {
                    return node;
                }
                // Only the first leaf reached counts: if it has no panel, the search ends with
                // null instead of trying later leaves.
                return null;
            } else {
                node = this.findFirstPanelNode(node);
                if (null != node) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Finds node by title.
     *
     * @param title - title of node
     */
    public PanelNode findNodeByTitle(final String title) {
        if (null != title) {
            return this.findNodeByTitleIn((PanelNode)this.getRoot(), title);
        }
        return null;
    }

    /**
     * Preorder search in which a parent is checked before its children. The root itself is never
     * compared, and with duplicate titles the earliest node wins.
     */
    private PanelNode findNodeByTitleIn(final PanelNode root, final String title) {
        PanelNode node;
        for(int i = 0; i < this.getChildCount(root); i++) {
            node = (PanelNode)this.getChild(root, i);
            if (title.equals(node.getTitle())) {
                return node;
            } else {
                if (false == this.isLeaf(node)) {
                    final PanelNode find = this.findNodeByTitleIn(node, title);
                    if (null != find) {
                        return find;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns last panel of tree.
     * @return last <b>panel</b> of tree model
     */
    public ConfigurationPanel getLastPanel() {
        return this.lastPanel;
    }

    /**
     * Walks back from the last leaf to the last node holding a panel.
     *
     * @return last node with a panel or null if there is none
     */
    private PanelNode findLastPanelNode(final PanelNode root) {
        // If no node holds a panel, the backward walk passes the root and throws, which gives
        // null.
        PanelNode node = (PanelNode)root.getLastLeaf();
        try {
            while(null == node.getPanel()) {
                node = (PanelNode)node.getPreviousNode();
            }
            return node;
        } catch (final Exception any) {
            return null;
        }
    }

    /**
     * Returns instance of next(from current panel) panel in model.
     * @param name - name of current panel.
     * @return instance of next panel or <i>null</i> if it has not been found.<b>
     *         NOTE: </b> if param set to null method returns first panel since
     *         when our panel is not yet selected.
     */
    public ConfigurationPanel getNextPanel(final String name) {
        if (null == name) {
            // If current(our) panel is null it returns first panel.
            return this.firstPanel;
        }
        // If currentPanel is last one then return null.
        if (this.lastPanel.getName().equals(name)) {
            return null;
        }
        // An unknown name gives a null node. The walk then throws and the method returns null.
        final PanelNode root = this.findNodeByTitle(name);
        ConfigurationPanel panel;
        PanelNode node = root;
        try {
            do {
                // Nodes without a panel, such as headings, are skipped until the next node with a
                // panel.
                panel = ((PanelNode)node.getNextNode()).getPanel();
                node = (PanelNode)node.getNextNode();
            } while (null == panel);
            return panel;
        } catch (final Exception eany) {
            return null;
        }
    }

    /**
     * Returns instance of previous(from current panel) panel in model.
     * @param name - current panel
     * @return instance of previous(from current panel) panel in model.
     *         or <i>null</i> if it has not been found.<b>
     *         NOTE: </b> if param set to null method returns last panel since
     *         when our panel is not yet selected.
     */
    public ConfigurationPanel getPreviousPanel(final String name) {
        if (null == name) {
            // If current(our) panel is null it returns last panel.
            return this.lastPanel;
        }
        // If currentPanel is first one then return null.
        if (this.firstPanel.getName().equals(name)) {
            return null;
        }
        ConfigurationPanel panel;
        PanelNode node = this.findNodeByTitle(name);
        try {
            do {
                // Mirror of getNextPanel: nodes without a panel are skipped backward until a panel
                // is found.
                panel = ((PanelNode)node.getPreviousNode()).getPanel();
                node = (PanelNode)node.getPreviousNode();
            } while (null == panel);
            return panel;
        } catch (final Exception eany) {
            return null;
        }
    }
    
    /**
     * 0 until destroy first runs, then 1; later calls return at once.
     */
    private int destroyState = 0;

    @Override
    public void destroy() {
        if (0 == this.destroyState) {
            synchronized (this) {
                if (0 == this.destroyState) {
                    this.destroyState = 1;
                } else {
                    return;
                }
            }
        } else if (1 == this.destroyState) {
            return;
        }
        
        // All panels are gathered in forward order and then disposed together. This relies on
        // getNextPanel returning null after the last panel.
        ConfigurationPanel panel = this.getFirstPanel();
        String name;
        final Vector vector = new Vector();
        
        while (null != panel) {
            name = panel.getName();
            vector.add(panel);

            panel = this.getNextPanel(name);
        }
        
        Disposer.disposeAll(vector.toArray());
    }
}
