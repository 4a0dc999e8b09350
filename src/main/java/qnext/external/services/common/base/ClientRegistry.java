/*
 * Keeps one client object per remote peer, keyed by the peer's thread ID as resolved from a
 * service-side or client-side API, and creates, looks up, routes data to and destroys those
 * clients. getOrCreateClient builds clients through the ClientHost when one was given and drops
 * any that are not ready after findHandler. removeNodeRoute removes a node's channel, and the
 * client with it once none remain. After destroy the map is null, so lookups return null and
 * getClientCount returns 0.
 */
package qnext.external.services.common.base;

import java.util.Hashtable;

import qnext.external.services.common.network.ChannelManager;
import qnext.external.services.common.network.EncryptedChannel;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.ErrorLevel;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.instances.tracking.InstanceCounter;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;
import qnext.services.api.ServiceAPI;

public class ClientRegistry implements Destroyable {

	public static final int LEVEL_LOW = 0;
	public static final int LEVEL_MEDIUM = 1;
	public static final int LEVEL_HIGH = 2; 
	
	protected ClientHost host;
	protected CommonAPI api;
	/** Holds all connected clients (map client ID -> client instance). */
	protected Hashtable clientsById = new Hashtable();

	public ClientRegistry(CommonAPI api, ClientHost host) {
		this.host = host;
		this.api = api;
		// Each constructor increments the instance counter and destroy decrements it, keeping the
		// count paired with live registries.
		InstanceCounter.increment();
	}

	public ClientRegistry(CommonAPI api) {
		// Without a host, getOrCreateClient falls back to a plain KBaseClient.
		this.host = null;
		this.api = api;
		InstanceCounter.increment();
	}

	public int getUserId() {
		int result = resolveUserId(api);
		return result;
	}

	public static int resolveUserId(CommonAPI api) {
		// -1 means unknown: the API is null or is neither a ServiceAPI nor a ClientAPI. A service
		// reads its server thread ID, a client its own client thread ID; resolveRemotePeerId below
		// follows the same rules.
		int result = -1;
		if (null != api) {
			if (api instanceof ServiceAPI) {
				result = ((ServiceAPI) api).getServerThreadID();
			} else if (api instanceof ClientAPI) {
				result = ((ClientAPI) api).getClientThreadID();
			}
		} else {
			DebugLog.log("getUserID called with null api", ErrorLevel.INFO, false);
		}
		return result;
	}

	public static int resolveRemotePeerId(CommonAPI api, BroadcastNode broadcastNode) {
		int result = -1;
		if ((null != api) && (null != broadcastNode)) {
			if (api instanceof ServiceAPI) {
				result = ((ServiceAPI) api).getActiveThreadID(broadcastNode);
			} else if (api instanceof ClientAPI) {
				result = ((ClientAPI) api).getActiveThreadID(broadcastNode);
			}
		} else {
			DebugLog.log("getRemotePeerID called with null api or broadcastNode", ErrorLevel.INFO, false);
		}
		return result;
	}

	public static String resolveZoneName(CommonAPI api) {
		String result = api.getZoneName();
		return result;
	}

	public String getZoneName() {
		String result = resolveZoneName(api);
		return result;
	}

	protected static String resolveUserName(CommonAPI api, int userID) {
		String result = null;
		// On the client side the result is the local client's own name, whatever the ID; an ID of
		// -1 yields null.
		if (-1 != userID) {
			if (api instanceof ServiceAPI) {
				result = ((ServiceAPI) api).getUser(userID);
			} else if (api instanceof ClientAPI) {
				result = ((ClientAPI) api).getClientName();
			}
		}
		return result;
	}

	public synchronized KBaseClient getOrCreateClient(boolean isEncrypted, BroadcastNode broadcastNode, Object data) {
		int remoteID = resolveRemotePeerId(api, broadcastNode);
		KBaseClient result = null;
		// A peer ID of -1 or a destroyed registry returns null without creating anything. An
		// existing entry that is not a KBaseClient is replaced by a new one.
		if ((null != clientsById) && (-1 != remoteID)) {
			Integer key = new Integer(remoteID);
			Object value = clientsById.get(key);
	    	if (null != value) {
				if (true == (value instanceof KBaseClient)) {
		    		result = (KBaseClient) value;
				}
			}
			if (null == result) {
				if  (null != host) {
					result = host.newClientObject(api, broadcastNode, data);
				} else {
					result = new KBaseClient(api, broadcastNode);
				}
		    	clientsById.put(key, result);
			}
			if (null != result) {
				// The handler is looked up on every call, for reused and new clients alike; a
				// client that is not ready afterwards is removed and destroyed under its own
				// client ID, and null is returned.
				result.findHandler(isEncrypted, broadcastNode);
				if (true == result.isReady()) {
				} else {
					int clientID = result.getClientId();
					removeClient(clientID);
					result = null;
				}
			}
		}
		return result;
	}
	
	public synchronized KBaseClient getOrCreateClient(BroadcastNode broadcastNode, Object data) {
		// Uses the channel manager's global switch as the encryption flag.
		KBaseClient result = getOrCreateClient(ChannelManager.enabled, broadcastNode, data);
		return result;
	}

	public synchronized EncryptedChannel removeNodeRoute(BroadcastNode broadcastNode) {
		EncryptedChannel result = null;
		KBaseClient client = getClientForNode(broadcastNode);
		if (null != client) {
			// Removes only this node's channel; the client is dropped and destroyed once its
			// handler has no channels left. Returns the removed channel, or null when the node has
			// no client.
			result = client.getNetworkHandler().removeChannel(broadcastNode);
			int channelCount = client.getNetworkHandler().channelCount();
			if (0 == channelCount) {
				int clientID = client.getClientId();
				removeClient(clientID);
			}
		}
		return result;
	}

	public synchronized KBaseClient removeClient(int remoteID) {
		KBaseClient result = null;
	    if ((null != clientsById) && (-1 != remoteID)) {
			Object temp = clientsById.remove(new Integer(remoteID));
			result = (KBaseClient) temp;
			result.destroy();
	    }
	    return result;
	}

	public synchronized KBaseClient getClient(int remoteID) {
    	KBaseClient result = null;
    	if ((null != clientsById) && (-1 != remoteID)) {
    		result = (KBaseClient) clientsById.get(new Integer(remoteID));
    	}
    	return result;
	}

	public int getClientCount() {
		int result;
	    if (null == clientsById) {
	    	result = 0;
	    } else {
	    	result = clientsById.size();
	    }
		return result;
	}

	public KBaseClient getClientForNode(BroadcastNode broadcastNode) {
		int remoteID = resolveRemotePeerId(api, broadcastNode);
		KBaseClient client = getClient(remoteID);
		return client;
	}

	/**
	 * Status codes: 0 when the client accepted the data, 1 when no client exists for the node, 2
	 * when the send returned false.
	 */
	public int dispatchData(BroadcastNode broadcastNode, Object data) {
		KBaseClient client = getClientForNode(broadcastNode);
		int result;
		if (null == client) {
			result = 1;
		} else {
			boolean success = client.sendTo(broadcastNode, data);
			if (true == success) {
				result = 0;
			} else {
				result = 2;
			}
		}
		return result;
	}

	public synchronized void destroy() {
		// Clients are disposed before the map is set to null, which every other method treats as a
		// destroyed registry.
		Disposer.dispose(clientsById);
		clientsById = null;
		InstanceCounter.decrement();
	}
	
}
