/*
 * Tree cell renderer for the notify list that picks icons and tooltips from the node being
 * painted. getTreeCellRendererComponent stores that node before delegating to the default
 * renderer, and the leaf, open and closed icon getters all resolve through getNodeIcon. Each
 * cell's icon therefore follows its node type rather than its expanded or leaf state.
 */
package qnext.external.services.irc.qnext.gui.qnext.client.notifylist;

import com.zalrelix.skin.Skin;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import qnext.external.services.irc.qnext.notify.NotifyManager.NickNode;
import qnext.external.services.irc.qnext.notify.NotifyManager.NotifyNode;
import qnext.external.services.irc.qnext.notify.NotifyManager.OfflineNode;
import qnext.external.services.irc.qnext.notify.NotifyManager.OnlineNode;
import qnext.external.services.irc.qnext.notify.NotifyManager.TooltipNode;

/**
 * Used by NotifyListDialog to render the JTree.
 * 
 */
public class NotifyTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final Icon nullIcon = null;
	private static final Icon folderIcon = null;
	/**
	 * Looked up once when the class loads and shared by every renderer instance.
	 */
	private static final Icon groupIcon = Skin
			.findImage("Image.Share.Group");
	private static final Icon onlineIcon = Skin
			.findImage("Image.User.Online");
	private static final Icon offlineIcon = Skin
			.findImage("Image.User.Offline");

	private Object node;

	/**
	 * Constructor
	 */
	public NotifyTreeCellRenderer() {
		super();
	}

	/** (non-Javadoc)
	 * @see javax.swing.tree.DefaultTreeCellRenderer#getLeafIcon()
	 */
	@Override
	public Icon getLeafIcon() {
		return getNodeIcon();
	}

	/** (non-Javadoc)
	 * @see javax.swing.tree.DefaultTreeCellRenderer#getOpenIcon()
	 */ 
	@Override
	public Icon getOpenIcon() {
		return getNodeIcon();
	}

	/** (non-Javadoc)
	 * @see javax.swing.tree.DefaultTreeCellRenderer#getClosedIcon()
	 */
	@Override
	public Icon getClosedIcon() {
		return getNodeIcon();
	}

	/**
	 * Decides which icon type to return based on the node
	 * 
	 * @return
	 */
	private Icon getNodeIcon() {
		if (null != node) {
			// NotifyNode is checked first, and its icon depends on its parent: under an
			// OfflineNode it gets the offline icon, under any other parent the online icon. Online
			// and offline group nodes get no icon, and null or unmatched nodes fall back to the
			// default leaf icon.
			if (node instanceof NotifyNode) {
				if (((NotifyNode) node).getParent() instanceof OfflineNode) {
					return offlineIcon;
				} else {
					return onlineIcon;
				}
			} else if (node instanceof NickNode) {
				return groupIcon;
			} else if (node instanceof OnlineNode) {
				return nullIcon;
			} else if (node instanceof OfflineNode) {
				return folderIcon;
			}
		}

		return this.getDefaultLeafIcon();
	}

	/** (non-Javadoc)
	 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Stored before the super call so the icon getters consulted while rendering, and later
		// tooltip requests, see this value.
		this.node = value;
		return super.getTreeCellRendererComponent(tree, value, sel, expanded,
				leaf, row, hasFocus);
	}

	/**
	 * Overriden to set ToolTips.
	 */
	@Override
	public String getToolTipText() {
		// Tooltip nodes supply their own text; any other node gets the default renderer's tooltip.
		if (node instanceof TooltipNode) {
			return ((TooltipNode) node).getTooltip();
		}
		return super.getToolTipText();
	}
}
