/*
 * Links the account page's GUI to the shared AccountEditor session: it fills the GUI from the
 * account being edited and hands the GUI's field values back to callers. setDetailsGui must be
 * called before setModified or any getter, because each of them goes through detailsGui. The
 * newAccount flag records whether the password fields hold newly typed text or only the masked
 * placeholder.
 */
package qnext.external.services.qnextmypc.account;

import org.w3c.dom.Element;

import qnext.external.services.common.binding.CloneableBindable;
import qnext.external.services.qnextmypc.messages.Account;
import qnext.external.services.qnextmypc.messages.AccountEditor;
import qnext.external.services.qnextmypc.messages.ControlRights;

public class AccountController extends CloneableBindable
{
	public static final String sectionName = "Account";

	/**
	 * Shown in both password fields for an existing account, so its real password is never written
	 * into the GUI.
	 */
	private static final String maskedPassword = "********";

    /**
     * corresponding GUI component
     */
    private AccountDetailsGui detailsGui;

    /**
     * flag that indicates which account to work with: new or existing
     */
    private boolean newAccount = false;

    private AccountEditor accountEditor;

	public AccountController(AccountEditor accountEditor)
	{
		this.accountEditor = accountEditor;
	}

    public void setModified(boolean newValue) {
        // Only a reset to unmodified reloads the GUI; setModified(true) does nothing.
        if (false == newValue)
        {
            Account account = this.accountEditor.getAccountToEdit();
            if (null != account)
            {
                // Clears the flag so that password typing is detected again after each reload.
                this.newAccount = false;

                // get userName
                String userName = account.getAccountId().getName();
                // set to ui
                this.detailsGui.setUserName(userName);

                String email = account.getEmail();
                this.detailsGui.setEmail(email);

                // AccountDetailsGui.resetFields clears this placeholder on the first key press and
                // sets newAccount to true.
                this.detailsGui.setPasswords(maskedPassword);

                boolean fullAccess = account.getControls().isFullAccess();
                ControlRights controlRights = account.getControls().getAccessLevel();
                this.detailsGui.setAccess(fullAccess, controlRights);
            }
            else
            {
                // no account to edit: clear the fields
                this.detailsGui.setUserName("");
                this.detailsGui.setEmail("");
                this.detailsGui.setPasswords("");
                // With no account the form starts at full access with control rights ALLOWED.
                this.detailsGui.setAccess(true, ControlRights.ALLOWED);
            }
		}
	}

	public void readConfig(Element configurationNode)
	{
	}

    public void writeConfig(Element configurationNode)
    {
	}

    public void setDetailsGui(AccountDetailsGui detailsGui)
    {
		this.detailsGui = detailsGui;
	}

    public void setNewAccount(boolean newAccount)
    {
		this.newAccount = newAccount;
	}

    public boolean isNewAccount()
    {
		return newAccount;
	}

    public String getPassword()
    {
		return (this.detailsGui.getPassword());
	}

    public String getConfirmPassword()
    {
		return (this.detailsGui.getConfirmPassword());
	}

	/**
	 * May return null, which AccountDetailsGui reads as "create a new account".
	 */
	Account getShareRecord()
	{
		return accountEditor.getAccountToEdit();
	}

	/**
	 * Stores the account as the editor's original account.
	 */
	void saveRecord(Account account)
	{
		accountEditor.setOriginalAccount(account);
	}

    public String getUserName()
    {
        return this.detailsGui.getUserName();
    }

    public String getEmail()
    {
        return this.detailsGui.getEmail();
    }

    public ControlRights getAccessLevel()
    {
        return this.detailsGui.getAccessLevel();
    }

	public void writeXml(Element target) {
		writeConfig(target);
	}

	public void readXml(Element source) {
		readConfig(source);
	}
}
