/*
 * Removes a stored account picked from a combo box. activate lists accounts from index 1 onward,
 * so box index i maps to account index i+1 and account 0 is never offered. "remove" sends a
 * validated account to the PASSWORD pane through RemovePasswordBridge.userSession. Any other
 * account is removed through the LOGON bridge; then the config is written, the entry is dropped
 * from the box and the account's directory is deleted. "cancel" hides the panel when logged on,
 * otherwise shows LOGON.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.utility.Toolbox;

import qnext.client.server.QNextServer;
import qnext.client.user.Account;

public class RemoveAccountControlPane extends DefaultControlPaneBridge
{
	// References
	private QNextServer client = null;
	private SkinControlPanel controlPane = null;
	private InstanceComboBox accountsBox = null;
	
	public RemoveAccountControlPane(QNextServer client)
	{
		this.client = client;
	}

	/**
	 * initialize()
	 */
	public boolean	initialize	(SkinControlPanel thePane, FrameTemplate frame)
	{
		controlPane = thePane;
		accountsBox = (InstanceComboBox) controlPane.findComponent(frame, "REMOVE_ACCOUNT.accounts", InstanceComboBox.class);

		// Returns false when the combo box is missing from the frame.
		return accountsBox != null;
	}

	/**
	 * parseAction()
	 */
	public void	parseAction	(InstanceQuery source, String[] query, int offset)
	{
		if(offset > 2)
		{
			if(query[2].equalsIgnoreCase("remove"))
				removeSelectedAccount();
			else
			{
				if(query[2].equalsIgnoreCase("cancel"))
				{
					if(client.getAccounts().isLoggedOn())
						controlPane.setVisible(false);
					else
						controlPane.activateRequest("LOGON");
				}
			}
		}
	}

	public InstanceQuery	getInitialFocus	()
	{
		return accountsBox;
	}

	/**
	 * activate()  Called when the requested frame displays
	 * Fill combobox with all defined accounts except the first one
	 */
	public void	activate	()
	{
		controlPane.getStatusControl().setStatus("");

		if(accountsBox != null)
		{
		String		name;

			// Cleared first so that repeated activations do not stack duplicate entries.
			accountsBox.removeAllItems();
			for(int i = 1; i < client.getAccounts().getCount(); ++i)
			{
				name = LogonBridge.accountLabel(client.getAccounts().getAccount(i));
				accountsBox.addItem(name);
				
				// Preselects the account whose uid matches the current one; if that is account 0,
				// which is not listed, the loop selects nothing.
				if(client.getAccounts().getUid() == client.getAccounts().getAccount(i).getUid())
					accountsBox.setSelectedItem(name);
			}
		}
	}

	protected void removeSelectedAccount()
	{
	int		zoneIndex;
	Account		theAccount;
	String		statusMsg = "";

		// Adding 1 undoes the offset from activate: box index 0 is account 1. No selection gives
		// -1, which becomes 0 and is caught below.
		zoneIndex = accountsBox.getSelectedIndex() + 1;
		if(zoneIndex < 1)
		{
			statusMsg = client.skin.findStringTableEntry("controlpanel.remacct.No_account_has_been");
			controlPane.getStatusControl().setTimedStatus(2, statusMsg);
			return;
		}

		// A validated account has to go through the password pane first
		theAccount = client.getAccounts().getAccount(zoneIndex);
		if(theAccount.isValidated())
		{
		RemovePasswordBridge	rpb = (RemovePasswordBridge) controlPane.findControlPaneBridge("PASSWORD");

			// With no PASSWORD bridge the action does nothing and shows no message.
			if(rpb == null)
				return;

			// The account is handed over before the pane is activated, so the password pane opens
			// on the right one.
			rpb.userSession = theAccount;
			controlPane.activateRequest("PASSWORD");
			return;
		}

		else
		{
		LogonBridge	lb = (LogonBridge) controlPane.findControlPaneBridge("LOGON");

			// Only this branch takes the account out of the list; the save, box update and
			// directory delete below run either way.
			if(lb != null)
			{
				statusMsg = client.skin.findStringTableEntry("controlpanel.remacct.Account");
				statusMsg = Toolbox.replaceAll(statusMsg, "%1", theAccount.getName());
				statusMsg = Toolbox.replaceAll(statusMsg, "%2", Integer.toString(theAccount.getUid()));
				controlPane.getStatusControl().setStatus(statusMsg);
				lb.removeAccount(theAccount);
			}
		}

		// Save current settings now
		client.writeConfig();

		// Update background control panels and go back to the login window, or, logged on, to
		// the account list
		accountsBox.removeItem(LogonBridge.accountLabel(theAccount));

		// The directory is deleted only after the config is written.
		theAccount.deleteDirectory(client.getAccountDirectoryFor(theAccount));

		if(controlPane.getAccessibleState() == 4)
			controlPane.activateRequest("LOGON");
		else
		{
			// Re-requesting this frame leads to activate, which blanks the status and refills the
			// box, so the removal message is set again afterwards.
			controlPane.activateRequest("REMOVE_ACCOUNT");
			controlPane.getStatusControl().setStatus(statusMsg);
		}
	}
}
