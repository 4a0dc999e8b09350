/*
 * Supplies the AIM-specific text, icons and menu entries that the shared ExternalClient code asks
 * for, and turns program-wide states into AIM states. Status text and the client icon check the
 * connection state first, then the client's status code (1 online, 2 away, 3 idle, 15 invisible,
 * anything else offline). Icons are loaded from the skin by key on first use and kept in static
 * fields shared by every AIM client. setGlobalState passes setState one of the two states the menu
 * offers.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.Skin;

import javax.swing.ImageIcon;

public final class ExternalClientAIM extends ExternalClient {

    /**
     * Filled on demand by getClientIcon and getAccountIcon. If Skin.findImage returns null, the
     * field stays null and the lookup runs again on the next call.
     */
    private static ImageIcon accountAwayIcon = null;
    private static ImageIcon accountOfflineIcon = null;
    private static ImageIcon accountConnectingIcon = null;
    private static ImageIcon accountOnlineIcon = null;
    private static ImageIcon accountInvisibleIcon = null;

    /**
     * Filled on demand by getStateIcon in the same way.
     */
    private static ImageIcon stateOnlineIcon = null;
    private static ImageIcon stateOfflineIcon = null;
    private static ImageIcon stateAwayIcon = null;
    private static ImageIcon stateInvisibleIcon = null;

    protected ExternalClientAIM(ExternalProtocolManager mgr, ClientConfig config, boolean autoConnect) {
        super(mgr, config, autoConnect);
    }

    // status: 0 = online, 2 = connecting, anything else = offline
    protected static ImageIcon getAccountIcon(Class clz, int status) {
        switch (status) {
            case 0:
                if (accountOnlineIcon == null) {
                    accountOnlineIcon = Skin.findImage("Protocol.AIM.Account.Online");
                }
                return accountOnlineIcon;
            case 2:
                if (accountConnectingIcon == null) {
                    accountConnectingIcon = Skin.findImage("Protocol.AIM.Account.Connecting");
                }
                return accountConnectingIcon;
            default:
                if (accountOfflineIcon == null) {
                    accountOfflineIcon = Skin.findImage("Protocol.AIM.Account.Offline");
                }
                return accountOfflineIcon;
        }
    }

    public static int getClientProtocol() {
        return AIM;
    }

    public static String getClientProtocolName() {
        return "AIM";
    }

    /**
     * Connection state 2 is tested before the status code, so a client that is still connecting
     * shows the connecting text whatever status it last reported. Unknown codes fall through to
     * the offline text.
     */
    protected String getStatusText() {
        if (getConnectionState() == 2) {
            return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.connecting");
        }
        switch (client.getStatus()) {
            case 3:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.idle");
            case 2:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.away");
            case 1:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.online");
            case 15:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.invisible");
        }
        return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.offline");
    }

    /**
     * Names a selectable state. Unlike getStatusText it has no connecting case, and any state
     * outside 1, 2, 3 and 15 gets the shared offline entry instead of an AIM one.
     */
    protected String getStateText(int state) {
        switch (state) {
            case 1:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.aim.state.Online");
            case 2:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.aim.state.Away");
            case 3:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.aim.state.Idle");
            case 15:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.aim.state.Invisible");
        }
        return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.state.Offline");
    }

    /**
     * Each command id is 1000 plus the state number that getStateText uses for the same entry:
     * 1001 for Online (1) and 1002 for Away (2). Clicks go to owner.clickHandler.
     */
    protected void addMenuItems(InstanceMenu im) {
        owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.AIM.State.Online", "???", owner.clickHandler, im, 1001);
        owner.getPeerMenuApi().skin.getSkin().skinMenu.addSeparator(im);
        owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.AIM.State.Away", "???", owner.clickHandler, im, 1002);
    }

    /**
     * While connecting, this returns the ExternalClient icon. Otherwise idle (3) shares the away
     * icon with away (2).
     */
    protected ImageIcon getClientIcon() {
        if (getConnectionState() == 2) {
            return super.getClientIcon();
        }
        switch (client.getStatus()) {
            case 3:
            case 2:
                if (accountAwayIcon == null) {
                    accountAwayIcon = Skin.findImage("Protocol.AIM.Account.Away");
                }
                return accountAwayIcon;
            case 1:
                // Online status 1 is passed to getAccountIcon as that method's own online code, 0.
                return getAccountIcon(getClass(), 0);
            case 15:
                if (accountInvisibleIcon == null) {
                    accountInvisibleIcon = Skin.findImage("Protocol.AIM.Account.Invisible");
                }
                return accountInvisibleIcon;
        }
        // Any other status passes 1, which getAccountIcon handles in its default offline branch.
        return getAccountIcon(getClass(), 1);
    }

    /**
     * As in getClientIcon, idle (3) reuses the away icon, so getStateText tells idle from away but
     * the icon does not.
     */
    protected ImageIcon getStateIcon(int state) {
        switch (state) {
            case 1:
                if (stateOnlineIcon == null) {
                    stateOnlineIcon = Skin.findImage("Protocol.AIM.State.Online");
                }
                return stateOnlineIcon;
            case 2:
            case 3:
                if (stateAwayIcon == null) {
                    stateAwayIcon = Skin.findImage("Protocol.AIM.State.Away");
                }
                return stateAwayIcon;
            case 15:
                if (stateInvisibleIcon == null) {
                    stateInvisibleIcon = Skin.findImage("Protocol.AIM.State.Invisible");
                }
                return stateInvisibleIcon;
        }
        if (stateOfflineIcon == null) {
            stateOfflineIcon = Skin.findImage("Protocol.AIM.State.Offline");
        }
        return stateOfflineIcon;
    }

    // maps a global state onto AIM's online (1) or away (2)
    public void setGlobalState(int state, String skinKey) {
        // Global states 1 through 5 all become away: for example, global state 3 calls setState(2,
        // skinKey). A value outside 0 to 5 matches no case and sets nothing.
        switch (state) {
            case 0:
                setState(1, skinKey);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                setState(2, skinKey);
                break;
        }
    }
}
