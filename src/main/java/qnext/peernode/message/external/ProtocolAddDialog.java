/*
 * Dialog for adding a contact to an ExternalClient, with protocol-specific help text, a username
 * field, an optional message and a combo box of groups. showFor sets the target client and opens
 * the dialog. While it is visible it is registered as a peer event listener and refills the group
 * list on certain FriendEvent reasons, keeping the current choice. Clicking "add" calls
 * client.addBuddy and maps its result code to a skin error string shown as a timed status, or
 * hides the dialog on success. If creating the dialog fails in the constructor, dialog stays null
 * and show, showFor and hide do nothing.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.StatusControl;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;

import qnext.client.events.FriendEvent;
import qnext.client.events.PeerEvent;
import qnext.client.events.PeerEventListener;
import qnext.services.peernode.PeerNodeWrapper;

public class ProtocolAddDialog implements ApplicationCallback, PeerEventListener
	{
	private SkinDialog dialog = null;
	private ExternalProtocolManager context;
	private ExternalClient client = null;
	private InstanceTextField usernameField = null;
	private InstanceTextPane messageField = null;
	private InstanceLabel helpLabel = null;
	private InstanceComboBox groupsBox = null;
	private InstanceLabel statusLabel = null;
	private StatusControl statusControl = null;
	/**
	 * Name of the group to reselect when the list is refilled, compared ignoring case.
	 */
	private String selectedName = "";

	public ProtocolAddDialog(ExternalProtocolManager context)
		{
		this.context = context;
		try
			{
			buildDialog();
			}
		catch (Exception e) { e.printStackTrace(); }
		}
		
	/**
	 * The null check covers the case where building the dialog failed before the combo box was
	 * found.
	 */
	public synchronized void updateEvent(PeerEvent event)
		{
		if (groupsBox == null)
			return;
		if (event instanceof FriendEvent)
			{
			FriendEvent fe = (FriendEvent)event;
			// group list changes: refill the combo box, keeping the current choice
			if ((fe.getReason() == 5)
				|| (fe.getReason() == 4)
				|| (fe.getReason() == 6))
				{
				selectedName = (String)groupsBox.getSelectedItem();
				refreshNodeList();
				}
			}
		}
		
	public void setSelectedName(String name)
		{
		this.selectedName = name;
		refreshNodeList();
		}
			
	/**
	 * The previous index is read before removeAllItems, which would otherwise lose it. If no group
	 * matches selectedName, that index is clamped into the new list. For example, index 4 with 3
	 * groups gives 2, and a previous index of -1 gives 0. With no groups at all, the index becomes
	 * -1.
	 */
	private void refreshNodeList()
		{
		if (groupsBox != null)
			{
			PeerNodeWrapper[] groups = context.getPeerMenuApi().getNodes(-103);
			boolean found = false;
			int index = groupsBox.getSelectedIndex();
			groupsBox.removeAllItems();
			for(int i = 0; i < groups.length; i++)
				{
				String label = groups[i].getName();
				groupsBox.addItem(label);
				if (label.equalsIgnoreCase(selectedName))
					{
					groupsBox.setSelectedItem(label);
					found = true;
					}
				}
			if (!found)
				{
				index = Math.max(index, 0);
				index = Math.min(index, groupsBox.getItemCount() - 1);
				groupsBox.setSelectedIndex(index);
				}
			}
		}
	
	/**
	 * An empty username shows error entry 1 without calling addBuddy. Result 0 hides the dialog,
	 * results 1, 2 and 4 each map to their own entry, and any other result shows entry 2.
	 */
	private void submitAdd()
		{
		String message = messageField.getText();
		String username = usernameField.getText();
		String group = (String)groupsBox.getSelectedItem();
		if (username.length() == 0)
			setErrorStatus(context.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.add.error.1"));
		else
			{
			switch(client.addBuddy(username, group, message, true))
				{
				case 1:
					setErrorStatus(context.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.add.error.4"));
					break;
				case 2:
					setErrorStatus(context.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.add.error.3"));
					break;
				case 4:
					setErrorStatus(context.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.add.error.5"));
					break;
				case 0:
					hide();
					break;
				default:
					setErrorStatus(context.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.add.error.2"));
				}
			}
		}
	
	/**
	 * Acts only when mouseClick is at least 3 and the third element of instanceTree is "add".
	 */
	public void parseAction(InstanceQuery component, String[] instanceTree, int mouseClick)
		{
		if (mouseClick >= 3)
			{
			if (instanceTree[2].equalsIgnoreCase("add"))
				submitAdd();
			}
		}
		
	/**
	 * Removing the listener stops updateEvent from refilling the group list while the dialog is
	 * hidden.
	 */
	public void hide() 
		{
		if (dialog != null)
			{
			context.getPeerMenuApi().removeEventListener(this);
			dialog.setVisible(false);
			}
		}
	
	/**
	 * client must already be set, normally through showFor, or nothing happens. The fields are
	 * cleared and the general group is preselected before the listener is added and the dialog is
	 * shown.
	 */
	public void show()
		{
		if ((dialog != null) && (client != null))
			{
			String helpFormat = 
				context.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.add.Help");
			String protocolName = client.getProtocolName();
			helpLabel.setText(Toolbox.replaceAll(helpFormat, "%1", protocolName));
			usernameField.setText("");
			messageField.setText("");
			setSelectedName(context.getPeerMenuApi().skin.getSkin().findStringTableEntry("contacts.general"));
			usernameField.requestFocusInWindow();
			context.getPeerMenuApi().addEventListener(this);
			dialog.setVisible(true);
			}
		}
		
	public void showFor(ExternalClient client)
		{
		if ((dialog != null) && (client != null))
			{
			this.client = client;
			show();
			}
		}
	
	/**
	 * The dialog is hidden only if the removed client is the current target; the client field
	 * still keeps the reference.
	 */
	public void onClientRemoved(ExternalClient client)
		{
		if (this.client == client)
			hide();
		}
	
	/**
	 * The plain status is cleared first, then msg is shown under identity 2, which buildDialog
	 * registers as "error".
	 */
	public void setErrorStatus(String msg)
	  {
	  if (statusControl != null)
	    {
	    statusControl.setStatus("");
	    statusControl.setTimedStatus(2, msg);
	    }
	  }
	  
	public void setStatus(String msg)
	  {
	  if (statusControl != null)
	    statusControl.setStatus(msg);
	  }
	  
	/**
	 * refreshNodeList runs only after groupsBox has been found. statusControl is created only if
	 * the status label exists, so setStatus and setErrorStatus do nothing otherwise. The error
	 * color falls back to RGB 128,0,0 when the skin defines none.
	 */
	void buildDialog() throws Exception
		{
	  dialog = context.getPeerMenuApi().skin.getUtility().createSkinDialog(this, context.getPeerMenuApi().skin.getFrame(0), 
	  	"PROTOCOL_ADD", false, null);
	  usernameField = (InstanceTextField)
	  	dialog.getSkinContentPane().findComponent("PROTOCOL_ADD.username", InstanceTextField.class);
	  messageField = (InstanceTextPane)
	  	dialog.getSkinContentPane().findComponent("PROTOCOL_ADD.message", InstanceTextPane.class);
	  helpLabel = (InstanceLabel)
	  	dialog.getSkinContentPane().findComponent("PROTOCOL_ADD.help", InstanceLabel.class);
	  groupsBox = (InstanceComboBox)
	  	dialog.getSkinContentPane().findComponent("PROTOCOL_ADD.groups", InstanceComboBox.class);
	  refreshNodeList();
	  
	  statusLabel = (InstanceLabel)
	    dialog.getSkinContentPane().findComponent("PROTOCOL_ADD.status", InstanceLabel.class);
	  if (statusLabel != null)
	    {
	    statusControl = new StatusControl(statusLabel);
	    Color error = context.getPeerMenuApi().skin.getSkin().resolveColor("ControlPanel.Status.Error.Color", new Color(128, 0, 0));
	    statusControl.registerIdentity(2, "error", error);
	    }
		}
	}
