package qnext.gui.contacts;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerDirectory;
import qnext.client.user.SubscriberNode;
import qnext.client.user.UserEntry;

/**
 * Runs an action of the contact tree's menus and drops on its own thread: actions on external
 * contacts, and the external action codes, as a ContactRequest; all others as a
 * ContactActionThread.
 */
public class NodeRefreshThread extends Thread
{
	private ContactTree tree;
	private ClientTreeNode node;
	private PeerDirectory.Peer ban;
	private ClientTreeNode group;
	private UserEntry item;
	private int action;

	/**
	 * @param node the contact or group acted on
	 * @param ban the ban entry acted on
	 * @param group the group a node moves or is copied to
	 * @param item the zone acted on
	 * @param action one of ContactTree's action codes
	 */
	public NodeRefreshThread(ContactTree tree, ClientTreeNode node, PeerDirectory.Peer ban, ClientTreeNode group, UserEntry item, int action)
	{
		this.tree = tree;
		this.node = node;
		this.ban = ban;
		this.group = group;
		this.item = item;
		this.action = action;
	}

	public void run()
	{
		if (node instanceof SubscriberNode || action >= ContactTree.ACTION_EXTERNAL_MESSAGE)
			new ContactRequest(tree, group, node instanceof SubscriberNode ? (SubscriberNode)node : null, action).run();
		else
			new ContactActionThread(tree, group, node, ban, item, action).run();
	}
}
