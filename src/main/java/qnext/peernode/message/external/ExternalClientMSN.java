/*
 * Adapts the generic external client to MSN by turning its integer status codes into skin text,
 * icons and menu commands. The same codes run through getStatusText, getStateText, getClientIcon
 * and getStateIcon, while setGlobalState maps the application-wide status onto one of them through
 * setState. Icons are fetched from the skin on first use and cached in static fields, so all MSN
 * instances share them. A connection state of 2 overrides the status in the text and client-icon
 * methods.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.Skin;

import javax.swing.ImageIcon;

public final class ExternalClientMSN extends ExternalClient {
	/**
	 * These account-icon caches are filled lazily by getAccountIcon and getClientIcon. Null means
	 * not yet loaded, so if the skin lookup returns null, it is repeated on the next call.
	 */
	private static ImageIcon accountOnlineIcon        = null;
	private static ImageIcon accountOfflineIcon       = null;

	private static ImageIcon accountConnectingIcon    = null;

	private static ImageIcon accountBusyIcon          = null;
	private static ImageIcon accountBrbIcon           = null;
	private static ImageIcon accountAwayIcon          = null;
	private static ImageIcon accountOnPhoneIcon       = null;
	private static ImageIcon accountAtLunchIcon       = null;

	private static ImageIcon accountInvisibleIcon     = null;

	// State
	private static ImageIcon stateOnlineIcon          = null;
	/**
	 * These caches are read only by getStateIcon and load in the same lazy way as the account
	 * icons.
	 */
	private static ImageIcon stateOfflineIcon         = null;

	private static ImageIcon stateBusyIcon            = null;
	private static ImageIcon stateBrbIcon             = null;
	private static ImageIcon stateAwayIcon            = null;
	private static ImageIcon stateOnPhoneIcon         = null;
	private static ImageIcon stateAtLunchIcon         = null;

	private static ImageIcon stateInvisibleIcon       = null;

	protected ExternalClientMSN(ExternalProtocolManager owner, ClientConfig clientConfig, boolean autoConnect) {
		super(owner, clientConfig, autoConnect);
	}

	// type: 0 = online, 2 = connecting, anything else = offline
	protected static ImageIcon getAccountIcon(Class context, int type) {
		// Example: getClientIcon passes 1 for its default branch, and 1 matches neither case, so
		// it falls through to the offline image.
		switch (type) {
		case 2:
			if( accountConnectingIcon == null ) 
				accountConnectingIcon = Skin.findImage("Protocol.MSN.Account.Connecting");
			return accountConnectingIcon;

		case 0:
			if( accountOnlineIcon == null ) 
				accountOnlineIcon = Skin.findImage("Protocol.MSN.Account.Online");
			return accountOnlineIcon;


		default:
			if( accountOfflineIcon == null ) 
				accountOfflineIcon = Skin.findImage("Protocol.MSN.Account.Offline");
			return accountOfflineIcon;
		}
	}

	public static int getClientProtocol() {
		return MSN;
	}

	public static String getClientProtocolName() {
		return "MSN";
	}

	/**
	 * Each command id is 1000 plus the status code used by the switches below. For example, Busy
	 * sends 1007 for status 7 and Appear Offline sends 1015 for status 15. Separators split
	 * Online, the away-type states and the invisible item into groups.
	 */
	protected void addMenuItems(InstanceMenu menu) {
		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.MSN.State.Online",         "???", owner.clickHandler, menu, 1001);

		owner.getPeerMenuApi().skin.getSkin().skinMenu.addSeparator(menu);

		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.MSN.State.Busy",           "???", owner.clickHandler, menu, 1007);
		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.MSN.State.BRB",            "???", owner.clickHandler, menu, 1004);
		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.MSN.State.Away",           "???", owner.clickHandler, menu, 1002);
		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.MSN.State.OnPhone",        "???", owner.clickHandler, menu, 1005);
		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.MSN.State.AtLunch",        "???", owner.clickHandler, menu, 1006);

		owner.getPeerMenuApi().skin.getSkin().skinMenu.addSeparator(menu);

		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.MSN.State.AppearOffline",  "???", owner.clickHandler, menu, 1015);
	}

	protected String getStatusText() {
		// Connecting takes precedence over whatever status the client last reported.
		if( this.getConnectionState() == 2 ) {
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.connecting");
		} else {
			// Status 3 has no case here and reads as offline, whereas getStateText shows it as
			// away.
			switch( client.getStatus() ) {
			case 1:    return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.online");
			case 2:    return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.away");
			case 4:    return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.brb");
			case 7:    return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.busy");
			case 5:    return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.onphone");
			case 6:    return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.atlunch");
			case 15:   return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.invisible");

			default:
				return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.offline");
			}
		}
	}

	/**
	 * Describes any given state code, not only the client's own. Codes 2 and 3 both read as away,
	 * and unknown codes share the generic protocol.state.Offline key rather than an MSN-specific
	 * one.
	 */
	protected String getStateText(int state) {
		switch( state ) {
		case 1:   
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.msn.state.Online"); 

		case 2:       
		case 3:  
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.msn.state.Away"); 

		case 4:        
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.msn.state.BRB"); 

		case 7:       
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.msn.state.Busy"); 

		case 5:    
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.msn.state.OnPhone"); 

		case 6:    
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.msn.state.AtLunch"); 

		case 15:  
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.msn.state.Invisible"); 

		default:
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.state.Offline");
		}
	}

	protected ImageIcon getClientIcon() {
		// While connecting, the superclass supplies the icon instead of a status icon.
		if( this.getConnectionState() == 2 ) {
			return super.getClientIcon();
		} else {
			switch( client.getStatus() ) {
			case 1: 
				// Status 1 reuses the shared online account icon (type 0). The default branch asks
				// for type 1, which getAccountIcon resolves to the offline image.
				return ExternalClientMSN.getAccountIcon(this.getClass(), 0);

			case 2:    
				if( accountAwayIcon == null ) 
					accountAwayIcon = Skin.findImage("Protocol.MSN.Account.Away");
				return accountAwayIcon;

			case 4:        
				if( accountBrbIcon == null ) 
					accountBrbIcon = Skin.findImage("Protocol.MSN.Account.BRB");
				return accountBrbIcon;

			case 5:    
				if( accountOnPhoneIcon == null ) 
					accountOnPhoneIcon = Skin.findImage("Protocol.MSN.Account.OnPhone");
				return accountOnPhoneIcon;

			case 6:    
				if( accountAtLunchIcon == null ) 
					accountAtLunchIcon = Skin.findImage("Protocol.MSN.Account.AtLunch");
				return accountAtLunchIcon;

			case 7:    
				if( accountBusyIcon == null ) 
					accountBusyIcon = Skin.findImage("Protocol.MSN.Account.Busy");
				return accountBusyIcon;

			case 15:    
				if( accountInvisibleIcon == null ) 
					accountInvisibleIcon = Skin.findImage("Protocol.MSN.Account.Invisible");
				return accountInvisibleIcon;

			default:
				return ExternalClientMSN.getAccountIcon(this.getClass(), 1);
			}
		}
	}

	/**
	 * Uses the same lazy caching as getClientIcon but with the State image keys. Codes 2 and 3
	 * share the away icon, and anything unlisted gets the offline icon.
	 */
	protected ImageIcon getStateIcon(int state) {
		switch( state ) {
		case 1:   
			if( stateOnlineIcon == null ) 
				stateOnlineIcon = Skin.findImage("Protocol.MSN.State.Online");
			return stateOnlineIcon;

		case 2:    
		case 3:    
			if( stateAwayIcon == null ) 
				stateAwayIcon = Skin.findImage("Protocol.MSN.State.Away");
			return stateAwayIcon;

		case 4:        
			if( stateBrbIcon == null ) 
				stateBrbIcon = Skin.findImage("Protocol.MSN.State.BRB");
			return stateBrbIcon;

		case 5:    
			if( stateOnPhoneIcon == null ) 
				stateOnPhoneIcon = Skin.findImage("Protocol.MSN.State.OnPhone");
			return stateOnPhoneIcon;

		case 6:    
			if( stateAtLunchIcon == null ) 
				stateAtLunchIcon = Skin.findImage("Protocol.MSN.State.AtLunch");
			return stateAtLunchIcon;

		case 7: 
			if( stateBusyIcon == null ) 
				stateBusyIcon = Skin.findImage("Protocol.MSN.State.Busy");
			return stateBusyIcon;

		case 15:  
			if( stateInvisibleIcon == null ) 
				stateInvisibleIcon = Skin.findImage("Protocol.MSN.State.Invisible");
			return stateInvisibleIcon;

		default:
			if( stateOfflineIcon == null ) 
				stateOfflineIcon = Skin.findImage("Protocol.MSN.State.Offline");
			return stateOfflineIcon;
		}
	}

	// Maps a global status onto the matching MSN state; unknown values are ignored
	public void setGlobalState(int state, String statusText) {
		// Trace: global 3 or 4 gives setState(7), which the text and icon switches show as busy,
		// and global 5 gives 4 (BRB). No global value maps to on-phone, at-lunch or invisible.
		switch( state ) {
		case 0:
			setState(1, statusText);						
			break;

		case 1:			
		case 2:	
			setState(2, statusText);						
			break;

		case 3:			
		case 4:			
			setState(7, statusText);	
			break;

		case 5:     		
			setState(4, statusText);						
			break;

		default:
			break;
		}
	}
}
