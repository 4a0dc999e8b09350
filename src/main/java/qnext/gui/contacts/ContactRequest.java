package qnext.gui.contacts;

import com.zalrelix.utility.Toolbox;

import javax.swing.tree.TreePath;

import qnext.client.dialog.AlertDialog;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.SubscriberNode;

/**
 * Runs an action on an external contact (a contact of another network, shown through a contact
 * plug-in) on its own thread. Adding to and removing from a group also come here with no
 * external contact: they then act on the group or contact given as the owner.
 */
public class ContactRequest extends Thread
{
	private ContactTree tree;
	private ClientTreeNode owner;
	private SubscriberNode subscriber;
	private int action;

	/**
	 * @param owner the group (or contact) the action concerns
	 * @param subscriber the external contact, or null
	 */
	public ContactRequest(ContactTree tree, ClientTreeNode owner, SubscriberNode subscriber, int action)
	{
		this.tree = tree;
		this.owner = owner;
		this.subscriber = subscriber;
		this.action = action;
	}

	public void run()
	{
		QNextServer context = tree.getClientContext();
		switch (action)
		{
			case ContactTree.ACTION_NEW:
			case ContactTree.ACTION_REMOVE:
				if (subscriber == null)
					new ContactActionThread(tree, null, owner, null, null, action).run();
				else if (action == ContactTree.ACTION_NEW)
					subscriber.getSubscriber().getClient().showAddFriend();
				else
					removeSubscriber(context);
				break;
			case ContactTree.ACTION_MOVE_TO_GROUP:
			case ContactTree.ACTION_COPY_TO_GROUP:
				if (subscriber != null && owner != null)
					tree.moveExternalPeer(subscriber, owner);
				break;
			case ContactTree.ACTION_EXTERNAL_MOVE:
				if (subscriber != null)
					subscriber.getSubscriber().getClient().moveToFriends(subscriber.getType());
				break;
			case ContactTree.ACTION_EXTERNAL_ADD:
				if (subscriber != null)
					subscriber.getSubscriber().getClient().showAddFriend();
				break;
			case ContactTree.ACTION_EXTERNAL_REMOVE:
				if (subscriber != null)
					removeSubscriber(context);
				break;
			case ContactTree.ACTION_EXTERNAL_RENAME:
				Toolbox.invokeAndWait(new Runnable()
				{
					public void run()
					{
						tree.setEditable(true);
						TreePath path = tree.getSelectionPath();
						if (path != null)
							tree.editPath(path, true);
					}
				});
				break;
			case ContactTree.ACTION_EXTERNAL_MESSAGE:
			case ContactTree.ACTION_EXTERNAL_RECEIVE:
				if (subscriber != null)
					tree.handleNodeEvents(subscriber, 2, false);
				break;
			case ContactTree.ACTION_EXTERNAL_PROPERTIES:
				if (subscriber != null)
					showProperties(context);
				break;
		}
	}

	/** Removes the external contact from its network's list, once the user has agreed. */
	private void removeSubscriber(QNextServer context)
	{
		String message = Toolbox.replaceAll(context.skin.findStringTableEntry("node.removing"), "%1", subscriber.getName());
		if (ContactTree.confirmRemoval(context, message) == 0)
			subscriber.getSubscriber().getClient().removeFriend(subscriber.getType(), true);
	}

	/** What the network says of the external contact. */
	private void showProperties(final QNextServer context)
	{
		Toolbox.invokeAndWait(new Runnable()
		{
			public void run()
			{
				AlertDialog dialog = new AlertDialog(context, context.getMainFrame(), subscriber.getSubscriber().getToolTip(),
					subscriber.getName(), new String[] {context.skin.findStringTableEntry("alert.ok")}, 0,
					context.skin.findIntegerTableEntry("PS.FRIEND_PROPERTIES.width", 260),
					context.skin.findIntegerTableEntry("PS.FRIEND_PROPERTIES.height", 100));
				dialog.show();
				dialog.dispose();
			}
		});
	}
}
