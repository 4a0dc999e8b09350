/*
 * Adapts the generic external client to Yahoo by mapping status codes 1, 4 through 12 and 15 to
 * skin text, icons and menu commands; every other code is treated as offline. Icons are fetched
 * from the skin on first use and held in static fields shared by all Yahoo instances. A connection
 * state of 2 overrides the status in getStatusText and getClientIcon. setGlobalState turns an
 * application-wide status into one of these codes and hands it to setState.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.Skin;

import javax.swing.ImageIcon;

public final class ExternalClientYahoo extends ExternalClient {
	/**
	 * These are lazy account-icon caches. Each stays null until its first lookup, and a null
	 * result from the skin is looked up again on the next call.
	 */
	private static ImageIcon accountOnlineIcon        = null;
	private static ImageIcon accountBrbIcon           = null;

	private static ImageIcon accountConnectingIcon    = null;
	private static ImageIcon accountOfflineIcon       = null;

	private static ImageIcon accountBusyIcon          = null;
	private static ImageIcon accountNotAtHomeIcon     = null;
	private static ImageIcon accountNotAtDeskIcon     = null;
	private static ImageIcon accountNotInOfficeIcon   = null;
	private static ImageIcon accountOnVacationIcon    = null;

	private static ImageIcon accountSteppedOutIcon    = null;

	private static ImageIcon accountAtLunchIcon       = null;
	private static ImageIcon accountOnPhoneIcon       = null;

	private static ImageIcon accountInvisibleIcon     = null;

	// State
	private static ImageIcon stateOnlineIcon          = null;
	/**
	 * These state-icon caches are read only by getStateIcon.
	 */
	private static ImageIcon stateBrbIcon             = null;

	private static ImageIcon stateOnPhoneIcon         = null;
	private static ImageIcon stateAtLunchIcon         = null;

	private static ImageIcon stateBusyIcon            = null;
	private static ImageIcon stateNotAtHomeIcon       = null;
	private static ImageIcon stateNotAtDeskIcon       = null;
	private static ImageIcon stateNotInOfficeIcon     = null;
	private static ImageIcon stateOnVacationIcon      = null;
	private static ImageIcon stateSteppedOutIcon      = null;
	private static ImageIcon stateOfflineIcon         = null;
	private static ImageIcon stateInvisibleIcon       = null;

	protected ExternalClientYahoo(ExternalProtocolManager owner, ClientConfig clientConfig, boolean autoConnect) {
		super(owner, clientConfig, autoConnect);
	}

	// type: 0 = online, 2 = connecting, anything else = offline
	protected static ImageIcon getAccountIcon(Class context, int type) {
		// Only three account images are chosen here; getClientIcon handles the per-status account
		// images itself.
		switch (type) {
		case 2:
			if( accountConnectingIcon == null ) 
				accountConnectingIcon = Skin.findImage("Protocol.YAHOO.Account.Connecting");
			return accountConnectingIcon;

		case 0:
			if( accountOnlineIcon == null ) 
				accountOnlineIcon = Skin.findImage("Protocol.YAHOO.Account.Online");
			return accountOnlineIcon;


		default:
			if( accountOfflineIcon == null ) 
				accountOfflineIcon = Skin.findImage("Protocol.YAHOO.Account.Offline");
			return accountOfflineIcon;
		}
	}

	public static int getClientProtocol() {
		return YAHOO;
	}

	public static String getClientProtocolName() {
		return "Yahoo";
	}

	protected String getStatusText() {
		// The connecting text wins over any reported status.
		if( this.getConnectionState() == 2 ) {
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.connecting");
		} else {
			// Codes 2 and 3 have no case here, so they read as offline. Status 1 uses the
			// protocol.available key rather than protocol.online.
			switch( client.getStatus() ) {
			case 1:    return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.available");
			case 4:    return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.brb");
			case 5:    return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.onphone");
			case 6:    return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.atlunch");

			case 7:    return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.busy");
			case 8:    return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.notathome");
			case 9:    return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.notatdesk");
			case 10:   return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.notinoffice");
			case 11:   return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.onvacation");

			case 12:   return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.steppedout");

			case 15:   return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.invisible");

			// Any other code, negative or unknown, reads as offline.
			default:
				return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.offline");
			}
		}
	}

	protected String getStateText(int state) {
		// Unlisted codes, including 2 and 3, fall back to the generic protocol.state.Offline key
		// that the MSN client also uses.
		switch( state ) {
		case 1:   
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.yahoo.state.Online"); 
		case 4:        
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.yahoo.state.BRB"); 
		case 5:    
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.yahoo.state.OnPhone"); 

		case 6:    
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.yahoo.state.AtLunch"); 

		case 7:       
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.yahoo.state.Busy"); 

		case 8:  
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.yahoo.state.NotAtHome"); 

		case 9:  
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.yahoo.state.NotAtDesk"); 

		case 10:
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.yahoo.state.NotInOffice"); 

		case 11: 
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.yahoo.state.OnVacation"); 

		case 12: 
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.yahoo.state.SteppedOut"); 

		case 15:  
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.yahoo.state.Invisible"); 

		default:
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.state.Offline");
		}
	}

	/**
	 * Command ids equal 1000 plus the status code, for example NotAtHome 1008 for status 8 and
	 * SteppedOut 1012 for status 12. This keeps a chosen item in line with the cases in the text
	 * and icon methods. The on-screen order of the items differs from their numeric order.
	 */
	protected void addMenuItems(InstanceMenu menu) {
		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.Online",        "???", owner.clickHandler, menu, 1001);

		owner.getPeerMenuApi().skin.getSkin().skinMenu.addSeparator(menu);

		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.BRB",           "???", owner.clickHandler, menu, 1004);
		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.Busy",          "???", owner.clickHandler, menu, 1007);
		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.NotAtHome",     "???", owner.clickHandler, menu, 1008);
		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.NotAtDesk",     "???", owner.clickHandler, menu, 1009);
		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.NotInOffice",   "???", owner.clickHandler, menu, 1010);
		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.OnPhone",       "???", owner.clickHandler, menu, 1005);
		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.OnVacation",    "???", owner.clickHandler, menu, 1011);
		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.AtLunch",       "???", owner.clickHandler, menu, 1006);
		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.SteppedOut",    "???", owner.clickHandler, menu, 1012);

		owner.getPeerMenuApi().skin.getSkin().skinMenu.addSeparator(menu);

		// Invisible sits alone after a separator and sends 1015, which corresponds to status 15.
		owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.Invisible",     "???", owner.clickHandler, menu, 1015);
	}

	protected ImageIcon getClientIcon() {
		// While connecting, the superclass icon is used.
		if( this.getConnectionState() == 2 ) {
			return super.getClientIcon();
		} else {
			// Example: status 10 loads Protocol.YAHOO.Account.NotInOffice once and returns the
			// cached icon after that. Status 2 falls to the default and gets the offline account
			// icon through getAccountIcon with type 1.
			switch( client.getStatus() ) {
			case 1: 
				return ExternalClientYahoo.getAccountIcon(this.getClass(), 0);

			case 4:        
				if( accountBrbIcon == null ) 
					accountBrbIcon = Skin.findImage("Protocol.YAHOO.Account.BRB");
				return accountBrbIcon;

			case 5:    
				if( accountOnPhoneIcon == null ) 
					accountOnPhoneIcon = Skin.findImage("Protocol.YAHOO.Account.OnPhone");
				return accountOnPhoneIcon;

			case 6:    
				if( accountAtLunchIcon == null ) 
					accountAtLunchIcon = Skin.findImage("Protocol.YAHOO.Account.AtLunch");
				return accountAtLunchIcon;

			case 7:    
				if( accountBusyIcon == null ) 
					accountBusyIcon = Skin.findImage("Protocol.YAHOO.Account.Busy");
				return accountBusyIcon;

			case 8:    
				if( accountNotAtHomeIcon == null ) 
					accountNotAtHomeIcon = Skin.findImage("Protocol.YAHOO.Account.NotAtHome");
				return accountNotAtHomeIcon;

			case 9:    
				if( accountNotAtDeskIcon == null ) 
					accountNotAtDeskIcon = Skin.findImage("Protocol.YAHOO.Account.NotAtDesk");
				return accountNotAtDeskIcon;

			case 10:    
				if( accountNotInOfficeIcon == null ) 
					accountNotInOfficeIcon = Skin.findImage("Protocol.YAHOO.Account.NotInOffice");
				return accountNotInOfficeIcon;

			case 11:    
				if( accountOnVacationIcon == null ) 
					accountOnVacationIcon = Skin.findImage("Protocol.YAHOO.Account.OnVacation");
				return accountOnVacationIcon;

			case 12:    
				if( accountSteppedOutIcon == null ) 
					accountSteppedOutIcon = Skin.findImage("Protocol.YAHOO.Account.SteppedOut");
				return accountSteppedOutIcon;

			case 15:    
				if( accountInvisibleIcon == null ) 
					accountInvisibleIcon = Skin.findImage("Protocol.YAHOO.Account.Invisible");
				return accountInvisibleIcon;

			default:
				// Type 1 is not special here; any type other than 0 or 2 would also yield the
				// offline account image.
				return ExternalClientYahoo.getAccountIcon(this.getClass(), 1);
			}
		}
	}

	protected ImageIcon getStateIcon(int state) {
		// Mirrors the codes in getClientIcon but uses the State image keys and has no connecting
		// branch. Codes without a case, such as 2 or 3, get the offline state icon.
		switch( state ) {
		case 1:  
			if( stateOnlineIcon == null ) 
				stateOnlineIcon = Skin.findImage("Protocol.YAHOO.State.Online");
			return stateOnlineIcon;

		case 4:        
			if( stateBrbIcon == null ) 
				stateBrbIcon = Skin.findImage("Protocol.YAHOO.State.BRB");
			return stateBrbIcon;

		case 5:    
			if( stateOnPhoneIcon == null ) 
				stateOnPhoneIcon = Skin.findImage("Protocol.YAHOO.State.OnPhone");
			return stateOnPhoneIcon;

		case 6:    
			if( stateAtLunchIcon == null ) 
				stateAtLunchIcon = Skin.findImage("Protocol.YAHOO.State.AtLunch");
			return stateAtLunchIcon;

		case 7:    
			if( stateBusyIcon == null ) 
				stateBusyIcon = Skin.findImage("Protocol.YAHOO.State.Busy");
			return stateBusyIcon;

		case 8:   
			if( stateNotAtHomeIcon == null ) 
				stateNotAtHomeIcon = Skin.findImage("Protocol.YAHOO.State.NotAtHome");
			return stateNotAtHomeIcon;

		case 9:    
			if( stateNotAtDeskIcon == null ) 
				stateNotAtDeskIcon = Skin.findImage("Protocol.YAHOO.State.NotAtDesk");
			return stateNotAtDeskIcon;

		case 10:    
			if( stateNotInOfficeIcon == null ) 
				stateNotInOfficeIcon = Skin.findImage("Protocol.YAHOO.State.NotInOffice");
			return stateNotInOfficeIcon;

		case 11:    
			if( stateOnVacationIcon == null ) 
				stateOnVacationIcon = Skin.findImage("Protocol.YAHOO.State.OnVacation");
			return stateOnVacationIcon;

		case 12:    
			if( stateSteppedOutIcon == null ) 
				stateSteppedOutIcon = Skin.findImage("Protocol.YAHOO.State.SteppedOut");
			return stateSteppedOutIcon;

		case 15:    
			if( stateInvisibleIcon == null ) 
				stateInvisibleIcon = Skin.findImage("Protocol.YAHOO.State.Invisible");
			return stateInvisibleIcon;

		// The offline state icon also covers every unknown code, so a new status needs a case here
		// as well as in getStateText and getStatusText before it displays distinctly.
		default:
			if( stateOfflineIcon == null ) 
				stateOfflineIcon = Skin.findImage("Protocol.YAHOO.State.Offline");
			return stateOfflineIcon;
		}
	}

	// Maps a global status onto the matching Yahoo state; unknown values are ignored
	public void setGlobalState(int state, String statusText) {
		// Unlike the MSN mapping, globals 1 and 2 become separate Yahoo states: 1 becomes 9
		// (NotAtDesk) and 2 becomes 8 (NotAtHome). Globals 3 and 4 both become 7 (Busy), and 5
		// becomes 4 (BRB).
		switch( state ) {
		case 0:
			setState(1, statusText);						
			break;

		case 1:			
			setState(9, statusText);						
			break;

		case 2:			
			setState(8, statusText);						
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
