package qnext.gui.contacts;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerDirectory;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.SubscriberNode;
import qnext.client.user.UserEntry;

/**
 * The cell renderer of the contact tree: each kind of node has its renderer (contacts and
 * external contacts, zones, groups and sections, bans). The hover handler follows the mouse over
 * the rows and hands clicks to the renderer of the row.
 */
public class ContactsCellRenderer extends DefaultTreeCellRenderer
{
	public final ContactTreeUI treeUI;
	public final HoverHandler hoverHandler = new HoverHandler();

	private ContactTree tree;
	private ContactRowRenderer contactRenderer = null;
	private GroupNodeRenderer zoneRenderer = null;
	private GroupRenderer groupRenderer = null;
	private BannedNodeRenderer banRenderer = null;

	public ContactsCellRenderer(ContactTree tree)
	{
		this.tree = tree;
		treeUI = new ContactTreeUI(tree);
		ToolTipManager.sharedInstance().registerComponent(tree);
	}

	/** The renderers are made again, for instance after the skin changed. */
	public synchronized void clearActive()
	{
		contactRenderer = null;
		zoneRenderer = null;
		groupRenderer = null;
		banRenderer = null;
		treeUI.setHoverNode(null);
	}

	/** The renderer for the kind of the node. */
	synchronized BaseNodeRenderer rendererFor(DefaultMutableTreeNode node)
	{
		Object value = node.getUserObject();
		if (value instanceof PeerNodeClient || value instanceof SubscriberNode)
		{
			if (contactRenderer == null)
				contactRenderer = new ContactRowRenderer(treeUI);
			return contactRenderer;
		}
		if (value instanceof UserEntry)
		{
			if (zoneRenderer == null)
				zoneRenderer = new GroupNodeRenderer(treeUI);
			return zoneRenderer;
		}
		if (value instanceof PeerDirectory.Peer)
		{
			if (banRenderer == null)
				banRenderer = new BannedNodeRenderer(treeUI);
			return banRenderer;
		}
		if (value instanceof ClientTreeNode || value instanceof ContactGroup)
		{
			if (groupRenderer == null)
				groupRenderer = new GroupRenderer(treeUI);
			return groupRenderer;
		}
		return null;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
		boolean leaf, int row, boolean hasFocus)
	{
		if (value instanceof DefaultMutableTreeNode)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			BaseNodeRenderer renderer = rendererFor(node);
			if (renderer != null)
			{
				treeUI.setRowIndent(new TreePath(node.getPath()));
				renderer.setEditMode(tree, false);
				if (renderer instanceof ContactRowRenderer)
					return ((ContactRowRenderer)renderer).configureRenderer(node, selected, expanded, leaf);
				if (renderer instanceof GroupNodeRenderer)
					return ((GroupNodeRenderer)renderer).configureRenderer(node, selected);
				if (renderer instanceof BannedNodeRenderer)
					return ((BannedNodeRenderer)renderer).configureRenderer(node, selected, hasFocus);
				return ((GroupRenderer)renderer).configureRenderer(node, selected, expanded);
			}
		}
		return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
	}

	/**
	 * The user's own avatar, from an image file that the user picks; it is kept with the account
	 * and sent with the user's description.
	 */
	private void chooseAvatar(ClientTreeNode self)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("Images", new String[] {"png", "gif", "jpg", "jpeg"}));
		if (chooser.showOpenDialog(tree) != JFileChooser.APPROVE_OPTION)
			return;
		ImageIcon image = new ImageIcon(chooser.getSelectedFile().getPath());
		if (image.getIconWidth() <= 0)
			return;
		ImageIcon avatar = new ImageIcon(image.getImage().getScaledInstance(48, 48, Image.SCALE_SMOOTH));
		QNextServer context = tree.getClientContext();
		context.getResourceStore().put("AccountAvatar", avatar, true);
		PeerDescriptionCache.setAvatar(self.getType(), avatar);
		context.getAccounts().getCurrentAccount().getPeerTree().getTreeModel().nodeChanged(self.getTreeNode());
		context.getAccounts().getCurrentAccount().updatePublicBrowse(true);
	}

	/**
	 * Follows the mouse over the contact rows. The hovered row is the selected contact's, which
	 * shows its tools: moves over it light them up, clicks on them run them.
	 */
	public class HoverHandler
	{
		public DefaultMutableTreeNode getHoverNode()
		{
			return treeUI.getHoverNode();
		}

		public void setHoverNode(DefaultMutableTreeNode node)
		{
			treeUI.setHoverNode(node);
		}

		private ContactRowRenderer contactRow(DefaultMutableTreeNode node)
		{
			BaseNodeRenderer renderer = rendererFor(node);
			if (!(renderer instanceof ContactRowRenderer))
				return null;
			// The row is configured as it is shown, so its layout matches what is hit.
			getTreeCellRendererComponent(tree, node, tree.isPathSelected(new TreePath(node.getPath())),
				tree.isExpanded(new TreePath(node.getPath())), node.isLeaf(), 0, false);
			java.awt.Container row = (java.awt.Container)renderer;
			java.awt.Rectangle bounds = tree.getPathBounds(new TreePath(node.getPath()));
			if (bounds != null)
			{
				row.setSize(bounds.width, bounds.height);
				row.invalidate();
				row.validate();
			}
			return (ContactRowRenderer)renderer;
		}

		public void handleMouse(DefaultMutableTreeNode node, TreePath path, MouseEvent e)
		{
			ContactRowRenderer row = contactRow(node);
			if (row != null)
				row.handleMouseMove(node, path, e, treeUI.isHovered(node));
		}

		/** The mouse left the tree: no tool stays lit. */
		public void reset()
		{
			if (contactRenderer != null)
			{
				contactRenderer.reset();
				contactRenderer.refreshVisibility(true);
			}
			treeUI.refresh(treeUI.getHoverNode());
		}

		/**
		 * A click on the tools, the avatar or the events of a contact's row: true when it was
		 * taken here.
		 */
		public boolean handleHoverClick(DefaultMutableTreeNode node, TreePath path, MouseEvent e)
		{
			ContactRowRenderer row = contactRow(node);
			if (row == null)
				return false;
			if (row.handleClick(node, path, e, true))
				return true;
			if (!treeUI.isHovered(node))
				return false;
			if (row.handleMenuAction(node, path, e))
				return true;
			if (node.getUserObject() instanceof PeerNodeClient
				&& ((PeerNodeClient)node.getUserObject()).getType() == tree.getClientContext().getActiveUid()
				&& row.handleAvatarClick(node, path, e.getX(), e.getY()))
			{
				chooseAvatar((ClientTreeNode)node.getUserObject());
				return true;
			}
			return false;
		}
	}
}
