/*
 * Shows the user name, email, password and access-type fields of the account wizard page and turns
 * them into an account when the user moves on. createComponents builds the panel model and view,
 * install then takes the fields from that panel and hooks the password key listener, and the
 * controller preloads values through setUserName, setEmail, setPasswords and setAccess. The
 * fullAccess and appAccess flags set by the radio actions choose both the path in getNextResult
 * and the custom result code. In the full-access path, getNextResult checks for duplicate names
 * with the PageModel and then moves the node.
 */
package qnext.external.services.qnextmypc.account;

import com.zalrelix.skin.InstancePassword;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.AbstractButton;

import qnext.external.services.common.gui.configuration.ApplyException;
import qnext.external.services.common.gui.configuration.AlertException;
import qnext.external.services.common.gui.configuration.ConfigurationPanel;
import qnext.external.services.common.gui.skinsupport.ActionsBase;
import qnext.external.services.debug.Debug;
import qnext.external.services.qnextmypc.dialog.PageModel;
import qnext.external.services.qnextmypc.messages.Account;
import qnext.external.services.qnextmypc.messages.AccountName;
import qnext.external.services.qnextmypc.messages.ControlRights;
import qnext.external.services.qnextmypc.messages.InvalidNameException;
import qnext.external.services.qnextmypc.messages.MyPCResource;
import qnext.external.services.qnextmypc.messages.PermissionException;
import qnext.external.services.qnextmypc.messages.SharedApplication;
import qnext.services.api.SkinAPI;

public class AccountDetailsGui
    extends ConfigurationPanel
{
    /**
     * userName password field
     */
    private InstancePassword passwordField;

    /**
     * userName confirm password field
     */
    private InstancePassword confirmField;

    /**
     * userName
     */
    private InstanceTextField userNameField;

    /**
     * email
     */
    private InstanceTextField emailField;

    /**
     * flag to indicate application access
     */
    private boolean appAccess;

    /**
     * flag to indicate full access
     */
    private boolean fullAccess;

    /**
     * flag to allow remote control
     */
    private boolean controlEnabled;

    /**
     * corresponding controller
     */
    private AccountController controller;

    /**
     * my pc manager
     */
    private PageModel shareManager;

    /**
     * Creates an AccountDetailsGui.
     */
    public AccountDetailsGui(SkinAPI skinAPI, PageModel shareManager)
    {
        super(skinAPI);
        // The panel model must exist before setShareManager and install, which both rely on fields
        // set here.
        this.createComponents();
        this.setShareManager(shareManager);
    }

    /**
     * Creates the panel model, its view and the action handler.
     */
    protected void createComponents()
    {
        // Failures are only logged, so panelModel and view may stay unset and later calls would
        // then fail.
        try
        {
            // create the specific panel GUI model
            this.panelModel = new AccountPanel();
            this.view = panelModel.createView();
            this.view.setSkinApi(skinApi);

            // create action handler
            AccountDetailsActions actionHandler = new AccountDetailsActions();
            this.view.setActionHandler(actionHandler);
        }
        catch(Exception ex)
        {
            Debug.log("KMyPCUserDetailsGui not initializred", Debug.ErrorLevel.WARN,true);
        }
    }

    public void install() throws Exception
    {
        super.install();

        // The updater set on this panel must be an AccountController, or this cast throws.
        this.controller = (AccountController)updater;
        // link to text field
		this.userNameField = ((AccountPanel)panelModel).getUserNameField();
        this.emailField = ((AccountPanel)panelModel).getEmailField();

        this.passwordField = ((AccountPanel)panelModel).getPasswordField();
        this.confirmField = ((AccountPanel)panelModel).getConfirmField();

        // The first key press in the password field for an existing account clears the masked
        // placeholder; see resetFields.
        this.passwordField.addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent keyEvent)
            {
                AccountDetailsGui.this.resetFields();
            }
        });
    }

    public String getAlertMessage()
            throws AlertException
    {
        // Moves focus to the user name field before the alert is shown.
        this.userNameField.requestFocus();

        return super.getAlertMessage();
    }

    public void apply()
            throws Exception
    {
    }

    /**
     * Returns true to indicate that the next button is enabled.
     * @return Return true, indicating that this panel is always complete.
     */
    public boolean isComplete()
    {
        return true;
    }

    /**
     * Validates the form and builds the account. With full access and no initial account, it
     * creates a new account in update mode 1. With full access and an initial account, it uses
     * update mode 3 and rebuilds the account from the typed passwords if they were retyped,
     * otherwise copying the original. With app access it only checks that the name is not already
     * taken. Any InvalidNameException or PermissionException becomes an ApplyException.
     */
    public int getNextResult()
        throws ApplyException
    {
        Account initialAccount = this.controller.getShareRecord();

        try
        {
            if (true == this.fullAccess)
            {
                Vector appsToShare = new Vector();
                // In full access a single EMPTY_APP entry stands for the shared applications list.
                appsToShare.add(SharedApplication.EMPTY_APP);

                int updateUserAccount;
                Account updatedAccount;
                if (null == initialAccount)
                {
                    updateUserAccount = 1;

                    updatedAccount = new Account(this.getUserName(),
                            this.getPassword(), this.getConfirmPassword(),
                            this.getAccessLevel(),
                            this.getEmail(),appsToShare);

                    // isItemSelected with mode 1 is the duplicate-name check; a match stops
                    // creation with message 22.
                    if (true == this.shareManager.isItemSelected(updatedAccount, 1))
                        throw new ApplyException(MyPCResource.getString(22));

                }
                else
                {
                    updateUserAccount = 3;

                    // newAccount is true only after the user typed in the password field, so the
                    // typed passwords replace the stored ones.
                    if (true == this.controller.isNewAccount())
                    {
                        updatedAccount = new Account(this.getUserName(),
                                this.getPassword(), this.getConfirmPassword(),
                                this.getAccessLevel(),
                                this.getEmail(), appsToShare);
                    }
                    else // existing
                    {
                        // Keeps the original account's other data and changes only the name,
                        // access level, email and shared list.
                        updatedAccount = Account.copyOf(initialAccount,
                                this.getUserName(),
                                this.getAccessLevel(),
                                this.getEmail(), appsToShare);
                    }

                    AccountName initialUserName = initialAccount.getAccountId();

                    // The duplicate check runs only when the name changed, so keeping one's own
                    // name does not count as a clash.
                    if (false == updatedAccount.getAccountId().equals(initialUserName))
                    {
                        if (true == this.shareManager.isItemSelected(updatedAccount, 1))
                            throw new ApplyException(MyPCResource.getString(22));
                    }
                }

                try
                {
                    // The move happens only in the full-access branch; the app-access branch
                    // passes no node to the PageModel here.
                    this.shareManager.moveNode(initialAccount, updatedAccount,updateUserAccount);
                }
                catch (PermissionException ex)
                {
                    throw new ApplyException(MyPCResource.getString(21), ex);
                }
            }
            else if (true == this.appAccess)
            {
                // Built with a null shared list only so the name can be checked; this account is
                // not stored.
                Account updatedAccount = new Account(this.getUserName(),
                        this.getPassword(), this.getConfirmPassword(),
                        this.getAccessLevel(),
                        this.getEmail(), null);

                if (true == this.shareManager.isItemSelected(updatedAccount, 1))
                {
                    // A name match is allowed only when it is the account being edited; for
                    // example, renaming "bob" to an existing "ann" throws.
                    if (null == initialAccount ||
                            !initialAccount.getAccountId().equals(updatedAccount.getAccountId()))
                    {
                        throw new ApplyException(MyPCResource.getString(22));
                    }
                }
            }
            else
                throw new ApplyException(MyPCResource.getString(MyPCResource.ACC_NO_ACCESS_TYPE));

            return 50;
        }
        catch (InvalidNameException ex)
        {
            throw new ApplyException(ex.getMessage(), ex);
        }
    }

    public String getHeader()
    {
        String header;
        if (null == this.controller.getShareRecord())
            header = MyPCResource.getString(MyPCResource.CREATE_ACCOUNT_TITLE);
        else
            header = MyPCResource.getString(MyPCResource.EDIT_ACCOUNT_TITLE);

        return header;
    }

    public boolean hasCustomNext()
    {
        // After any setFullAccess call exactly one flag is true, so this is false only before
        // setAccess or a radio action has run.
        return (true == this.fullAccess) || (true == this.appAccess);
    }

    public int getCustomResult()
    {
        // Same flag-to-result mapping that setFullAccess pushes to containerView.
        if (true == this.fullAccess)
            return 7;
        else if (true == this.appAccess)
            return 1;

        throw new IllegalStateException("Illegal state!");
    }

    private void setShareManager(PageModel shareManager)
    {
        this.shareManager = shareManager;
    }

    void setAccess(boolean fullAccess, ControlRights controlRights)
    {
        boolean controlFlag = false;
        // DENIED maps to a true control flag; getAccessLevel maps it back, so the value
        // round-trips.
        if (true == controlRights.equals(ControlRights.DENIED))
            controlFlag = true;

        // update panel
        ((AccountPanel)this.panelModel).applyAccess(fullAccess, controlFlag);

        this.setFullAccess(fullAccess);
        this.controlEnabled = controlFlag;
    }

    boolean isFullAccess()
    {
        return this.fullAccess;
    }

	void setEmail(String email)
	{
		this.emailField.setText(email);
	}

	String getEmail()
	{
        return this.emailField.getText();
	}

	void setUserName(String userName)
	{
		this.userNameField.setText(userName);
	}

	String getUserName()
    {
        return this.userNameField.getText();
    }

    /**
     * Writes the same text into both fields so that an existing account passes the confirm match.
     */
    void setPasswords(String password)
    {
        ((AccountPanel)this.panelModel).getPasswordField().setText(password);
        ((AccountPanel)this.panelModel).getConfirmField().setText(password);
    }

    String getPassword()
    {
        // getPassword returns a char array, which is converted here to a String.
        char[] pass = this.passwordField.getPassword();
        return new String(pass);
    }

    String getConfirmPassword()
    {
        char[] pass = this.confirmField.getPassword();
        return new String(pass);
    }

    ControlRights getAccessLevel()
    {
        ControlRights controlRights = ControlRights.ALLOWED;
        if (true == this.controlEnabled)
        {
            controlRights = ControlRights.DENIED;
        }

        return controlRights;
    }

    private void setFullAccess(boolean fullAccess)
    {
        this.fullAccess = fullAccess;
        // The two access flags are kept opposite, so only one radio state can hold.
        this.appAccess = !fullAccess;

        // The container view may not be attached yet; the result is then set only through
        // getCustomResult.
        if (null != this.containerView)
        {
            if (true == this.fullAccess)
                this.containerView.setResult(7);
            else
                this.containerView.setResult(1);
        }
    }

    private void setControlEnabled(boolean controlEnabled)
    {
        this.controlEnabled = controlEnabled;
    }

    /**
     * Set flag to create new user name
     */
    private void resetFields()
    {
        // The check makes this run once per load: after the fields are cleared, later key presses
        // leave them alone.
        if (false == this.controller.isNewAccount())
        {
            this.passwordField.setText("");
            this.confirmField.setText("");

            this.controller.setNewAccount(true);
        }
    }

    /**
     * Dispatches skin actions from the access radio buttons and the control check box; the first
     * parameter is the action token.
     */
    private class AccountDetailsActions extends ActionsBase
	{
        private static final String changeAppAccessToken = "ChangeAppAccess";
        private static final String changeFullAccessToken = "ChangeFullAccess";

        private static final String enableControlToken = "EnableControl";

		/**
		 * implementation of abstract method
		 */
		protected void handleAction(InstanceQuery componentSource,
			Collection parameters)
		{
            // retrieve action key from parameter collection
            Object actionKey = "";
			Iterator iter = parameters.iterator();

			try
			{
				// An empty parameter collection throws NoSuchElementException here, which the
				// catch below logs with the token still "".
				actionKey = iter.next();

                if (actionKey.equals(changeAppAccessToken))
                {
                    // cast InstanceQuery to AbstractButton
                    boolean selected = ((AbstractButton)componentSource).isSelected();
                    // The app-access button selected means full access off, so its state is
                    // inverted before it is passed on.
                    AccountDetailsGui.this.setFullAccess(!selected);
                }
                else if (actionKey.equals(changeFullAccessToken))
                {
                    // cast InstanceQuery to AbstractButton
                    boolean selected = ((AbstractButton)componentSource).isSelected();
                    AccountDetailsGui.this.setFullAccess(selected);
                }
                else if (actionKey.equals(enableControlToken))
                {
                    // cast InstanceQuery to AbstractButton
                    boolean selected = ((AbstractButton)componentSource).isSelected();
                    AccountDetailsGui.this.setControlEnabled(selected);
                }
				else
				{
					Debug.log("Invalid action token: " + actionKey,
                        Debug.ErrorLevel.WARN, true);
				}
			}
			catch (NoSuchElementException ex)
			{
				Debug.logExceptionAt(ex, Debug.ErrorLevel.WARN);
				Debug.log("Last valid token: " + actionKey, Debug.ErrorLevel.WARN,
					false);
			}
		}

		/**
		 * implementation of abstract method
		 */
		protected String getSectionKey()
		{
			// Actions are looked up under the account node's prefix, the same prefix that
			// AccountConfig uses to build its component keys.
			return AccountConfig.getInstance().getPrefix();
		}
	}
}
