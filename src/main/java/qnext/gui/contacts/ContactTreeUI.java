package qnext.gui.contacts;

import com.zalrelix.skin.InstanceTree;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;

/**
 * Paints the rows of the contact tree for its renderers: the row backgrounds (hovered, selected,
 * striped) and the branch lines, the width rows take, and the icons that show the row under a
 * drag and the node being dragged. The hovered node is the one whose row shows its tools,
 * avatar and description.
 */
public class ContactTreeUI implements InstanceTree.RowPainter
{
	private ContactTree tree;
	private DefaultMutableTreeNode hoverNode = null;
	private DefaultMutableTreeNode dragNode = null;
	private DefaultMutableTreeNode dropNode = null;
	private boolean dropCopy = false;
	/** The indent of the row being configured, so the renderer fills the rest of the width. */
	private int rowIndent = 0;

	public ContactTreeUI(ContactTree tree)
	{
		this.tree = tree;
		tree.setPainter(this);
	}

	public ContactTree getTree()
	{
		return tree;
	}

	/** The core, whose skin the renderers read. */
	public QNextServer getAccount()
	{
		return tree.getClientContext();
	}

	/** True once the skin is there: the renderers can read their strings. */
	public boolean isInitialized()
	{
		return getAccount() != null && getAccount().skin != null;
	}

	public DefaultMutableTreeNode getHoverNode()
	{
		return hoverNode;
	}

	public void setHoverNode(DefaultMutableTreeNode node)
	{
		DefaultMutableTreeNode old = hoverNode;
		hoverNode = node;
		refresh(old);
		refresh(node);
	}

	public boolean isHovered(DefaultMutableTreeNode node)
	{
		return node != null && node == hoverNode;
	}

	/** Repaints a row after its height may have changed. */
	protected void refresh(DefaultMutableTreeNode node)
	{
		if (node != null && node.getParent() != null && tree.getModel() instanceof ContactTreeModel)
			((ContactTreeModel)tree.getModel()).nodeChanged(node);
	}

	public void setDragNode(DefaultMutableTreeNode node)
	{
		DefaultMutableTreeNode old = dragNode;
		dragNode = node;
		refresh(old);
		refresh(node);
	}

	public DefaultMutableTreeNode getDragNode()
	{
		return dragNode;
	}

	/** The row under a drag, and whether the drop would copy; null when no drag is over a row. */
	public void setDropNode(DefaultMutableTreeNode node, boolean copy)
	{
		if (node == dropNode && copy == dropCopy)
			return;
		DefaultMutableTreeNode old = dropNode;
		dropNode = node;
		dropCopy = copy;
		refresh(old);
		refresh(node);
	}

	/** Records the indent of the row about to be rendered. */
	protected void setRowIndent(TreePath path)
	{
		int depth = path.getPathCount() - (tree.isRootVisible() ? 1 : 2) + (tree.getShowsRootHandles() ? 1 : 0);
		javax.swing.plaf.TreeUI ui = tree.getUI();
		int step = ui instanceof javax.swing.plaf.basic.BasicTreeUI
			? ((javax.swing.plaf.basic.BasicTreeUI)ui).getLeftChildIndent() + ((javax.swing.plaf.basic.BasicTreeUI)ui).getRightChildIndent() : 20;
		rowIndent = Math.max(0, depth) * step;
	}

	/** A row is as wide as the tree's visible area from its indent on. */
	public Dimension fitWidth(Dimension size)
	{
		int width = tree.getVisibleRect().width;
		if (width <= 0)
			return size;
		Insets insets = tree.getInsets();
		return new Dimension(Math.max(1, width - rowIndent - insets.left - insets.right), size.height);
	}

	/** The position of a node among its siblings. */
	public int getChildIndex(DefaultMutableTreeNode node)
	{
		return node.getParent() != null ? node.getParent().getIndex(node) : 0;
	}

	public Color getAlternateBackground()
	{
		return getAccount().skin.resolveColor("Contact.Alternate", new Color(0xF0F0F8));
	}

	/** Tooltip text from the string table: several lines become an HTML tooltip. */
	public String normalizeText(String text)
	{
		if (text == null || text.indexOf('\n') < 0)
			return text;
		return "<html>" + Toolbox.replaceAll(text.trim(), "\n", "<br>") + "</html>";
	}

	/**
	 * The bounds of a component relative to one of its ancestors, summed up the parent chain, since
	 * a renderer's components are not in a window. A component outside the ancestor has empty bounds.
	 */
	public Rectangle computeBounds(Component component, Container ancestor, Rectangle bounds)
	{
		bounds.setBounds(component.getBounds());
		for (Container c = component.getParent(); c != ancestor; c = c.getParent())
		{
			if (c == null)
			{
				bounds.setBounds(0, 0, 0, 0);
				break;
			}
			bounds.translate(c.getX(), c.getY());
		}
		return bounds;
	}

	/**
	 * Paints the part of a row behind its top line (fill set) or the branch line at its left; hilite
	 * paints it as the hovered row.
	 */
	public void paintBranch(Graphics g, Rectangle bounds, boolean fill, boolean hilite)
	{
		if (fill)
		{
			g.setColor(hilite ? getAccount().skin.resolveColor("Contact.Hover", new Color(0xDDE6F5)) : tree.getBackground());
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		else
		{
			g.setColor(hilite ? getAccount().skin.resolveColor("Contact.Hover.Line", Color.GRAY) : getAccount().skin.resolveColor("Contact.Line", Color.LIGHT_GRAY));
			g.drawLine(bounds.x + 4, bounds.y, bounds.x + 4, bounds.y + bounds.height - 1);
		}
	}

	/** A contact that has just come online shows the highlight icon. */
	public void decorateIcon(ClientTreeNode node, JLabel label)
	{
		if (node.isHighlighted())
			label.setIcon(tree.nodeSelectionTracker.getOnlineHiliteIcon());
	}

	/** The node being dragged, and the row a drag is over, show the drag icons. */
	public void setNodeIcon(DefaultMutableTreeNode node, JLabel label)
	{
		if (node == dragNode)
			label.setIcon(tree.nodeSelectionTracker.getDragIcon());
		else if (node == dropNode)
			label.setIcon(dropCopy ? tree.nodeSelectionTracker.getCopyToIcon() : tree.nodeSelectionTracker.getMoveToIcon());
	}

	/**
	 * The renderer of the row paints the row's background first; the row itself is then painted
	 * as usual.
	 */
	public boolean paintCustomRow(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path,
		int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf)
	{
		Object node = path.getLastPathComponent();
		if (!(tree.getCellRenderer() instanceof ContactsCellRenderer) || !(node instanceof DefaultMutableTreeNode))
			return false;
		BaseNodeRenderer renderer = ((ContactsCellRenderer)tree.getCellRenderer()).rendererFor((DefaultMutableTreeNode)node);
		if (renderer != null)
		{
			Rectangle rowBounds = new Rectangle(0, bounds.y, tree.getWidth(), bounds.height);
			renderer.paintRowBackground(g, (DefaultMutableTreeNode)node, rowBounds, bounds, row, isLeaf);
		}
		return false;
	}
}
