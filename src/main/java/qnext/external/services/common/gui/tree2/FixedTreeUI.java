package qnext.external.services.common.gui.tree2;

import com.zalrelix.skin.InstanceQuery;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import qnext.external.services.common.gui.TaskTrigger;

/**
 * A UI delegate for <code>JTree</code> without child indentation and
 * expand icons.  It refreshes all tree nodes whenever the tree or its
 * enclosing scroll pane is resized.
 */
public class FixedTreeUI extends BasicTreeUI {

  // ==================================================================
  // Constants
  // ==================================================================

  /** Property key used to extract the row height information. */
  public static final String ROW_HEIGHT_KEY = "Row.Height";

  // ==================================================================
  // Members
  // ==================================================================

  /**
   * Resize or component listener installed on current tree manager.
   */
  private ResizeListener resizeListener;

  /**
   * The scroll pane that contains the tree if any.  Presence 
   * depends only on the parent hierarchy of the tree.  It is
   * not required.
   */
  private JScrollPane scrollPane;

  /**
   * Flag which indicates whether the tree is in a scroll pane.
   * It is initialized in the {@link #installListeners()} method.
   */
  private boolean scrolled;

  /**
   * Trigger that runs the refresh task when the tree or its scroll
   * pane is resized.
   */
  private TaskTrigger resizeHandler = new TaskTrigger();

  // ==================================================================
  // Runnables
  // ==================================================================

  /**
   * The task used to refresh all tree nodes.
   */
  private Runnable refreshTask = new Runnable() {

    // ================================================================
    // Interface implementation: Runnable
    // ================================================================

    /** @see Runnable#run() */
    public void run() {
      // Cancel node editing so that the cells could be refreshed.
      if (true == tree.isEditing()) {
        // Cancelling discards the value being typed rather than committing it, so a resize during
        // editing drops the edit.
        tree.cancelEditing();
      }

      // Ignore if the model is not the correct type.
      if (false == treeModel instanceof DefaultTreeModel) {
        return;
      }
      // The root must be a DefaultMutableTreeNode; any other TreeNode root makes this cast throw,
      // and refreshNodes casts every child the same way.
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DefaultTreeModel) treeModel).getRoot();
      if (null == root) {
        return;
      }
      refreshNodes(root);
    }

  };

  // ==================================================================
  // UI overrides
  // ==================================================================

  /** 
   * @see BasicTreeUI#installUI(JComponent)
   */
  @Override
  public void installUI(JComponent c) {
    super.installUI(c);
    configureTree();
  }

  /** 
   * @see BasicTreeUI#uninstallListeners()
   */
  @Override
  protected void uninstallListeners() {
    super.uninstallListeners();
    // Uses the scroll pane recorded at install time, so the listener is removed from the same pane
    // it was added to.
    if (true == scrolled) {
      scrollPane.removeComponentListener(resizeListener);
    }
    tree.removeComponentListener(resizeListener);
  }

  /** 
   * See {@link BasicTreeUI#installListeners()}.
   */
  @Override
  protected void installListeners() {
    super.installListeners();

    // The task is set before any listener is registered, so a resize arriving right after
    // registration has work to run.
    resizeHandler.setTask(refreshTask);

    resizeListener = new ResizeListener();
    // Only the grandparent is checked, i.e. the usual tree, viewport, JScrollPane chain, and only
    // at install time; a tree placed in a scroll pane later is not watched through the pane.
    scrolled = (null != tree.getParent()) 
        && (null != tree.getParent().getParent()) 
        && (tree.getParent().getParent() instanceof JScrollPane);
    if (true == scrolled) {
      scrollPane = (JScrollPane) tree.getParent().getParent();
      // With no horizontal bar the visible tree width follows the pane width, and the pane's
      // resize events start the node refresh.
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      scrollPane.addComponentListener(resizeListener);
    }

    tree.addComponentListener(resizeListener);
  }

  /**
   * Configures the indentation, the expand icons, the line style,
   * the row height and the toggle click count of the tree.
   */
  protected void configureTree() {
    // Adjust indentation and set expand control icons.
    setLeftChildIndent(0);
    // Zero indents and no icons remove the expand handles; together with isLocationInExpandControl
    // returning false, clicks in that area never toggle nodes.
    setRightChildIndent(0);
    setExpandedIcon(null);
    setCollapsedIcon(null);

    // Set the line style and row height.
    tree.putClientProperty("JTree.lineStyle", "None");
    // The tree must be an InstanceQuery whose frame component has an integer "Row.Height"
    // property; otherwise installUI fails with ClassCastException or NumberFormatException.
    int rowHeight = Integer.parseInt(((InstanceQuery) tree)
        .getFrameComponent()
        .getProperty(ROW_HEIGHT_KEY));
    tree.setRowHeight(rowHeight);

    // A large toggle click count keeps mouse clicks from toggling nodes.
    tree.setToggleClickCount(256);
  }

  /** 
   * Never reports a location as being inside the expand control.
   * 
   * @see BasicTreeUI#isLocationInExpandControl(TreePath, int, int)
   */
  @Override
  protected boolean isLocationInExpandControl(TreePath path, int mouseX, int mouseY) {
    return false;
  }

  /**
   * Fires a 'node changed' event for the given node and all of its
   * descendants.  The model itself is not edited.
   * 
   * @param node the root node to traverse
   */
  private void refreshNodes(TreeNode node) {
    ((DefaultTreeModel) treeModel).nodeChanged(node);

    // Refresh child nodes.
    for (int i = 0; i < node.getChildCount(); i++) {
      refreshNodes((DefaultMutableTreeNode) node.getChildAt(i));
    }
  }

  // ==================================================================
  // Listeners
  // ==================================================================

  /**
   * Resize listener used to watch the resize events of the tree and
   * its scroll pane.
   */
  private class ResizeListener implements ComponentListener {

    // ================================================================
    // Interface implementation: ComponentListener
    // ================================================================

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e) {
      // Both the tree and its scroll pane report here, so one layout change can call trigger
      // twice.
      resizeHandler.trigger();
    }

    public void componentShown(ComponentEvent e) {
    }

  }

}
