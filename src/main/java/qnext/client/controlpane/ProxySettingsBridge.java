/*
 * Edits the global ProxySettings instance through the proxy pane. initialize looks up eight
 * components and reports success only if all are found. loadSettings copies the settings into the
 * fields, and updateEnabledState greys out the controls that depend on the check boxes. A
 * "restart" action starts SaveAndRestartThread, which copies the fields back into settings, writes
 * the configuration and asks the node listener to restart the application. The restarting flag and
 * the disabled connect button keep saves from overlapping. "state" re-evaluates which controls are
 * enabled, and "cancel" hides the panel.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstancePassword;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinControlPanel;

import qnext.client.server.ProxySettings;
import qnext.client.server.QNextServer;

public class ProxySettingsBridge extends DefaultControlPaneBridge
{
	private InstanceCheckBox enabledCheckBox = null;
	private InstanceTextField hostField = null;
	private InstanceTextField portField = null;
	private InstanceCheckBox authenticateCheckBox = null;
	private InstanceTextField usernameField = null;
	private InstanceButton connectButton = null;
	private InstancePassword passwordField = null;
	private InstanceComboBox typeComboBox = null;
	private SkinControlPanel controlPanel = null;
	/**
	 * Set in parseAction and cleared in SaveAndRestartThread's finally block, so repeated
	 * "restart" actions are ignored while one runs.
	 */
	private boolean restarting = false;

	private QNextServer client = null;
	private ProxySettings settings = null;
	
	public ProxySettingsBridge( QNextServer client )
	{
		this.client = client;
		// Edits go straight into the shared settings object; the fields are only a view of it.
		this.settings = ProxySettings.getInstance();
	}

	public boolean initialize( SkinControlPanel controlPanel, FrameTemplate skin ) 
	{
		this.controlPanel = controlPanel;
		
		enabledCheckBox = (InstanceCheckBox)controlPanel.findComponent( skin, "PROXY.enabled", InstanceCheckBox.class );
		hostField = (InstanceTextField)controlPanel.findComponent( skin, "PROXY.host", InstanceTextField.class );
		portField = (InstanceTextField)controlPanel.findComponent( skin, "PROXY.port", InstanceTextField.class );
		authenticateCheckBox = (InstanceCheckBox)controlPanel.findComponent( skin, "PROXY.authenticate", InstanceCheckBox.class );
		usernameField = (InstanceTextField)controlPanel.findComponent( skin, "PROXY.username", InstanceTextField.class );
		passwordField = (InstancePassword)controlPanel.findComponent( skin, "PROXY.password", InstancePassword.class );
		connectButton = (InstanceButton)controlPanel.findComponent( skin, "PROXY.connect", InstanceButton.class );
		typeComboBox = (InstanceComboBox)controlPanel.findComponent( skin, "PROXY.type", InstanceComboBox.class );
		
		return !( enabledCheckBox==null || hostField==null || portField==null
						|| authenticateCheckBox==null || usernameField==null
						|| passwordField==null || typeComboBox==null 
						|| connectButton==null );
	}
	
	/**
	 * Copies every field into settings before writing the configuration, so the restart sees the
	 * new values. The finally block re-enables the button even if a step throws.
	 */
	private class SaveAndRestartThread extends Thread
	{
		public void run()
		{
			try {
				settings.setEnabled( enabledCheckBox.isSelected() );
				settings.setHost( hostField.getText() );
				// The port starts at its stored value, so text that does not parse keeps it.
				// Parsed values are clamped to 0..65535: "70000" becomes 65535, "-5" becomes 0 and
				// "abc" keeps the old port.
				int port = settings.getPort();
				try {
					port = Integer.valueOf( portField.getText() );
					port = Math.min( Math.max( port, 0 ), 65535 );				
				} catch ( Exception e ) {}
				// Writes the clamped or kept port back so the field shows what was stored.
				portField.setText( Integer.toString( port ) );
				settings.setPort( port );
				settings.setType( typeComboBox.getFrameItemSelected( 0 ) 	);
				settings.setAuthenticate( authenticateCheckBox.isSelected() );
				settings.setUsername( usernameField.getText() );
				settings.setPassword( new String( passwordField.getPassword() ) );
				
				controlPanel.getStatusControl().setStatus( client.skin.findStringTableEntry( "controlpanel.proxy.Saving_current" ) );
				client.writeConfig();
				
				controlPanel.getStatusControl().setStatus( client.skin.findStringTableEntry( "controlpanel.proxy.Restarting" ) );
				client.nodeListener.applicationRestart();
			}
			finally {
				connectButton.setEnabled( true );
				restarting = false;
			}
		}
	}

	public void parseAction( InstanceQuery button, String[] mainPath, int mainIndex )
	{			
		// Acts only when mainIndex exceeds 2 and matches the third path element without regard to
		// case; other words are ignored.
		if ( mainIndex > 2 ) {
			if ( mainPath[2].equalsIgnoreCase( "restart" ) ) {
				if ( !restarting ) {
					restarting = true;
					connectButton.setEnabled( false );
					new SaveAndRestartThread().start();
				}
			}
			else if ( mainPath[2].equalsIgnoreCase( "state" ) ) {
				updateEnabledState();
			}
			else if ( mainPath[2].equalsIgnoreCase( "cancel" ) ) {
				controlPanel.setVisible( false );
			}
		}
	}
	
	public InstanceQuery getInitialFocus()
	{
		return enabledCheckBox;
	}

	public void hide()
	{
		if ( controlPanel != null ) { controlPanel.releaseModal(); }
	}

	/**
	 * Clears the status line and reloads, which discards any unsaved edits in the fields; show
	 * reloads without clearing the status.
	 */
	public void activate()
	{
		controlPanel.getStatusControl().setStatus( "" );
		loadSettings();
	}

	public void show()
	{
		loadSettings();
	}
	
	private void loadSettings() {
		// Returns early when the enabled box was not found.
		if ( enabledCheckBox == null ) { return; }
		
		enabledCheckBox.setSelected( settings.isEnabled() );
		hostField.setText( settings.getHost() );
		portField.setText( Integer.toString( settings.getPort() ) );
		authenticateCheckBox.setSelected( settings.isAuthenticate() );
		usernameField.setText( settings.getUsername() );
		passwordField.setText( settings.getPassword() );
		typeComboBox.setFrameItemSelected( settings.getType() );
		
		// Runs after the check boxes are set, so the dependent controls match the loaded values.
		updateEnabledState();
	}
	
	/**
	 * Host, port, type and the authenticate box follow the enabled box. Username and password need
	 * both boxes, so with proxy enabled and authenticate off the credentials stay disabled.
	 */
	private void updateEnabledState() {
		hostField.setEnabled( enabledCheckBox.isSelected() );
		portField.setEnabled( enabledCheckBox.isSelected() );
		typeComboBox.setEnabled( enabledCheckBox.isSelected() );
		authenticateCheckBox.setEnabled( enabledCheckBox.isSelected() );
		usernameField.setEnabled( enabledCheckBox.isSelected() && authenticateCheckBox.isSelected() );
		passwordField.setEnabled( enabledCheckBox.isSelected() && authenticateCheckBox.isSelected() );
	}
}
