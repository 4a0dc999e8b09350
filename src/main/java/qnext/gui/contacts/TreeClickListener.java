package qnext.gui.contacts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The first mouse listener of the contact tree: a press on the tools, the avatar or an event of a
 * contact's row is taken by the row and consumed, so the tree neither selects nor toggles.
 */
public class TreeClickListener extends MouseAdapter
{
	private ContactTree tree;

	public TreeClickListener(ContactTree tree)
	{
		this.tree = tree;
	}

	public void mousePressed(MouseEvent e)
	{
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path == null || !(tree.getCellRenderer() instanceof ContactsCellRenderer))
			return;
		if (((ContactsCellRenderer)tree.getCellRenderer()).hoverHandler.handleHoverClick((DefaultMutableTreeNode)path.getLastPathComponent(), path, e))
			e.consume();
	}
}
