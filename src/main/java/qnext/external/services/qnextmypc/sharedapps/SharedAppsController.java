package qnext.external.services.qnextmypc.sharedapps;

import java.util.List;

import org.w3c.dom.Element;

import qnext.external.services.common.binding.CloneableBindable;
import qnext.external.services.qnextmypc.messages.Account;
import qnext.external.services.qnextmypc.messages.AccountEditor;
import qnext.external.services.qnextmypc.messages.ControlRights;

/**
 * Links the shared-applications page to the account editor session. It persists nothing, so
 * readConfig and writeConfig are empty.
 */
public class SharedAppsController
    extends CloneableBindable
{

	/**
	 * GUI that we interact with
	 */
	private SharedAppsGui gui;

	private AccountEditor session;

	public SharedAppsController(AccountEditor accountEditor)
	{
		this.session = accountEditor;
	}

	public void readConfig(Element configurationNode)
	{
	}

	public void writeConfig(Element configurationNode)
	{
	}

	/**
	 * On reset, hands the edited account's shared items to the GUI. It passes null when there is
	 * no account or the list is empty, so only the share manager's applications are shown.
	 */
	public void setModified(boolean newValue)
	{
		if (false == newValue)
		{
			// retrieved account to edit
			Account account = this.session.getAccountToEdit();
			List sharedItems = null; // shared items collection

			// check if account to edit is valid
			if (null != account &&
				null != account.getSharedItems() && 0 != account.getSharedItems().size())
			{
				sharedItems = account.getSharedItems();
			}

			// pass retrieved data to corresponding GUI
			this.gui.setSharedEntries(sharedItems);
		}
	}

    /**
     * Set the GUI to be associated with this controller
     * @param gui will be set to this value
     */
	public void setGui(SharedAppsGui gui)
	{
		this.gui = gui;
	}

	boolean isSharingEnabled()
	{
		return session.isValid();
	}

    String getUserName()
    {
        return this.session.getUserName();
    }

	String getPassword()
	{
		return this.session.getPassword();
	}

	String getConfirmPassword()
	{
		return this.session.getConfirmPassword();
	}

	String getEmail()
	{
		// The email is taken from the session's display name.
		return this.session.getDisplayName();
	}

	ControlRights getAccessLevel()
	{
		// The access level is taken from the session's share selection.
		return this.session.getShareSelection();
	}

    Account getRecord()
    {
		return this.session.getAccountToEdit();
	}

    Account getPreviousRecord()
    {
        return this.session.getOriginalAccount();
    }

    void setRecord(Account record)
    {
		// Writes the original account, which getPreviousRecord then reads back.
		this.session.setOriginalAccount(record);
	}

	public void writeXml(Element target) {
		writeConfig(target);
	}

	public void readXml(Element source) {
		readConfig(source);
	}
}
