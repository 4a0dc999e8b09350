/*
 * Entry point for sending an instant message to a peer node, guarded by the instantMessageAPI
 * QnextPermission in both the constructor and sendMessage whenever a security manager is
 * installed. sendMessage looks up the peer by ID and acts only for Qnext clients. For those it
 * defers opening or reusing the peer's window and sending the text to Toolbox.invokeLater.
 */
package qnext.peernode.message;

import com.zalrelix.utility.Toolbox;

import qnext.client.implement.PeerNodeAPI;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.security.QnextPermission;
import qnext.services.peernode.PeerNodeWrapper;

public final class InstantMessageAPI extends PeerNodeAPI {
    public InstantMessageAPI(PeerNodeMenu parent) {
        super(parent);
        
        // Check security permission
        if (System.getSecurityManager() != null) System.getSecurityManager().checkPermission(new QnextPermission("instantMessageAPI"));
    }
    
    public void sendMessage(final int node, final String message, final boolean history, final long age, final boolean carbon, final int carbonUID) {
        if (System.getSecurityManager() != null) System.getSecurityManager().checkPermission(new QnextPermission("instantMessageAPI"));
        
        PeerNodeWrapper peer = ((MessageNode)parent).getPeerMenuAPI().getNode(node);
        if (peer.isQnextClient()) {
            // The window lookup and send are handed to Toolbox.invokeLater instead of running
            // inline, because processInstantMessage may create a window.
            Toolbox.invokeLater(new Runnable() {
                public void run() {
                    // false reuses or creates the window without showing it, so sending alone does
                    // not bring it up.
                    InstantMessageWindow window = ((MessageNode)parent).processInstantMessage(peer, false);
                    if (window != null) {
                        window.sendText(message, history, age, carbon, carbonUID);
                    }
                }
            });
        }
    }
}
