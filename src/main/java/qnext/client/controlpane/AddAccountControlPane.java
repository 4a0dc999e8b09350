/*
 * Adds an account by its numeric user id, typed in the field or picked in the SEARCH pane. The
 * "add" action, or a search result with a pick, starts a background thread. It checks for a
 * duplicate, asks the server layer for the name, creates and registers an Account, refreshes the
 * LOGON pane and writes the config. The adding flag and the disabled add button allow one lookup
 * at a time, and the worker's finally block gives both back on the event thread. "search"
 * registers this pane as the SEARCH pane's listener, so onSearchResult brings the user back here.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinControlPaneBridge;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.utility.Toolbox;

import qnext.common.AccountInfo;
import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;

public class AddAccountControlPane extends DefaultControlPaneBridge implements SearchControlPane.SearchListener
{
	// References
	private QNextServer client = null;
	private InstanceTextField accountField = null;
	private InstanceButton		addButton = null;
	private SkinControlPanel controlPane = null;
	/**
	 * Stops a second lookup from starting while one runs. It is set on the calling thread and
	 * cleared on the event thread when the worker ends.
	 */
	private boolean adding = false;

	public AddAccountControlPane(QNextServer client)
	{
		this.client = client;
	}

	/**
	 * initialize()
	 */
	public boolean	initialize	(SkinControlPanel thePane, FrameTemplate frame)
	{
		controlPane = thePane;
		accountField = (InstanceTextField) controlPane.findComponent(frame, "ADD_ACCOUNT.account", InstanceTextField.class);
		addButton = (InstanceButton) controlPane.findComponent(frame, "ADD_ACCOUNT.add", InstanceButton.class);

		// Returns false when either named component is missing from the frame.
		return accountField != null && addButton != null;
	}

	/**
	 * parseAction()
	 */
	public void	parseAction	(InstanceQuery source, String[] query, int offset)
	{
		if(offset > 2)
		{
			if(query[2].equalsIgnoreCase("add"))
			{
				// A second "add" while a lookup is running is ignored, not queued.
				if(!adding)
				{
					adding = true;
					addButton.setEnabled(false);
					new AddAccountThread().start();
				}
			}
			else if(query[2].equalsIgnoreCase("search"))
			{
				controlPane.activateRequest("SEARCH");

				SkinControlPaneBridge bridge = controlPane.findControlPaneBridge("SEARCH");

				// The instanceof test also covers a missing SEARCH bridge, since null is never an
				// instance.
				if(bridge instanceof SearchControlPane)
				{
					SearchControlPane p = (SearchControlPane) bridge;
					// Registering before clearing means the next pick is reported to this pane
					// with empty criteria.
					p.setListener(this);
					p.clearCriteria();
				}
			}

			else if(query[2].equalsIgnoreCase("cancel"))
			{
				if(client.getAccounts().isLoggedOn())
					controlPane.setVisible(false);
				else
					controlPane.activateRequest("LOGON");
			}
		}
	}

	public void onSearchResult(AccountInfo info)
	{
		// A null result still returns to this pane but leaves the field alone and starts no
		// lookup.
		if(info != null)
			accountField.setText(info.getAccountName());

		controlPane.activateRequest("ADD_ACCOUNT");

		// As with the add action, if a lookup is already running, the picked name lands in the
		// field but is not looked up.
		if(!adding && info != null)
		{
			adding = true;
			addButton.setEnabled(false);
			new AddAccountThread().start();
		}
	}

	public InstanceQuery getInitialFocus()
	{
		return accountField;
	}

	/**
	 * activate()  Called when the requested frame displays
	 */
	public void	activate	()
	{
		controlPane.getStatusControl().setStatus("");
	}

	public void hide()
	{
	}

	public void show()
	{
	}

	private class AddAccountThread extends Thread
	{
		public void run()
		{
		String		name;
		Account		newAccount;
		LogonBridge	logonPane;
		int		u = 0;
		String		statusMsg = "";
		QNextServerLayer.ServerResponse		sr;

			try
			{
				try
				{
					// The field must hold a decimal user id: " 1234 " trims to 1234, while "abc"
					// jumps to the NumberFormatException handler below.
					u = Integer.valueOf(accountField.getText().trim()).intValue();

					// A known id stops here, before any server call.
					if(client.getAccounts().findZoneById(u) != null)
					{
						statusMsg = client.skin.findStringTableEntry("controlpanel.addacct.The_account_already");
						controlPane.getStatusControl().setTimedStatus(2, statusMsg);
						return;
					}

					statusMsg = client.skin.findStringTableEntry("controlpanel.addacct.Querying_server_for");
					controlPane.getStatusControl().setStatus(statusMsg);

					sr = client.serverLayer.userName(u);
					// Only status 1 counts as success; any other status reports failure with the
					// id substituted for %1.
					if(sr.getStatus() == 1)
						name = (String) sr.getData();

					else
					{
						statusMsg = client.skin.findStringTableEntry("controlpanel.addacct.Unable_to_access_an");
						statusMsg = Toolbox.replaceAll(statusMsg, "%1", Integer.toString(u));
					
						controlPane.getStatusControl().setTimedStatus(2, statusMsg);
						return;
					}

					// The account is registered in the list before its name and uid are set.
					newAccount = new Account(client.getAccounts());
					client.getAccounts().addAccount(newAccount);

					newAccount.setName(name);
					newAccount.setUid(u);
					// The field is cleared only on success, so rejected input stays for editing.
					accountField.setText("");

					logonPane = (LogonBridge) controlPane.findControlPaneBridge("LOGON");

					// Without a LOGON bridge there is no status message and no refresh, but the
					// config is still written below.
					if(logonPane != null)
					{
						statusMsg = client.skin.findStringTableEntry("controlpanel.addacct.Account");
						statusMsg = Toolbox.replaceAll(statusMsg, "%1", newAccount.getName());
						statusMsg = Toolbox.replaceAll(statusMsg, "%2", Integer.toString(newAccount.getUid()));
						controlPane.getStatusControl().setStatus(statusMsg);
						logonPane.refreshAccounts(newAccount);
					}

					// Save current settings now
					client.writeConfig();

					// Only accessible state 4 switches to LOGON; in any other state the pane stays
					// put.
					if(controlPane.getAccessibleState() == 4)
						controlPane.activateRequest("LOGON");
				}

				catch(NumberFormatException e)
				{
					statusMsg = client.skin.findStringTableEntry("controlpanel.addacct.Invalid_format_for_an");
					controlPane.getStatusControl().setTimedStatus(2, statusMsg);
					return;
				}
			}

			finally
			{
				// Runs on every exit, including the early returns and exceptions, so the add
				// button can't stay disabled. Given back on the event thread, where the clicked
				// button's own state change could otherwise disable it again.
				Toolbox.invokeLater(new Runnable()
				{
					public void run()
					{
						addButton.setEnabled(true);
						adding = false;
					}
				});
			}
		}
	}
}
