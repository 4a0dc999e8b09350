package qnext.external.services.qnextmypc.messages;

import org.w3c.dom.Element;

import qnext.external.services.common.binding.CloneableBindable;
import qnext.external.services.qnextmypc.account.AccountController;
import qnext.external.services.qnextmypc.account.AccountDetailsGui;
import qnext.external.services.qnextmypc.dialog.email.EmailGui;
import qnext.external.services.qnextmypc.sharedapps.SharedAppsController;
import qnext.external.services.qnextmypc.sharedapps.SharedAppsGui;

/**
 * Model for editing of all account details. 
 * It uses two other editors for the use of certain MVC components:
 * <br><br>
 * <div>
 * <ul>
 * <li>{@linkplain AccountController} represents the <b>editor</b> 
 *          for those account attributes that are specific to a MyPC account</li>
 * <li>{@linkplain SharedAppsController} represents the <b>editor</b> for 
 *          the applications the account shares</li>
 * </ul>
 * </div>
 * The account attribute editors are used to bind views to them
 * (namely those are the {@linkplain AccountDetailsGui} and {@linkplain SharedAppsGui} respectively).<br>
 * The account being edited is configured through {@link #setAccountToEdit(Account)}.
 */
public class AccountEditor extends CloneableBindable
{
    /**
     * The account attributes editor which is used to bind views to
     * (namely the {@linkplain AccountDetailsGui}).
     */
    private AccountController accountPanel = new AccountController(this);

    /**
     * The account shares editor which is used to bind views to
     * (namely the {@linkplain SharedAppsGui}).
     */
    private SharedAppsController sharePanel = new SharedAppsController(this);
    
    /**
     * The account selected to be edited.
     */
    private Account accountToEdit;
    
    /**
     * A backup of the state of the account being edited.
     */
    private Account originalAccount;
	
	/**
	 * Sets the modified flag on both internal controllers
	 * (namely {@link #accountPanel} and {@link #sharePanel}).
	 */
	public void setModified(boolean b)
	{
		// Both controllers always share the same modified flag.
		this.accountPanel.setModified(b);
		this.sharePanel.setModified(b);
	}
    
    /**
     * Connect an MVC form to the enclosed model.
     * The AccountDetails view is bound directly to the {@linkplain #accountPanel}.
     *
     * @param view
     */
    public void bindAccountView(AccountDetailsGui view)
    {
        // Connects the view to the controller
        view.setController(this.accountPanel);
        
        // Subscribes the view for changes on the controller
        view.bindController(this.accountPanel);
        
        // Set the view to be used by the controller
        accountPanel.setDetailsGui(view);
    }
    

	/**
     * Connect an MVC form to the enclosed controller element.
     * 
     * @param view
     */
    public void bindShareView(SharedAppsGui view)
    {
        // Connects the view to the controller
        view.setController(this.sharePanel);
        
        // Subscribes the view for changes on the controller
        view.bindController(this.sharePanel);
        
        // Set the gui for the controller
        sharePanel.setGui(view);
    }
    
    /**
     * The summary view is not bound to anything.
     * 
     * @param view
     */
    public void bindSummaryView(EmailGui view)
    {
    }
    

    /**
     * Nothing is loaded from xml.
     */
    public void loadFromXml(Element xmlElement)
    {
    }
    
    /**
     * Nothing is saved to xml.
     */
    public void saveToXml(Element xmlElement)
    {
    }
    

	/**
	 * Setter for the account being edited.
	 * <br><br>
	 * This is actually the account selected to be edited.
	 * 
	 * @param accountToEdit - the original account being edited
	 */
	public void setAccountToEdit(Account accountToEdit)
	{
		// Set-once rule. Passing null leaves the field null, so it can still be set later.
		if (null != this.accountToEdit)
			throw new IllegalStateException("The account to be edited must be set only once!");
		
        this.accountToEdit = accountToEdit;
	}
	
	/**
	 * Sets the account to be used to backup the original state of the account being edited.
	 * 
	 * @param originalAccount
	 */
	public void setOriginalAccount(Account originalAccount)
	{
		// Unlike accountToEdit, the backup may be replaced any number of times.
		this.originalAccount = originalAccount;
	}
    
    /**
     * Accessor for the account being edited.
     * <br><br>
     * The account becomes available after it has been set through 
     * the call to the {@linkplain #setAccountToEdit(Account)}.
     * 
     * @return the account selected to be edited
     */
    public Account getAccountToEdit()
    {
    	return this.accountToEdit;
    }
    
    /**
     * Accessor for a backup of the state of the account being edited.
     *  
     * @return the account backup
     */
    public Account getOriginalAccount()
    {
    	return this.originalAccount;
    }
    

    /**
     * Delegates to the account controller.
     */
    public boolean isValid()
    {
        // Returns the account controller's isNewAccount result.
        return accountPanel.isNewAccount();
    }

    /**
     * Accessor for the embedded account controller.
     */
    public AccountController getAccountPanel()
    {
        return accountPanel;
    }
    
    /**
     * Fast accessor for the stored user name.
     */
    public String getUserName()
    {
        return accountPanel.getUserName();
    }
    
    /**
     * Fast accessor for the stored password.
     */
    public String getPassword()
    {
        return accountPanel.getPassword();
    }
    
    /**
     * Fast accessor for the stored confirmed password
     */
    public String getConfirmPassword()
    {
       return accountPanel.getConfirmPassword();
    }
    
    /**
     * Fast accessor for the stored display name i.e. email.
     */
    public String getDisplayName()
    {
        // The display name is taken from the controller's email field.
        return accountPanel.getEmail();
    }

	/**
	 * @return The selected control rights
	 */
	public ControlRights getShareSelection()
    {
		// The selection comes from the account controller, not from sharePanel.
		return accountPanel.getAccessLevel();
    }

	public void writeXml(Element target) {
		saveToXml(target);
	}

	public void readXml(Element source) {
		loadFromXml(source);
	}
}
