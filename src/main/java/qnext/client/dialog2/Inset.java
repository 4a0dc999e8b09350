package qnext.client.dialog2;

import java.awt.Component;

import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;

/**
 * A tab of the live window that belongs to one contact, by its uid.
 */
public class Inset extends InsetContainer
{
	private InsetRegistry registry;
	private int id;

	public Inset(InsetRegistry registry, int id)
	{
		this.registry = registry;
		this.id = id;
		setOpaque(false);
	}

	public int getId()
	{
		return id;
	}

	public Component getComponent()
	{
		return this;
	}

	/**
	 * Adds the tab, titled with the contact's name, and shows it. False when the uid is not a
	 * contact of the active account.
	 */
	public boolean open()
	{
		QNextServer server = registry.getServer();
		ClientTreeNode node = server.getAccounts().getActiveAccount().getPeerTree().findFirstNode(id);
		if (node == null)
			return false;
		server.getTabbedPane().addTab(node.getName(), this);
		server.getTabbedPane().setSelectedComponent(this);
		return true;
	}

	public void dispose()
	{
		registry.getServer().getTabbedPane().remove(this);
	}
}
