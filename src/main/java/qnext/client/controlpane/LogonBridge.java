/*
 * Drives the logon pane. initialize looks up the account combo, password field, logon button and
 * remember box, then fills the combo with accounts. An "ok" action disables the button and runs
 * LogonThread, which reads the inputs and calls logon. logon authenticates through the server
 * layer and, on success, updates the account, the selection, the server lists, the channels and
 * the saved-password flag. The logonInProgress flag and the disabled button keep attempts from
 * overlapping, and showStatus sends progress to both the panel and the splash.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstancePassword;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinControlPanel;

import java.util.ArrayList;
import java.util.StringTokenizer;

import qnext.client.Qnext;
import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;

public class LogonBridge extends DefaultControlPaneBridge
{
	private QNextServer client = null;
	private SkinControlPanel controlPanel = null;
	private InstanceComboBox accountComboBox = null;
	private InstancePassword passwordField = null;
	private InstanceButton logonButton = null;
	private InstanceCheckBox rememberCheckBox = null;
	/**
	 * Set by parseAction and cleared only in LogonThread's finally block, so a second "ok" is
	 * ignored while a logon runs.
	 */
	private boolean logonInProgress = false;
	
	/**
	 * Set true by LogonThread after a successful logon; setLoggedOn also writes it.
	 */
	public boolean loggedOn = false;
	
	public LogonBridge( QNextServer client )
	{
		this.client = client;
	}
	
	public static String accountLabel( Account acc ) {
		return acc.getName() +" - "+ acc.getUid();
	}

	public boolean initialize( SkinControlPanel controlPanel, FrameTemplate skin ) 
	{
		this.controlPanel = controlPanel; 
		
		accountComboBox = (InstanceComboBox)controlPanel.findComponent( skin, "LOGON.accounts", InstanceComboBox.class );
		passwordField = (InstancePassword)controlPanel.findComponent( skin, "LOGON.password", InstancePassword.class );
		logonButton = (InstanceButton)controlPanel.findComponent( skin, "LOGON.logon", InstanceButton.class );
		rememberCheckBox = (InstanceCheckBox)controlPanel.findComponent( skin, "LOGON.remember", InstanceCheckBox.class );
		
		// Runs even when some components are missing; populateAccounts skips work when the combo
		// box is null.
		populateAccounts( null );
		return !( accountComboBox==null || logonButton==null 
						|| passwordField==null || rememberCheckBox==null );
	}
	
	/**
	 * Runs the blocking logon off the action caller's thread. Every exit path, including the early
	 * returns, re-enables the button and clears the in-progress flag.
	 */
	private class LogonThread extends Thread
	{
		public void run() 
		{
			try
			{
				String pass = new String( passwordField.getPassword() );
				// An empty password ends the attempt without any status message.
				if( pass.length() == 0 ) {
					return;
				}
				
				// The combo lists accounts starting at index 1 (see populateAccounts), so combo
				// position 0 maps to account 1. No selection (-1) gives 0, which is rejected.
				int accIndex = accountComboBox.getSelectedIndex() +1;
				if( accIndex < 1 ) {
					controlPanel.getStatusControl().setStatus( client.skin.findStringTableEntry( "controlpanel.logon.No_account_has_been" ) );
					return;
				}
				
				Account acc = client.getAccounts().getAccount( accIndex );
				if( logon( acc, pass ) ) {
					loggedOn = true;
					showStatus( "", false );
					hide();
				}
			} 
			finally {
				// Runs even on the early returns above, so the button never stays disabled.
				logonButton.setEnabled( true );
				logonInProgress = false;
			}
		}
	}

	public void parseAction( InstanceQuery button, String[] mainPath, int mainIndex ) 
	{
		if ( mainIndex > 2 ) {
			boolean isok = mainPath[2].equalsIgnoreCase( "ok" );
			if ( isok && !logonInProgress ) {
				logonInProgress = true;
				logonButton.setEnabled(false);
				new LogonThread().start();
			}
		}
	}
	
	public InstanceQuery getInitialFocus()
	{
		return passwordField;
	}
	
	public void hide()
	{
		if ( controlPanel != null ) { controlPanel.releaseModal(); }
	}

	/**
	 * Rebuilds the combo from account index 1 upward, so account 0 is never listed. With selected
	 * null, the entry whose uid equals the accounts' selected uid is chosen; otherwise the entry
	 * matching selected's uid is chosen. If several uids match, the last one wins.
	 */
	private void populateAccounts( Account selected ) {
		if ( accountComboBox != null ) {
			accountComboBox.removeAllItems();
			
			for ( int ii = 1; ii < client.getAccounts().getCount(); ii++ ) {
				String lbl = accountLabel( client.getAccounts().getAccount( ii ) );
				accountComboBox.addItem( lbl );
				if ( selected == null ) {
					if ( client.getAccounts().getSelectedUid() == client.getAccounts().getAccount( ii ).getUid() ) {
						accountComboBox.setSelectedItem( lbl );
					}
				}
				else if ( selected.getUid() == client.getAccounts().getAccount( ii ).getUid() ) {
					accountComboBox.setSelectedItem( lbl );
				}
			}
		}
	}
	
	/**
	 * With show true the status line is cleared and the text goes to a timed status with 2 as its
	 * first argument; otherwise it is set as the plain status. The splash message is always
	 * updated, even when no panel exists.
	 */
	protected void showStatus( final String status, boolean show ) {
		// The new account pane logs on through this bridge before the LOGON pane was ever shown.
		SkinControlPanel controlPanel = this.controlPanel != null ? this.controlPanel : client.skinControlPanel;
		if( controlPanel != null ) {
			if ( show ) {
				controlPanel.getStatusControl().setStatus( "" );
				controlPanel.getStatusControl().setTimedStatus( 2, status );
			}
			else {
				controlPanel.getStatusControl().setStatus( status );
			}
		}
		client.setSplashMessage( status );
	}
	
	/**
	 * Takes a colon-separated list of channel numbers; "12:40" joins 12 and then 40. A token that
	 * fails to parse stops the loop, keeps the joins already made, and has its error printed.
	 */
	private void joinChannels( String members ) {
		try {
			final StringTokenizer parser = new StringTokenizer( members, ":" );
			int tokenCount = parser.countTokens();
			
			int chNo;
			for ( int ii = 0; ii<tokenCount; ii++ ) {
				chNo = Integer.parseInt( parser.nextToken() );
				client.getPeerManager().joinChannel( chNo );
			}
		}
		catch ( Throwable err ) {
			err.printStackTrace();
		}
	}
	
	/**
	 * Reports success only when the response status is 1 and the returned zone id and type are
	 * both positive. On failure the server's message is shown as a timed status. On success the
	 * account is refreshed from the directory before its index and selections are recorded. The
	 * password is kept on the account, and is marked saved per the remember box, or saved when the
	 * box is absent.
	 */
	public boolean logon( Account acc, String passwd )
	{
		showStatus( Qnext.getString( "splash.configure.upnp" ), false );
		
		boolean proxy = client.isProxyRequired();
		showStatus( client.skin.findStringTableEntry( "controlpanel.logon.Authenticating" ), false );
		
		// These property names are sent with the login request.
		ArrayList<String> properties = new ArrayList<String>();
		properties.add( "Account.Friends" );
		properties.add( "Account.Bans" );
		QNextServerLayer.ServerResponse resp = client.serverLayer.accountLogin( acc.getUid(), passwd, proxy, properties, client.getConfigStore().getLocale() );

		QNextServerLayer.ZoneInfo result = (QNextServerLayer.ZoneInfo)resp.getData();
		
		boolean auth = ( resp.getStatus() == 1 );
		if ( auth ) { auth = ( result.zoneId > 0 && result.type > 0 ); }

		if ( auth )
		{
			acc.updateFromDirectory();
			
			int index = client.getAccounts().indexOf( acc );
			
			acc.setZoneSelection( result.zoneId );
			acc.setPeerSelection( result.type );
			
			acc.setValidated( true );
			acc.setPassword( passwd );	
			client.getAccounts().setSelectedIndex( index );
		
			client.applyServerLists( result.members );
			joinChannels( result.name );
			
			if ( rememberCheckBox != null ) {
				acc.setPasswordSaved( rememberCheckBox.isSelected() );
			}
			else {
				acc.setPasswordSaved( true );
			}

			client.qnextClient.setNativeAlwaysOnTop( acc.isAlwaysOnTop() );

			if( passwordField != null ) {
				// Clears the typed password once it has been stored on the account.
				passwordField.setText( "" );
			}
			
			acc.getPeerTree().refresh();
		}
		else {
			showStatus( resp.getMessage(), true );
		}
		
		return auth;
	}
	
	protected void setLoggedOn( boolean val ) {
		loggedOn = val;
	}
	
	/**
	 * Rebuilds the list with the default selection and clears any typed password.
	 */
	protected void removeAccount( Account acc ) {
		client.getAccounts().deleteAccount( acc );
		populateAccounts( null );
		if( passwordField != null ) {
			passwordField.setText( "" );
		}
	}
	
	/**
	 * Rebuilds the list with acc selected and clears any typed password.
	 */
	protected void refreshAccounts( Account acc ) {
		populateAccounts( acc );
		if( passwordField != null ) {
			passwordField.setText( "" );
		}
	}	
}
