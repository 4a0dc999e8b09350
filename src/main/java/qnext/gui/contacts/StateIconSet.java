/*
 * Loads the skin's presence-state icons once, in the constructor, and hands them out to renderers.
 * Two parallel six-entry arrays hold the plain and the connected variants of each status, in the
 * same index order. The state lookups return the offline icon for any peer that is not present.
 * Otherwise they index the arrays by the peer's status code.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.Skin;

import javax.swing.ImageIcon;

import qnext.client.user.PeerNodeClient;

public class StateIconSet {

    private ImageIcon offlineIcon = null;
    private ImageIcon banIcon = null;
    private ImageIcon dragIcon = null;
    private ImageIcon copyToIcon = null;
    private ImageIcon moveToIcon = null;
    private ImageIcon onlineHiliteIcon = null;
    private ImageIcon externalIcon = null;
    /**
     * Index order is Online, Away, NA, DND, Busy, BRB, and connectedStateIcons must keep the same
     * order.
     */
    private ImageIcon stateIcons[] = new ImageIcon[6];
    private ImageIcon connectedStateIcons[] = new ImageIcon[6];

    public StateIconSet() {

        offlineIcon = Skin.findImage("Protocol.State.Offline");
        banIcon = Skin.findImage("Protocol.State.Ban");
        dragIcon = Skin.findImage("Protocol.State.Drag");
        externalIcon = Skin.findImage("Image.Friends.Node.External");
        onlineHiliteIcon = Skin.findImage("Protocol.State.Online.Hilite");
        copyToIcon = Skin.findImage("Protocol.State.CopyTo");
        moveToIcon = Skin.findImage("Protocol.State.MoveTo");

        // normal status icons
        stateIcons[0] = Skin.findImage("Protocol.State.Online");
        stateIcons[1] = Skin.findImage("Protocol.State.Away");
        stateIcons[2] = Skin.findImage("Protocol.State.NA");
        stateIcons[3] = Skin.findImage("Protocol.State.DND");
        stateIcons[4] = Skin.findImage("Protocol.State.Busy");
        stateIcons[5] = Skin.findImage("Protocol.State.BRB");
        
        // same, but with connection indicator
        connectedStateIcons[0] = Skin.findImage("Protocol.State.Online.Connected");
        connectedStateIcons[1] = Skin.findImage("Protocol.State.Away.Connected");
        connectedStateIcons[2] = Skin.findImage("Protocol.State.NA.Connected");
        connectedStateIcons[3] = Skin.findImage("Protocol.State.DND.Connected");
        connectedStateIcons[4] = Skin.findImage("Protocol.State.Busy.Connected");
        connectedStateIcons[5] = Skin.findImage("Protocol.State.BRB.Connected");
    }

    protected ImageIcon getOfflineIcon() {
        return offlineIcon;
    }

    protected ImageIcon getBanIcon() {
        return banIcon;
    }

    protected ImageIcon getDragIcon() {
        return dragIcon;
    }
    
    protected ImageIcon getExternalIcon() {
        return externalIcon;
    }
    
    protected ImageIcon getOnlineHiliteIcon() {
        return onlineHiliteIcon;
    }

    protected ImageIcon getCopyToIcon() {
        return copyToIcon;
    }

    protected ImageIcon getMoveToIcon() {
        return moveToIcon;
    }

    protected ImageIcon getStateIcon(PeerNodeClient node) {        
        if (!node.isPresent()) {
            return offlineIcon;
        } else {
            // A present peer's status code must be between 0 and 5, or the array access throws
            // ArrayIndexOutOfBoundsException.
            return stateIcons[node.getStatusCode()];
        }
    }

    protected ImageIcon getConnectedStateIcon(PeerNodeClient node) {        
        if (!node.isPresent()) {
            return offlineIcon;
        } else {
            // Uses the same index rule as getStateIcon, with the connection-indicator variants.
            return connectedStateIcons[node.getStatusCode()];
        }
    }
}
