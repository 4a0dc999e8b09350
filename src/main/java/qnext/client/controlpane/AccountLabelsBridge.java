/*
 * Lets the user edit the per-status message texts of the current account through six skin text
 * fields. initialize looks the fields up and fills them only when all six exist. An "apply" action
 * writes each field back through saveLabel, refreshes the fields and persists the configuration.
 * "reset" reloads the fields from the account, "cancel" hides the panel, and activate or show
 * clear the status line and reload.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinControlPanel;

import qnext.client.server.QNextServer;
import qnext.client.user.Account;

public class AccountLabelsBridge extends DefaultControlPaneBridge
{
	
	/**
	 * Supplies the accounts list, the client whose status is re-sent, and the configuration writer
	 * used by saveLabels.
	 */
	private QNextServer client = null;
	private InstanceTextField availableField = null;
	private InstanceTextField awayField = null;
	private InstanceTextField naField = null;
	private InstanceTextField dndField = null;
	private InstanceTextField brbField = null;
	private InstanceTextField busyField = null;
	private SkinControlPanel controlPanel = null;

	public AccountLabelsBridge( QNextServer client )
	{
		this.client = client;		
	}

	public boolean initialize( SkinControlPanel controlPanel, FrameTemplate skin ) 
	{
		this.controlPanel = controlPanel;
		
		// Each lookup may yield null; the result is checked as a whole below rather than per
		// field.
		availableField = (InstanceTextField)controlPanel.findComponent( skin, "ACCOUNT_LABELS.available", InstanceTextField.class );
		awayField = (InstanceTextField)controlPanel.findComponent( skin, "ACCOUNT_LABELS.away", InstanceTextField.class );
		naField = (InstanceTextField)controlPanel.findComponent( skin, "ACCOUNT_LABELS.na", InstanceTextField.class );
		dndField = (InstanceTextField)controlPanel.findComponent( skin, "ACCOUNT_LABELS.dnd", InstanceTextField.class );
		brbField = (InstanceTextField)controlPanel.findComponent( skin, "ACCOUNT_LABELS.brb", InstanceTextField.class );
		busyField = (InstanceTextField)controlPanel.findComponent( skin, "ACCOUNT_LABELS.busy", InstanceTextField.class );
		
		boolean found = !( availableField==null || awayField==null || naField==null
						|| dndField==null || brbField==null || busyField==null );
		
		// Fields are filled only when all six exist, because loadLabels dereferences every one of
		// them.
		if ( found ) { loadLabels(); }
		
		return found;
	}
	
	/**
	 * An empty field clears the message by passing null. Text equal to what the account already
	 * reports is not written again. The status is then re-applied when it is the account's current
	 * one, so an edited message for the active status is sent at once.
	 */
	private void saveLabel( Account current, InstanceTextField field, int status )
	{
		String value = field.getText();
		if ( value.length() == 0 ) {
			current.setStatusMessage( status, null);
		}
		else if ( !value.equals( current.getStatusText( status ) ) ) {
			current.setStatusMessage( status, value );
		}
		
		if( current.getStatus() == status ) {
			client.qnextClient.setStatus( status );
		}
	}
	
	/**
	 * The field-to-code pairs here must match loadLabels exactly; brb uses 5 and busy uses 4 in
	 * both places.
	 */
	private void saveLabels() {
		Account current = client.getAccounts().getCurrentAccount();

		saveLabel( current, availableField, 0 );		
		saveLabel( current, awayField, 1 );
		saveLabel( current, naField, 2 );
		saveLabel( current, dndField, 3 );
		saveLabel( current, brbField, 5 );
		saveLabel( current, busyField, 4 );

		// Reloading shows what the account now reports for each code, including the result of any
		// message cleared above, before the configuration is written.
		loadLabels();
		client.writeConfig();		
	}
	
	private void loadLabels()
	{ 
		Account current = client.getAccounts().getCurrentAccount();
		
		availableField.setText( current.getStatusText( 0 ) );
		awayField.setText( current.getStatusText( 1 ) );
		naField.setText( current.getStatusText( 2 ) );
		dndField.setText( current.getStatusText( 3 ) );
		brbField.setText( current.getStatusText( 5 ) );
		busyField.setText( current.getStatusText( 4 ) );	
	}
	
	/**
	 * Acts only when mainIndex exceeds 2. It then matches the third path element without regard to
	 * case, and ignores any other word.
	 */
	public void parseAction( InstanceQuery button, String[] mainPath, int mainIndex ) 
	{		
		if (mainIndex > 2) {
			if (mainPath[2].equalsIgnoreCase("apply")) {
				saveLabels();
			}
			else if (mainPath[2].equalsIgnoreCase("reset")) {
				loadLabels();
			}
			else if (mainPath[2].equalsIgnoreCase("cancel")) {
				controlPanel.setVisible( false );
			}
		}
	}
	
	public InstanceQuery getInitialFocus()
	{
		return availableField;
	}

	public void activate()
	{
		// Without initialize there is no panel and nothing to reset.
		if ( controlPanel==null ) { return; }
		
		controlPanel.getStatusControl().setStatus( "" );
		loadLabels();
	}

	public void hide()
	{
		if ( controlPanel != null ) { controlPanel.releaseModal(); }
	}

	public void show()
	{
		activate();
	}
}
