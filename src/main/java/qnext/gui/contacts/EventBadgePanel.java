package qnext.gui.contacts;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.implement.PeerNodeMenu;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.NodeEvent;

/**
 * The name line of a contact's row, followed by an icon for each event waiting for the contact
 * (a message, a file...). A click on an icon hands its event to the menu that raised it.
 */
public class EventBadgePanel extends JPanel
{
	private static final String EVENT_KEY = "event";
	private static final String NAME_KEY = "name";

	private ContactTreeUI parent;
	private JPanel badges = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
	private ClientTreeNode item = null;
	private JLabel hoverBadge = null;
	private DefaultMutableTreeNode hoverNode = null;
	private Rectangle bounds = new Rectangle();

	public EventBadgePanel(ContactTreeUI parent, JLabel nameLabel)
	{
		super(new BorderLayout());
		this.parent = parent;
		setOpaque(false);
		badges.setOpaque(false);
		add(nameLabel, BorderLayout.WEST);
		add(badges, BorderLayout.CENTER);
	}

	/** One icon for each of the item's events that its menu has an icon for. */
	public void rebuildIcons(DefaultMutableTreeNode node, ClientTreeNode item)
	{
		this.item = item;
		badges.removeAll();
		for (int i = 0; i < item.childList.size(); i++)
		{
			NodeEvent event = item.childList.get(i);
			if (event == null || event.getHandler() == null)
				continue;
			PeerNodeMenu menu = event.getHandler();
			Icon icon = null;
			String name = null;
			try
			{
				icon = menu.getTreeNodeImage(item.getType(), event);
				name = menu.getEventName(item.getType(), event);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			if (icon == null)
				continue;
			JLabel badge = new JLabel(icon);
			badge.putClientProperty(EVENT_KEY, event);
			badge.putClientProperty(NAME_KEY, name);
			badges.add(badge);
		}
	}

	/** The mouse is at (x, y) relative to this panel, on the row of node. */
	public void updateHover(DefaultMutableTreeNode node, Rectangle rowBounds, int offset, int x, int y)
	{
		hoverBadge = null;
		hoverNode = node;
		for (int i = 0; i < badges.getComponentCount(); i++)
		{
			JLabel badge = (JLabel)badges.getComponent(i);
			if (parent.computeBounds(badge, this, bounds).contains(x, y))
				hoverBadge = badge;
		}
	}

	/** A click on an event's icon: the event is handed on. */
	public boolean handleClick(DefaultMutableTreeNode node, MouseEvent event)
	{
		if (hoverBadge == null || node != hoverNode || item == null || !SwingUtilities.isLeftMouseButton(event))
			return false;
		NodeEvent nodeEvent = (NodeEvent)hoverBadge.getClientProperty(EVENT_KEY);
		item.childList.setProcessed(nodeEvent, true);
		parent.getAccount().notifyNodeEvent(item, nodeEvent);
		hoverBadge = null;
		return true;
	}

	public String getToolTipText()
	{
		return hoverBadge != null ? (String)hoverBadge.getClientProperty(NAME_KEY) : null;
	}

	public void clearHoverState()
	{
		hoverBadge = null;
	}

	public void resetHover()
	{
		hoverBadge = null;
		hoverNode = null;
	}
}
