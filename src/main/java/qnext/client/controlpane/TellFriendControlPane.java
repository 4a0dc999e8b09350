/*
 * Sends a "tell a friend" request to the server from a form that holds the user's name and email,
 * a friend's name and email, and a message. initialize finds the form components, disables the
 * sender fields and the submit button, and starts a LookupThread. That thread searches the server
 * by the current account's uid to prefill the sender details, then re-enables the fields and the
 * button. A submit action starts a SubmitThread that validates the fields, calls the server and
 * shows the result. The sending flag and the disabled button let only one request run at a time,
 * and savedName and savedEmail carry the sender details into every reset.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.utility.Toolbox;

import qnext.common.AccountInfo;
import qnext.common.SearchCriteria;
import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;

public class TellFriendControlPane extends DefaultControlPaneBridge
{
	private QNextServer context = null;

	private SkinControlPanel controlPanel = null;

	private InstanceTextField nameField = null;

	private InstanceTextField emailField = null;

	private InstanceTextField receiveNameField = null;

	private InstanceTextField receiveEmailField = null;

	private InstanceTextPane messageField = null;

	private InstanceQuery submitButton = null;

	/**
	 * Sender values restored by resetFields; the lookup sets them and each successful submit
	 * replaces them.
	 */
	private String savedName = "";

	private String savedEmail = "";

	private boolean sending = false;

	public TellFriendControlPane(QNextServer context)
	{
		this.context = context;
	}

	public boolean initialize(SkinControlPanel panel, FrameTemplate base)
    {
		this.controlPanel = panel;
		this.nameField = (InstanceTextField) panel.findComponent(base, "TELL_A_FRIEND.send.name", com.zalrelix.skin.InstanceTextField.class);
		this.emailField = (InstanceTextField) panel.findComponent(base, "TELL_A_FRIEND.send.email", com.zalrelix.skin.InstanceTextField.class);
		this.receiveNameField = (InstanceTextField) panel.findComponent(base, "TELL_A_FRIEND.receive.name", com.zalrelix.skin.InstanceTextField.class);
		this.receiveEmailField = (InstanceTextField) panel.findComponent(base, "TELL_A_FRIEND.receive.email", com.zalrelix.skin.InstanceTextField.class);
		this.messageField = (InstanceTextPane) panel.findComponent(base, "TELL_A_FRIEND.message", com.zalrelix.skin.InstanceTextPane.class);
		this.submitButton = panel.findComponent(base, "TELL_A_FRIEND.submit");
		if(this.nameField != null)
			this.nameField.setEnabled(false);
		if(this.emailField != null)
			this.emailField.setEnabled(false);
		if(this.submitButton != null)
			this.submitButton.getBaseComponent().setEnabled(false);
		// The lookup runs in the background, so initialize returns before the sender fields are
		// prefilled or re-enabled.
		LookupThread threadme = new LookupThread();
		threadme.start();
		// True only when all six components were found.
		return((this.nameField!=null)&&(this.emailField!=null)&&(this.receiveNameField!=null)&&(this.receiveEmailField!=null)&&(this.messageField!=null)&&(this.submitButton!=null));
    }

	public void parseAction(InstanceQuery targetComponent, String[] idTokens, int idTokenCount)
    {
		if(idTokenCount > 2)
		{
			if(idTokens[2].equalsIgnoreCase("submit"))
			{
				// Repeated submits are ignored until SubmitThread's finally block clears the flag.
				if(!this.sending)
				{
					this.sending = true;
					this.submitButton.getBaseComponent().setEnabled(false);
					SubmitThread threadme = new SubmitThread();
					threadme.start();
				}
			}
		}
    }

	public InstanceQuery getInitialFocus()
    {
		return this.nameField;
    }
    
	/**
	 * Each activation clears the status and resets the form, discarding any unsent friend details
	 * and message.
	 */
	public void activate()
    {
		if(this.controlPanel == null)
			return;
		this.controlPanel.getStatusControl().setStatus("");
		this.resetFields();
    }

	public void hide()
    {
		if(this.controlPanel != null)
			this.controlPanel.releaseModal();    
    }

	public void show()
    {
		this.activate();
    }

	/**
	 * A timed message first blanks the untimed status and is then set through the timed call with
	 * 2; an untimed message simply replaces the status. Nothing is shown before initialize stores
	 * a panel.
	 */
	private void showStatus(String status, boolean isTimed)
	{
		if(this.controlPanel != null)
		{
			if(isTimed)
			{
				this.controlPanel.getStatusControl().setStatus("");
				this.controlPanel.getStatusControl().setTimedStatus(2,status);
			}
			else
				this.controlPanel.getStatusControl().setStatus(status);
		}
	}

	/**
	 * Refills the sender fields from the saved values, empties the recipient fields and the
	 * message, and moves focus to the name field.
	 */
	private void resetFields()
	{
		this.nameField.setText(this.savedName);
		this.emailField.setText(this.savedEmail);
		this.receiveNameField.setText("");
		this.receiveEmailField.setText("");
		this.messageField.setText("");
		this.nameField.requestFocusInWindow();
	}

	private class SubmitThread extends Thread
	{
		public void run()
		{
			try
			{
				// first, get & validate all input fields
				String yourName = TellFriendControlPane.this.nameField.getText();
				if(yourName.length() == 0)
				{
					TellFriendControlPane.this.nameField.requestFocusInWindow();
					TellFriendControlPane.this.showStatus(TellFriendControlPane.this.context.stringTable.findStringTableEntry("controlpanel.tellfriend.send.name"),true);
					return;
				}
				String yourEmail = TellFriendControlPane.this.emailField.getText();
				if(yourEmail.length() == 0)
				{
					TellFriendControlPane.this.emailField.requestFocusInWindow();
					TellFriendControlPane.this.showStatus(TellFriendControlPane.this.context.stringTable.findStringTableEntry("controlpanel.tellfriend.send.email"),true);
					return;
				}
				// An email that is present but rejected by Toolbox.isValidEmail gets its own
				// message, separate from the empty case.
				if(Toolbox.isValidEmail(yourEmail) == false)
				{
					TellFriendControlPane.this.emailField.requestFocusInWindow();
					TellFriendControlPane.this.showStatus(TellFriendControlPane.this.context.stringTable.findStringTableEntry("controlpanel.tellfriend.send.valid"),true);
					return;
				}
				String friendName = TellFriendControlPane.this.receiveNameField.getText();
				if(friendName.length() == 0)
				{
					TellFriendControlPane.this.receiveNameField.requestFocusInWindow();
					TellFriendControlPane.this.showStatus(TellFriendControlPane.this.context.stringTable.findStringTableEntry("controlpanel.tellfriend.receive.name"),true);
					return;
				}
				String friendEmail = TellFriendControlPane.this.receiveEmailField.getText();
				if(friendEmail.length() == 0)
				{
					TellFriendControlPane.this.receiveEmailField.requestFocusInWindow();
					TellFriendControlPane.this.showStatus(TellFriendControlPane.this.context.stringTable.findStringTableEntry("controlpanel.tellfriend.receive.email"),true);
					return;
				}
				if(Toolbox.isValidEmail(friendEmail) == false)
				{
					TellFriendControlPane.this.receiveEmailField.requestFocusInWindow();
					TellFriendControlPane.this.showStatus(TellFriendControlPane.this.context.stringTable.findStringTableEntry("controlpanel.tellfriend.receive.valid"),true);
					return;
				}
				String message = TellFriendControlPane.this.messageField.getText();
		
				// second, send the request to the server
				Account testAccount = TellFriendControlPane.this.context.getAccounts().getCurrentAccount();
				TellFriendControlPane.this.showStatus(TellFriendControlPane.this.context.stringTable.findStringTableEntry("controlpanel.tellfriend.Submitting"),false);
				// The current account supplies the uid, zone and peer selection sent with the form
				// text.
				QNextServerLayer.ServerResponse sr = TellFriendControlPane.this.context.serverLayer.tellFriend(testAccount.getUid(),testAccount.getZoneSelection(),testAccount.getPeerSelection(),yourName,yourEmail,friendName,friendEmail,message);
				
				// third, see if the server accepted the request or not
				boolean success = sr.getStatus() == 1 ? true : false;
				if(!success)
					TellFriendControlPane.this.showStatus(sr.getMessage(),true);	// got an error, display msg
				else
				{
					// got a success, tell user and reset fields
					String msgPattern = TellFriendControlPane.this.context.stringTable.findStringTableEntry("controlpanel.tellfriend.result");
					// For example, a friend name of Ann replaces %1 in the result template with
					// Ann.
					String statusMsg = Toolbox.replaceAll(msgPattern, "%1", friendName);
					TellFriendControlPane.this.showStatus(statusMsg,false);
					
					// keep user info so the fields are refilled on reset
					TellFriendControlPane.this.savedName = yourName;
					TellFriendControlPane.this.savedEmail = yourEmail;
					TellFriendControlPane.this.resetFields();  
				}
			}
			finally
			{
				// Runs after every outcome, including the validation returns, and re-enables
				// submit for the next request.
				TellFriendControlPane.this.submitButton.getBaseComponent().setEnabled(true);
				TellFriendControlPane.this.sending = false;
			}
		}
	}

	private class LookupThread extends Thread
	{
		public void run()
		{
			// can we find the user's name and email address? go through the motions
			// to find this user's entry by looking up using their uid
			if(TellFriendControlPane.this.nameField == null)
				return;
			if(TellFriendControlPane.this.emailField == null)
				return;
			try
			{
				Account acc = TellFriendControlPane.this.context.getAccounts().getCurrentAccount();
				SearchCriteria[] sca = new SearchCriteria[1];
				// Searches for the current account's uid as text with criterion type 1 and match
				// type 1. These are the codes the search pane uses for item value 1 with exact
				// matching.
				sca[0] = new SearchCriteria(Integer.toString(acc.getUid()),1,1,1);
				AccountInfo[] accountList = null;
				QNextServerLayer.ServerResponse sr = TellFriendControlPane.this.context.serverLayer.userSearch(sca);
				if(sr.getStatus() == 1)
					accountList = (AccountInfo[]) sr.getData();
				if(accountList != null)
				{
					// Only a single match is used; no match or several matches leave the saved
					// values and the fields as they were.
					if(accountList.length == 1)
					{
						// Joins first and last name with a space. If both are empty, the result is
						// just the space (length 1) and is turned back into an empty string.
						TellFriendControlPane.this.savedName = ""+accountList[0].getFirstName()+" "+accountList[0].getLastName();
						if(TellFriendControlPane.this.savedName.length() == 1)
							TellFriendControlPane.this.savedName = "";
						TellFriendControlPane.this.savedEmail = accountList[0].getEmail();
						TellFriendControlPane.this.nameField.setText(TellFriendControlPane.this.savedName);
						TellFriendControlPane.this.emailField.setText(TellFriendControlPane.this.savedEmail);
					}
				}
			}
			finally
			{
				// Re-enables the sender fields and the submit button whether or not the lookup
				// succeeded.
				TellFriendControlPane.this.nameField.setEnabled(true);
				TellFriendControlPane.this.emailField.setEnabled(true);
				TellFriendControlPane.this.submitButton.getBaseComponent().setEnabled(true);
			}

		}
	}
}
