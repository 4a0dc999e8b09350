/*
 * Supplies the ICQ-specific text, icons and menu entries that the shared ExternalClient code asks
 * for, and turns program-wide states into ICQ states. The client's status codes are 1 online, 2
 * away, 14 DND, 15 invisible, 16 NA and 17 occupied, and any other code reads as offline.
 * getStatusText and getClientIcon check the connection state before the status code, while
 * getStateText and getStateIcon take a state number directly. Icons are loaded from the skin by
 * key on first use and held in static fields shared by every ICQ client.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.Skin;

import javax.swing.ImageIcon;

public final class ExternalClientICQ extends ExternalClient {

    /**
     * Account icons, filled on demand by getClientIcon and getAccountIcon. If Skin.findImage
     * returns null, the field stays null and the lookup repeats on the next call.
     */
    private static ImageIcon accountConnectingIcon = null;
    private static ImageIcon accountOnlineIcon = null;
    private static ImageIcon accountOfflineIcon = null;
    private static ImageIcon accountAwayIcon = null;
    private static ImageIcon accountDndIcon = null;
    private static ImageIcon accountNaIcon = null;
    private static ImageIcon accountInvisibleIcon = null;
    private static ImageIcon accountOccupiedIcon = null;
    /**
     * State icons, filled on demand by getStateIcon in the same way.
     */
    private static ImageIcon stateOnlineIcon = null;
    private static ImageIcon stateInvisibleIcon = null;
    private static ImageIcon stateAwayIcon = null;
    private static ImageIcon stateDndIcon = null;
    private static ImageIcon stateNaIcon = null;
    private static ImageIcon stateOccupiedIcon = null;
    private static ImageIcon stateOfflineIcon = null;

    protected ExternalClientICQ(ExternalProtocolManager mgr, ClientConfig config, boolean autoConnect) {
        super(mgr, config, autoConnect);
    }

    /**
     * Connection state 2 takes precedence over any status, so a connecting client reads as
     * connecting. There is no idle code here, so a status of 3 falls through to the offline text.
     */
    protected String getStatusText() {
        if (getConnectionState() == 2) {
            return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.connecting");
        }
        switch (client.getStatus()) {
            case 2:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.away");
            case 1:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.online");
            case 14:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.dnd");
            case 16:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.na");
            case 17:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.occupied");
            case 15:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.invisible");
        }
        return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.offline");
    }

    /**
     * Every key is ICQ-specific except the fallback, which uses the shared protocol.state.Offline
     * entry for any state not listed, 0 included.
     */
    protected String getStateText(int state) {
        switch (state) {
            case 1:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.icq.state.user.Online");
            case 2:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.icq.state.Away");
            case 16:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.icq.state.NA");
            case 17:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.icq.state.Occupied");
            case 15:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.icq.state.Invisible");
            case 14:
                return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.icq.state.DND");
        }
        return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.state.Offline");
    }

    /**
     * While connecting, this returns the icon chosen by ExternalClient. Otherwise each of the six
     * known status codes gets its own cached icon, with online routed through getAccountIcon.
     */
    protected ImageIcon getClientIcon() {
        if (getConnectionState() == 2) {
            return super.getClientIcon();
        }
        switch (client.getStatus()) {
            case 2:
                if (accountAwayIcon == null) {
                    accountAwayIcon = Skin.findImage("Protocol.ICQ.Account.Away");
                }
                return accountAwayIcon;
            case 1:
                // Status 1 becomes getAccountIcon's online code 0, because the two methods number
                // states differently.
                return getAccountIcon(getClass(), 0);
            case 14:
                if (accountDndIcon == null) {
                    accountDndIcon = Skin.findImage("Protocol.ICQ.Account.DND");
                }
                return accountDndIcon;
            case 16:
                if (accountNaIcon == null) {
                    accountNaIcon = Skin.findImage("Protocol.ICQ.Account.NA");
                }
                return accountNaIcon;
            case 17:
                if (accountOccupiedIcon == null) {
                    accountOccupiedIcon = Skin.findImage("Protocol.ICQ.Account.Occupied");
                }
                return accountOccupiedIcon;
            case 15:
                if (accountInvisibleIcon == null) {
                    accountInvisibleIcon = Skin.findImage("Protocol.ICQ.Account.Invisible");
                }
                return accountInvisibleIcon;
        }
        // An unknown status passes 1, which getAccountIcon sends to its default offline branch.
        return getAccountIcon(getClass(), 1);
    }

    /**
     * Covers the same six states as getStateText, each with its own icon, and falls back to the
     * offline icon for anything else.
     */
    protected ImageIcon getStateIcon(int state) {
        switch (state) {
            case 1:
                if (stateOnlineIcon == null) {
                    stateOnlineIcon = Skin.findImage("Protocol.ICQ.State.Online");
                }
                return stateOnlineIcon;
            case 2:
                if (stateAwayIcon == null) {
                    stateAwayIcon = Skin.findImage("Protocol.ICQ.State.Away");
                }
                return stateAwayIcon;
            case 16:
                if (stateNaIcon == null) {
                    stateNaIcon = Skin.findImage("Protocol.ICQ.State.NA");
                }
                return stateNaIcon;
            case 17:
                if (stateOccupiedIcon == null) {
                    stateOccupiedIcon = Skin.findImage("Protocol.ICQ.State.Occupied");
                }
                return stateOccupiedIcon;
            case 15:
                if (stateInvisibleIcon == null) {
                    stateInvisibleIcon = Skin.findImage("Protocol.ICQ.State.Invisible");
                }
                return stateInvisibleIcon;
            case 14:
                if (stateDndIcon == null) {
                    stateDndIcon = Skin.findImage("Protocol.ICQ.State.DND");
                }
                return stateDndIcon;
        }
        if (stateOfflineIcon == null) {
            stateOfflineIcon = Skin.findImage("Protocol.ICQ.State.Offline");
        }
        return stateOfflineIcon;
    }

    /**
     * Command ids are 1000 plus the ICQ state number of each entry, for example 1016 for NA (16)
     * and 1014 for DND (14). The separators set Online apart from the busy states, and Invisible
     * apart from the rest.
     */
    protected void addMenuItems(InstanceMenu im) {
        owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.ICQ.State.Online", "???", owner.clickHandler, im, 1001);
        owner.getPeerMenuApi().skin.getSkin().skinMenu.addSeparator(im);
        owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.ICQ.State.Away", "???", owner.clickHandler, im, 1002);
        owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.ICQ.State.NA", "???", owner.clickHandler, im, 1016);
        owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.ICQ.State.Occupied", "???", owner.clickHandler, im, 1017);
        owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.ICQ.State.DND", "???", owner.clickHandler, im, 1014);
        owner.getPeerMenuApi().skin.getSkin().skinMenu.addSeparator(im);
        owner.getPeerMenuApi().skin.getSkin().skinMenu.constructMenuItem("Menu.ICQ.State.Invisible", "???", owner.clickHandler, im, 1015);
    }

    // status: 0 = online, 2 = connecting, anything else = offline
    protected static ImageIcon getAccountIcon(Class clz, int status) {
        // getClientIcon in this class passes only 0 or 1. The connecting branch serves any caller
        // that passes 2.
        switch (status) {
            case 0:
                if (accountOnlineIcon == null) {
                    accountOnlineIcon = Skin.findImage("Protocol.ICQ.Account.Online");
                }
                return accountOnlineIcon;
            case 2:
                if (accountConnectingIcon == null) {
                    accountConnectingIcon = Skin.findImage("Protocol.ICQ.Account.Connecting");
                }
                return accountConnectingIcon;
            default:
                if (accountOfflineIcon == null) {
                    accountOfflineIcon = Skin.findImage("Protocol.ICQ.Account.Offline");
                }
                return accountOfflineIcon;
        }
    }

    public static int getClientProtocol() {
        return ICQ;
    }

    public static String getClientProtocolName() {
        return "ICQ";
    }

    // maps a global state onto ICQ's online (1), away (2), NA (16) or DND (14)
    public void setGlobalState(int state, String skinKey) {
        // More global states stay distinct here than in AIM: 0 becomes online (1), 2 becomes NA
        // (16), 3 becomes DND (14), and 1, 4 and 5 all become away (2). For example, global state
        // 2 calls setState(16, skinKey). Values outside 0 to 5 set nothing, and this method never
        // chooses invisible (15) or occupied (17).
        switch (state) {
            case 0:
                setState(1, skinKey);
                break;
            case 1:
            case 4:
            case 5:
                setState(2, skinKey);
                break;
            case 2:
                setState(16, skinKey);
                break;
            case 3:
                setState(14, skinKey);
                break;
        }
    }
}
