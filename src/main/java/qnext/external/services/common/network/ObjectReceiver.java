package qnext.external.services.common.network;

import qnext.external.services.common.configuration.PeerInfo;
import qnext.external.services.common.transfer.TransferSource;

/**
 * Receives the objects a peer sends: source is what they came through (answers go back there), peer
 * the sending peer, streamId the key of its node.
 */
public interface ObjectReceiver {

	boolean receiveObject(TransferSource source, PeerInfo peer, int streamId, Object object);
}
