package qnext.external.services.common.gui.tree2;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.ErrorLevel;
import qnext.external.services.lib.core.Binder;
import qnext.external.services.lib.external.util.xml.AttributeReader;

/**
 * <p>Tree explorer implementation for viewing and exporting XML 
 * documents.  Use it to create a component which populates itself
 * with the DOM tree when a root node is provided.  When a skin
 * instance is set, skinned components are used.</p>
 * 
 * <p>The explorer populates itself with the <code>Element</code> object 
 * passed by calling {@link #setDocument(Element)}.</p>
 */
public class TreeExplorer {

  // ==================================================================
  // Members
  // ==================================================================

  /**
   * DOM element used as a root for the tree model.
   */
  private Element document = null;

  /**
   * Skin instance to use for component configuration.
   */
  private static Skin skin = null;

  /**
   * Dialog which this component creates if the container is not
   * passed.
   */
  private JDialog dialog;

  /**
   * Default size used to create the dialog.
   */
  private static final Dimension DEFAULT_SIZE = new Dimension(350, 400);

  /**
   * The main part of the component: the tree.
   */
  private JTree tree;

  /**
   * Scroll pane which contains the tree component. 
   */
  private JScrollPane scrollPane;

  /**
   * Container to which the components are added.
   */
  private Container container;

  /**
   * The optional binder listener which is notified about changed nodes.
   */
  private Binder listener;

  /**
   * Flag which indicates whether the tree components are editable.
   * Default behavior is off.
   */
  private boolean editable = false;

  // ==================================================================
  // C'tor TreeExplorer implementations
  // ==================================================================

  /**
   * C'tor which allows component creation without a new dialog creation.
   * 
   * @param skin the skin instance to use
   * @param container the container to add components to
   */
  public TreeExplorer(Skin skin, Container container) {
    // The container must be set before buildUi, which adds the label and scroll pane to it; a null
    // container fails there. The skin is static, so this call also changes the skin for explorers
    // built later.
    this.container = container;
    setSkin(skin);
    buildUi();
  }

  /**
   * C'tor which allows custom title for the frame created.
   * 
   * @param skin the skin instance to use
   * @param title the title to use for the dialog
   */
  public TreeExplorer(Skin skin, String title) {
    setSkin(skin);
    // The dialog supplies the container, so it has to exist before buildUi runs.
    createDialog(title);
    buildUi();
  }

  /**
   * Empty constructor which creates an unskinned explorer dialog.
   */
  public TreeExplorer() {
    // A null skin yields a plain JDialog of the default 350 by 400 size, and also clears any skin
    // set earlier, since the skin is static.
    this(null, "Sample tree explorer");
  }

  // ==================================================================
  // Helper methods
  // ==================================================================

  /**
   * Creates the dialog for the explorer and takes its content container.
   * Does nothing if the container is already set.
   * 
   * @param title the title to use for the dialog 
   */
  private void createDialog(String title) {
    if (null != container) {
      DebugLog.log("Container is created already!", ErrorLevel.WARN, true);
      return;
    }
    // Create dialog.
    if (null != skin) {
      try {
        // If the skinned frame cannot be created the exception is logged and the plain dialog
        // below is used.
        dialog = skin.utility.createTemplateSkinFrame("Default.Title", title, 
            false, DEFAULT_SIZE, (JFrame) null);
      } catch (Exception e) {
        DebugLog.logThrowableAt(e, ErrorLevel.WARN);
      }
    }

    // Fall back to a plain dialog.
    if (null == dialog) {
      dialog = new JDialog();
      dialog.setTitle(title);
      dialog.setSize(DEFAULT_SIZE);
    }

    // Init container.
    if (dialog instanceof SkinDialog) {
      // Skinned dialogs take their content in the skin content container, not in the Swing content
      // pane.
      container = ((SkinDialog) dialog).getSkinContentPane().getContentContainer();
    } else {
      container = dialog.getContentPane();
    }
  }

  /**
   * <p>Builds the tree.  With a skin set, skinned template components
   * are used; otherwise plain Swing components are created.</p>
   */
  private final void buildUi() {
    if (null != skin) {
      InstanceScrollPane iScrollPane = (InstanceScrollPane) skin.utility.createTemplateTree(true);
      // The label takes the top 18 pixels and the pane starts at 20 with the parent height minus
      // 20, e.g. a 400-pixel parent gives a 380-pixel pane.
      setBounds(iScrollPane, "0", "20", "Parent.Width", "Parent.Height - 20");

      // Get handle to saved tree component.
      InstanceTree iTeee = (InstanceTree) iScrollPane.getViewport().getComponent(0);
      iTeee.getFrameComponent().setTag("TreeDS");

      // Create info label.
      InstanceLabel iLabel = skin.utility.createTemplateLabel();
      setBounds(iLabel, "0", "0", "Parent.Width", "18");
      iLabel.setText("'+' - Expand; '-' - Collapse; Ctrl+S - Export XML");

      scrollPane = iScrollPane;
      tree = iTeee;
      container.add(iLabel);
      container.add(iScrollPane);
    } else {
      // Use a regular tree and scroll pane.
      tree = new JTree();
      scrollPane = new JScrollPane();
      scrollPane.getViewport().add(tree);

      JLabel jLabel = new JLabel();
      jLabel.setText("'+' - Expand; '-' - Collapse; Ctrl+S - Export XML");

      // Calculate the pane width an position.
      Rectangle dialogBounds = container.getBounds();
      // Sizes come from the container at build time, e.g. 350 by 400 gives a 350 by 20 label and a
      // 350 by 380 pane at y 20. A BorderLayout replaces these bounds when it lays out.
      jLabel.setBounds(0, 0, dialogBounds.width, 20);
      scrollPane.setBounds(0, 20, dialogBounds.width, dialogBounds.height - 20);

      // Take care of the dialog content manager.
      if (container.getLayout() instanceof BorderLayout) {
        container.add(jLabel, BorderLayout.NORTH);
        container.add(scrollPane, BorderLayout.CENTER);
      } else {
        container.add(jLabel);
        container.add(scrollPane);
      }
    }

    // Configure tree.
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // editable is read once here; calling setEditable later reaches the tree only through the next
    // selection event and the next setDocument.
    tree.setEditable(editable);
    tree.addTreeSelectionListener(new SelectionListener());

    // Set the custom renderer.
    tree.setCellRenderer(new NodeCellRenderer(tree.getCellRenderer()));

    // Add the listener for expanding, collapsing and exporting.
    tree.addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        switch (keyCode) {

        // Main keyboard and numeric keypad keys do the same.
        case KeyEvent.VK_MINUS:
        case KeyEvent.VK_SUBTRACT:
          collapseSelected();
          break;

        case KeyEvent.VK_PLUS:
        case KeyEvent.VK_ADD:
          expandSelection();
          break;

        case KeyEvent.VK_S:
          if (e.isControlDown()) {
            exportXml();
          }
          break;

        default:
          break;
        }
      }

    });

    // Take care of visual refresh.
    if (dialog instanceof SkinDialog) {
      final SkinWindow contentPane = ((SkinDialog) dialog).getSkinContentPane();
      // Swing components are to be changed only on the event dispatch thread, so other threads
      // post the resize with invokeLater.
      if (SwingUtilities.isEventDispatchThread()) {
        contentPane.resizeComponents();
      } else {
        SwingUtilities.invokeLater(new Runnable() {

          public void run() {
            contentPane.resizeComponents();
          }

        });
      }
    } else {
      container.invalidate();
      container.repaint();
    }
  }

  // ==================================================================
  // Public properties
  // ==================================================================

  /**
   * Sets the visible property for the dialog.  If the dialog is not built
   * then the container is made visible.<br>
   * See {@link java.awt.Component#setVisible(boolean)}.
   * 
   * @param visible if set the dialog or container is made visible
   */
  public void setVisible(boolean visible) {
    // An explorer built with a container has no dialog, so visibility is applied to that
    // container.
    if (null != dialog) {
      dialog.setVisible(visible);
    } else {
      container.setVisible(visible);
    }
  }

  /**
   * Sets the document to use for the tree model.  The DOM element
   * is passed through the AttributeReader which produces the tree
   * model used directly in the tree.
   * 
   * @param document the document to use as a model
   * @see AttributeReader
   */
  public void setDocument(Element document) {
    // The element is kept for export even if building the model fails below.
    this.document = document;

    try {

      // Store current tree path.
      TreePath previousSelection = tree.getSelectionPath();

      // Create the new model and make it
      // visible on the tree component.
      DefaultMutableTreeNode rootNode = AttributeReader.buildTree(document, editable);
      DefaultTreeModel model = new DefaultTreeModel(rootNode);

      // Assign a listener and update model.
      model.addTreeModelListener(new ModelChangeListener(listener));
      tree.setModel(model);

      // Restore the expanded path.
      if (null != previousSelection) {

        // Inspect the user objects path and convert it to
        // tree path.
        Object[] userObjectPath 
        = ((DefaultMutableTreeNode) previousSelection.getLastPathComponent()).getUserObjectPath();

        // The vector to hold the actual tree model chain.
        Vector finalNodePath = new Vector(userObjectPath.length);

        // Traverse from root to leaf.
        DefaultMutableTreeNode node = rootNode;
        // Walks down while the user objects match and stops at the first missing child, keeping
        // the deepest matching chain. E.g. an old path root/a/b where b is gone expands root/a. A
        // null user object throws and is logged below.
        for (int cursor = 0; null != node && false != userObjectPath[cursor].equals(node.getUserObject());) {

          finalNodePath.add(node);

          // Increment cursor and check size.
          if (++cursor >= userObjectPath.length) {
            break;
          }

          // Find node with the user object.
          node = findChild(node, userObjectPath[cursor]);
        }

        // Expand the path if one was found.
        if (finalNodePath.size() > 0) {
          // The restored path is expanded but not selected, so expandSelection below starts from
          // the root.
          TreePath selectionPath = new TreePath(finalNodePath.toArray());

          tree.expandPath(selectionPath);
        }
      }

    } catch (Throwable t) {
      // Any failure, including in AttributeReader, is only logged; expansion still runs on the
      // tree's current model.
      DebugLog.logThrowableAt(t, ErrorLevel.WARN);
    }

    expandSelection();
  }

  /**
   * <p>Sets the listener passed to the model change listener of
   * the next document.</p>
   * 
   * @param listener the listener for the model update
   */
  public void setListener(Binder listener) {
    this.listener = listener;
  }

  /**
   * Sets the skin member.
   * 
   * @param skin the skin instance to set
   */
  public static final void setSkin(Skin skin) {
    TreeExplorer.skin = skin;
  }

  // ==================================================================
  // Helper methods
  // ==================================================================

  /**
   * @return <code>true</code> if the tree component is a skinned
   *         instance tree
   */
  public final boolean isInstanceTree() {
    return (tree instanceof InstanceTree);
  }

  /**
   * <p>Expands all nodes under the selected node, or under the root
   * when nothing is selected.
   * See {@link #expandRows(JTree, TreeModel, Object, int, int)}.</p>
   */
  private final void expandSelection() {
    // Get tree model object and path elements.
    TreeModel model = tree.getModel();
    Object prefixPath = model.getRoot();
    TreePath selectionPath = tree.getSelectionPath();
    int[] selectionRows = tree.getSelectionRows();

    int pathRowValue = 0;

    // Start from the selection if any and from root otherwise.
    if (null != selectionPath 
        && null != selectionRows 
        && selectionRows.length > 0) {

      prefixPath = selectionPath.getLastPathComponent();

      // Selection mode is single, so only the first row is used.
      pathRowValue = selectionRows[0];
    }

    // Integer.MAX_VALUE means the depth limit is never reached in practice.
    expandRows(tree, model, prefixPath, pathRowValue, Integer.MAX_VALUE);
  }

  private void collapseSelected() {
    int[] selectionRows = tree.getSelectionRows();

    // Collapse the first selected row.
    if (null != selectionRows && selectionRows.length > 0) {
      tree.collapseRow(selectionRows[0]);
    }
  }

  /**
   * <p>Exports the XML document to the file chosen by the user.</p>
   */
  private void exportXml() {
    if (null == document) {
      return;
    }
    JFileChooser chooser = new JFileChooser();
    chooser.setMultiSelectionEnabled(false);
    if (chooser.showSaveDialog(dialog) == JFileChooser.APPROVE_OPTION) {
      // Writes the whole owner document, not just the element subtree. Nothing is written if the
      // user cancels.
      AttributeReader.writeDocument(document.getOwnerDocument(), chooser.getSelectedFile());
    }
  }

  // ==================================================================
  // Static helper methods
  // ==================================================================

  /**
   * Expands all child nodes for the node identified by start and depth
   * parameters.
   * 
   * @param tree the source tree
   * @param model the tree model 
   * @param start the starting node
   * @param startRow the row of <code>start</code>
   * @param depth the depth of recursion to be taken
   * 
   * @return the last row visited
   */
  public static int expandRows(JTree tree, TreeModel model, Object start, int startRow, int depth) {
    // Stop on missing or leaf nodes.
    if (start == null || model.isLeaf(start)) {
      // Returns the last row visited, so the caller can continue after the subtree. E.g. root at
      // row 0 with a leaf a and a node b holding leaf c: rows become root 0, a 1, b 2, c 3, and
      // the call returns 3.
      return startRow;
    }
    tree.expandRow(startRow);
    // Depth 0 still expands start itself but none of its children.
    if (depth == 0) {
      return startRow;
    }
    // Bounded by the row count so the scan never passes the last visible row.
    for (int idx = 0; startRow + 1 < tree.getRowCount() && idx < model.getChildCount(start); ++idx) {
      // Call row by row recursively.
      startRow++;
      Object child = model.getChild(start, idx);
      if (child == null) {
        break;
      }
      // Find the row of the child node.
      TreePath path;
      // Skips rows of descendants shown under an earlier sibling; nodes are compared by identity.
      while ((path = tree.getPathForRow(startRow)) != null
          && path.getLastPathComponent() != child) {
        startRow++;
      }
      // A child with no visible row ends the loop, leaving its later siblings unexpanded.
      if (path == null) {
        break;
      }
      startRow = expandRows(tree, model, child, startRow, depth - 1);
    }
    return startRow;
  }

  /**
   * This is a helper method used to find the requested direct child by
   * its user object.
   * 
   * @param parent the parent node to start search from
   * @param userObject the user object to find
   * 
   * @return the child node which holds and matches the user object or
   *         <code>null</code> if not found
   */
  public DefaultMutableTreeNode findChild(DefaultMutableTreeNode parent, Object userObject) {
    DefaultMutableTreeNode result = null;
    // The first matching child wins; userObject must not be null since equals is called on it.
    for (Enumeration children = parent.children(); children.hasMoreElements() && null == result;) {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
      if (true == userObject.equals(child.getUserObject())) {
        result = child;
      }
    }

    return result;
  }

  /**
   * Flag which indicates whether the tree nodes are editable or not.
   * Default behavior is false.
   * 
   * @param editable
   */
  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  // ==================================================================
  // Helper methods
  // ==================================================================

  /**
   * Utility method which applies the given bound expressions on
   * the given component.
   * 
   * @param component the component to apply the bounds to
   * @param minX minimum x
   * @param minY minimum y
   * @param width the width as absolute value or pattern
   * @param height the height as absolute value or pattern
   */
  private static void setBounds(InstanceQuery component, String minX, String minY, String width, String height) {
    component.getFrameComponent().setSkinBounded(true);
    ComponentBounds bounds = component.getComponentBounds();
    bounds.setX(minX);
    bounds.setY(minY);
    bounds.setWidth(width);
    bounds.setHeight(height);
  }

  // ==================================================================
  // Listeners
  // ==================================================================

  /**
   * Tree model listener implementation.
   */
  private static class ModelChangeListener implements TreeModelListener {

    /**
     * The optional binder listener which is notified about changed nodes.
     */
    private Binder listener = null;

    /**
     * Parameterized c'tor.
     * 
     * @param listener the listener to use for the property
     *                 bindings and updates
     * 
     */
    public ModelChangeListener(Binder listener) {
      this.listener = listener;
    }

    // ================================================================
    // Interface implementations: TreeModelListener
    // ================================================================

    /** @see TreeModelListener#treeNodesChanged(TreeModelEvent) */
    public void treeNodesChanged(TreeModelEvent e) {
      // Extract node information.
      DefaultMutableTreeNode node 
      = (DefaultMutableTreeNode) e.getTreePath().getLastPathComponent();

      /*
       * If the event lists children, then the changed
       * node is the child of the node we've already
       * gotten.  Otherwise, the changed node and the
       * specified node are the same.
       */
      try {
        // When the event lists no children (the root itself changed), getChildIndices returns
        // null, the access throws and the node from the path is kept. Only the first listed child
        // is reported.
        int index = e.getChildIndices()[0];
        node = (DefaultMutableTreeNode) node.getChildAt(index);
      } catch (NullPointerException npe) {}

      DefaultMutableTreeNode userNode = node;
      System.out.println("New value: " + userNode.getUserObject());

      // Notify the listener.
      if (null != listener) {
        // The binder receives null as first argument and the node's new user object.
        listener.bind(null, userNode.getUserObject());
      }
    }

    /** @see TreeModelListener#treeNodesInserted(TreeModelEvent) */
    public void treeNodesInserted(TreeModelEvent e) { }

    /** @see TreeModelListener#treeNodesRemoved(TreeModelEvent) */
    public void treeNodesRemoved(TreeModelEvent e) { }

    /** @see TreeModelListener#treeStructureChanged(TreeModelEvent) */
    public void treeStructureChanged(TreeModelEvent e) { }


  }

  /**
   * Selection listener which makes only leaf nodes editable.
   */
  private class SelectionListener implements TreeSelectionListener {

    // ================================================================
    // Interface implementation: TreeSelectionListener
    // ================================================================

    /** @see TreeSelectionListener#valueChanged(TreeSelectionEvent)*/
    public void valueChanged(TreeSelectionEvent e) {
      // Only for editable explorers: leaves become editable, inner nodes do not, and a cleared
      // selection turns editing off.
      if (true == editable) {
        TreePath newPath = e.getPath();
        boolean status = false;
        if (null != newPath) {
          status = ((DefaultMutableTreeNode) e.getPath().getLastPathComponent()).isLeaf();
        }
        // Use the leaf as a filter.
        tree.setEditable(status);
      }
    }

  }

  /**
   * Cell renderer which takes care of the representation of the
   * DOM node object.
   */
  private static class NodeCellRenderer extends DefaultTreeCellRenderer {

    // ================================================================
    // Members
    // ================================================================

    /**
     * The renderer instance to delegate most of the functionality to.
     */
    private TreeCellRenderer delegate;

    // ================================================================
    // C'tor
    // ================================================================

    /**
     * @param delegate
     */
    public NodeCellRenderer(TreeCellRenderer delegate) {
      this.delegate = delegate;
    }

    // ================================================================
    // Overrides
    // ================================================================

    /** See {@link DefaultTreeCellRenderer#getTreeCellRendererComponent(JTree, Object, boolean, boolean, boolean, int, boolean)}. */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      Component component 
      = delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

      // The value must be a DefaultMutableTreeNode, as built by AttributeReader.buildTree. The
      // delegate renders first, so only the text is overridden, and only for DOM nodes.
      Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
      if (component instanceof JLabel && userObject instanceof Node) {
        Node node = (Node) userObject;
        String text = "???";
        // Text nodes show their content and all other node types their name, e.g. an element shows
        // its tag name.
        if (node.getNodeType() == Node.TEXT_NODE) {

          // Text nodes show their value.
          text = node.getNodeValue();

        } else {

          // Other nodes show their name.
          text = node.getNodeName();
        }
        ((JLabel) component).setText(text);
      }
      return component;
    }

  }
}
