package qnext.external.services.common.configuration;

import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * Creates the peer object for a remote peer.
 */
public interface PeerFactory {

    /**
     * Called by PeerRegistry when no peer is registered for the node's thread.
     */
    RemotePeer newClientObject(CommonAPI api,
            BroadcastNode node,
            Object info);
}
