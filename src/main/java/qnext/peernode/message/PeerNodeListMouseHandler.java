/*
 * Mouse handler that toggles a peer in the owner window only when press and release land on the
 * same peer entry of the list, so dragging from one row to another toggles nothing.
 */
package qnext.peernode.message;

import com.zalrelix.skin.InstanceList;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import qnext.services.peernode.PeerNodeWrapper;

public class PeerNodeListMouseHandler extends MouseAdapter {
    private PeerNodeWrapper pressedNode = null;
    private InstanceList list;
    private InstantMessageWindow owner;
    
    protected PeerNodeListMouseHandler(InstantMessageWindow owner, InstanceList list) {
        this.owner = owner;
        this.list = list;
    }
    
    public void mousePressed(MouseEvent event) {
        // locationToIndex gives -1 for an empty list, and a point below the last row maps to the
        // nearest row.
        int index = list.locationToIndex(event.getPoint());
        Object obj = null;
        if (index >= 0) {
            obj = list.getModel().getElementAt(index);
        }
        
        if (obj instanceof PeerNodeWrapper) {
            pressedNode = (PeerNodeWrapper)obj;
        } else {
            pressedNode = null;
        }
    }
    
    public void mouseReleased(MouseEvent event) {
        int index = list.locationToIndex(event.getPoint());
        Object obj = null;
        if (index >= 0) {
            obj = list.getModel().getElementAt(index);
        }
        
        // Identity comparison, so the release must hit the exact wrapper object that was pressed.
        if (obj instanceof PeerNodeWrapper && obj == pressedNode) {
            owner.toggleUser(pressedNode);
        }
        // Cleared on every release, so a later release without a fresh press cannot toggle
        // anything.
        pressedNode = null;
    }
}
