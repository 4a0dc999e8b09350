package qnext.gui.contacts;

import com.zalrelix.skin.Skin;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A renderer of the contact tree's rows. The same instance also serves as the editor of a row,
 * in edit mode, where it is opaque since the tree does not paint the row being edited.
 */
public class BaseNodeRenderer extends JPanel
{
	private JTree tree = null;
	private boolean editMode = false;

	protected void applySkin(Skin skin)
	{
		setBackground(skin.resolveColor("Contact.Background", getBackground()));
	}

	protected void setEditMode(JTree tree, boolean editing)
	{
		this.tree = tree;
		editMode = editing;
		if (editing)
		{
			setOpaque(true);
			setBackground(tree.getBackground());
		}
	}

	protected boolean isEditMode()
	{
		return editMode;
	}

	/**
	 * Paints the background of a row before the row: the selection colour on a selected row.
	 * bounds is the whole width of the row, iconBounds the part the renderer covers.
	 */
	protected void paintRowBackground(Graphics g, DefaultMutableTreeNode item, Rectangle bounds, Rectangle iconBounds, int row, boolean isLeaf)
	{
		if (tree != null && tree.isRowSelected(row))
		{
			g.setColor(tree instanceof com.zalrelix.skin.InstanceTree
				? ((com.zalrelix.skin.InstanceTree)tree).getSelectionBackground() : tree.getBackground());
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}
}
