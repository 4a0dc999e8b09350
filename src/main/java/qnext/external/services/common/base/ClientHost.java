package qnext.external.services.common.base;

import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * Makes the client object of a peer, for the ClientRegistry that keeps them.
 */
public interface ClientHost {

	KBaseClient newClientObject(CommonAPI api, BroadcastNode node, Object data);
}
