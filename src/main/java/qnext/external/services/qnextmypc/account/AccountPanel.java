/*
 * Wraps the skin layout of the account page: AccountConfig supplies the layout, and bindComponents
 * looks up the four input fields by its keys. applyAccess pushes the access type and the control
 * flag into the skin state and refreshes the view. The getters return null until bindComponents
 * has run.
 */
package qnext.external.services.qnextmypc.account;

import com.zalrelix.skin.InstancePassword;
import com.zalrelix.skin.InstanceTextField;

import qnext.external.services.common.gui.configuration.panel.ConfigurationComponent;
import qnext.external.services.common.gui.skinsupport.MenuItemBase;

class AccountPanel
	extends ConfigurationComponent
{
    private InstanceTextField userNameField;

    private InstancePassword passwordField;

    private InstancePassword confirmField;

    private InstanceTextField emailField;

	protected MenuItemBase createLayout()
	{
		// The layout comes from the AccountConfig singleton, which later serves as config in
		// bindComponents.
		return AccountConfig.getInstance();
	}

	protected void bindComponents()
    {
        super.bindComponents();
        AccountConfig accountConfig = ((AccountConfig)config);

        // Each lookup uses a key from AccountConfig; the casts require the skin to define
        // components of these types under those keys.
        this.userNameField = (InstanceTextField)this.findComponent(accountConfig.userNameLabel);
        this.emailField = (InstanceTextField)this.findComponent(accountConfig.emailLabel);
        this.passwordField = (InstancePassword)this.findComponent(accountConfig.passwordLabel);
        this.confirmField = (InstancePassword)this.findComponent(accountConfig.confirmPasswordLabel);
    }

    InstanceTextField getUserNameField()
    {
        return this.userNameField;
    }

    InstancePassword getPasswordField()
    {
        return this.passwordField;
    }

    InstancePassword getConfirmField()
    {
        return this.confirmField;
    }

    InstanceTextField getEmailField()
    {
        return this.emailField;
    }

    void applyAccess(boolean fullAccess, boolean controlFlag)
    {
        // Sets the access state to FullAccess or AppAccess, and sets ControlEnabled to "true" or
        // "false" as text; refresh then redraws the view from the new state.
        this.setStateValue(AccountConfig.accessStateKey, fullAccess? AccountConfig.fullAccessValue :
            AccountConfig.appAccessValue);
        this.setStateValue(AccountConfig.controlEnabledKey, String.valueOf(controlFlag));
        this.refresh();
    }
}
