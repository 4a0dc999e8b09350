/*
 * Shows the control panes as a tree of named categories with pane leaves. Siblings are ordered
 * through compareNodes, inaccessible panes are drawn greyed, and a single click on a pane leaf
 * starts a thread that asks SkinControlPanel.activateItem to switch to it. Popup triggers are
 * checked on both press and release, but no menu is built.
 */
package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class SkinControlTree extends InstanceTree implements GenericTreeModel.NodeComparator
{
	/**
	 * The root is hidden by setRootVisible(false), so the top-level categories show as roots with
	 * handles.
	 */
	private DefaultMutableTreeNode	rootNode			= new DefaultMutableTreeNode(new TreeCategory("Root"));

	/**
	 * The model takes this tree as its comparator, so sibling order comes from compareNodes.
	 */
	protected GenericTreeModel		treeModel			= new GenericTreeModel(rootNode, this);

	/**
	 * Grey is used for inaccessible leaves unless the frame resolves Color.Inaccessible.
	 */
	private Color					inaccessibleColor	= new Color(128, 128, 128);

	private SkinControlPanel		controlPanel		= null;

	public SkinControlTree(SkinControlPanel parent, ComponentTree comp, FrameTree frame, Insets insets)
	{
		super(parent, comp, frame, insets);
		controlPanel = parent;
		inaccessibleColor = frame.resolveColor("Color.Inaccessible", inaccessibleColor);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setRootVisible(false);
		setShowsRootHandles(true);
		setCellRenderer(new ControlTreeCellRenderer());
		addMouseListener(new ControlTreeMouseHandler(this));
	}

	protected static class TreeCategory
	{
		public String		name			= null;
		private boolean		iconResolved	= false;
		private ImageIcon	icon			= null;

		public TreeCategory(String name)
		{
			this.name = name;
		}

		/**
		 * The icon is looked up lazily, and iconResolved stops a second search after a miss, so a
		 * category with no image asks Skin.findImage only once.
		 */
		public ImageIcon getIcon()
		{
			if (icon == null && !iconResolved)
			{
				iconResolved = true;
				icon = Skin.findImage("control.panel.tree." + name, true);
			}
			return icon;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	/**
	 * State of one control pane. Tree items always carry a template; an orphan built from a
	 * SkinRegisteredFrame starts with only registeredFrame until SkinControlPanel resolves it, and
	 * panel and bridge are filled in there.
	 */
	protected static class ControlPaneItem
	{
		public String					label			= null;
		public ImageIcon				icon			= null;
		public FrameTemplate			template		= null;
		public InstancePanel			panel			= null;
		public SkinControlPaneBridge	bridge			= null;
		public DefaultMutableTreeNode	treeNode		= null;
		public SkinRegisteredFrame		registeredFrame	= null;

		public ControlPaneItem(String label, ImageIcon icon, FrameTemplate template)
		{
			this.label = label;
			this.icon = icon;
			this.template = template;
		}

		/**
		 * Accepts either a FrameTemplate or a SkinRegisteredFrame; any other object leaves both
		 * fields null, and this constructor never sets an icon.
		 */
		public ControlPaneItem(String label, Object template)
		{
			this.label = label;
			if (template instanceof FrameTemplate)
				this.template = (FrameTemplate) template;
			if (template instanceof SkinRegisteredFrame)
				registeredFrame = (SkinRegisteredFrame) template;
		}

		public ImageIcon getIcon()
		{
			return icon;
		}

		@Override
		public String toString()
		{
			return label;
		}
	}

	// sort order of sibling nodes in the tree model
	public boolean compareNodes(DefaultMutableTreeNode left, DefaultMutableTreeNode right)
	{
		// String compareTo is case-sensitive, so "Zeta" sorts before "alpha", while
		// SkinControlPanel matches category names ignoring case.
		return (left.toString().compareTo(right.toString()) < 0);
	}

	public class ControlTreeMouseHandler extends MouseAdapter
	{
		private SkinControlTree	tree	= null;

		public ControlTreeMouseHandler(SkinControlTree tree)
		{
			this.tree = tree;
		}

		private void checkPopup(TreePath currentPath, MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				// provide pop-up menu options here
			}
		}

		/**
		 * Only a click count of 1 on a pane leaf activates it. Each activation runs on a new
		 * thread, so the mouse handler returns at once while activateItem waits for the switch.
		 */
		private void handleClick(TreePath currentPath, int clickCount)
		{
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) currentPath.getLastPathComponent();
			if (selectedNode == null)
				return;
			Object obj = selectedNode.getUserObject();
			if (obj == null)
				return;
			if (clickCount == 1)
			{
				if (obj instanceof ControlPaneItem)
				{
					ControlPaneItem item = (ControlPaneItem) obj;
					// the activation runs on its own thread
					ActivateThread thread = new ActivateThread(item);
					thread.start();
				}
			}
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
			// -1 means the press hit no row, and then the selection is cleared.
			if (tree.getRowForLocation(e.getX(), e.getY()) != -1)
			{
				final TreePath currentPath = tree.getPathForLocation(e.getX(), e.getY());
				tree.setSelectionPath(currentPath);
				handleClick(currentPath, e.getClickCount());
				checkPopup(currentPath, e);
			}
			else
				tree.clearSelection();
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			// The popup trigger is checked on release as well as on press, since AWT platforms
			// differ on which event reports it.
			if (tree.getRowForLocation(e.getX(), e.getY()) != -1)
			{
				final TreePath currentPath = tree.getPathForLocation(e.getX(), e.getY());
				checkPopup(currentPath, e);
			}
		}
	}

	private class ControlTreeCellRenderer extends DefaultTreeCellRenderer
	{
		private Color	background	= Color.BLACK;
		private Border	focusBorder	= BorderFactory.createLineBorder(controlPanel.getSkin().getFocusColor());
		/**
		 * Unfocused cells get a one-pixel line in the background colour, the same width as the
		 * focus border, so cells keep their size when focus moves.
		 */
		private Border	plainBorder	= BorderFactory.createLineBorder(background);

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			JLabel lbl = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if (!sel)
			{
				lbl.setForeground(((InstanceTree) tree).getForeground());
				lbl.setBackground(((InstanceTree) tree).getBackground());
				lbl.setOpaque(tree.isOpaque());
			}
			else
			{
				lbl.setForeground(((InstanceTree) tree).getSelectionForeground());
				lbl.setBackground(((InstanceTree) tree).getSelectionBackground());
				lbl.setOpaque(true);
			}
			// Compared by reference; the plain border is rebuilt whenever the tree's background
			// colour object changes.
			if (((InstanceTree) tree).getBackground() != background)
			{
				background = ((InstanceTree) tree).getBackground();
				plainBorder = BorderFactory.createLineBorder(background);
			}
			if (hasFocus)
				lbl.setBorder(focusBorder);
			else
				lbl.setBorder(plainBorder);
			// The renderer's label is reused for every cell, so the icon is cleared before each
			// node sets its own.
			lbl.setIcon(null);

			if (value instanceof DefaultMutableTreeNode)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				if (node.getUserObject() instanceof ControlPaneItem)
				{
					ControlPaneItem item = (ControlPaneItem) node.getUserObject();
					lbl.setIcon(item.getIcon());
					// Inaccessible leaves are drawn in grey with the unselected background and
					// plain border, even when selected or focused.
					if (!controlPanel.isAccessible(((ControlPaneItem) node.getUserObject()).template))
					{
						lbl.setForeground(inaccessibleColor);
						lbl.setBackground(((InstanceTree) tree).getBackground());
						lbl.setBorder(plainBorder);
						lbl.setOpaque(tree.isOpaque());
					}
				}
				else if (node.getUserObject() instanceof TreeCategory)
					lbl.setIcon(((TreeCategory) node.getUserObject()).getIcon());
			}
			return lbl;
		}
	}

	/**
	 * One thread per activation click, so the activation never runs on the thread delivering mouse
	 * events.
	 */
	private class ActivateThread extends Thread
	{
		private ControlPaneItem	item	= null;

		public ActivateThread(ControlPaneItem item)
		{
			this.item = item;
		}

		@Override
		public void run()
		{
			controlPanel.activateItem(item);
		}
	}
}
