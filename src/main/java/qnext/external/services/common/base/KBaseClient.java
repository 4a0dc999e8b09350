/*
 * Acts as a client endpoint for a service, built on a ChannelManager that holds one encrypted
 * channel per broadcast node. The constructor resolves the remote peer id and user name once.
 * Objects arriving from a node pass through sendTo, where the node's channel decrypts them before
 * they go to the single registered NetworkListener. Outgoing data goes through the Sender, which
 * broadcasts on a channel id. destroy disposes the channel manager.
 */
package qnext.external.services.common.base;

import qnext.external.services.common.network.ChannelManager;
import qnext.external.services.common.network.EncryptedChannel;
import qnext.external.services.common.network.NetworkConnection;
import qnext.external.services.common.network.NetworkListener;
import qnext.external.services.common.network.ObjectReceiver;
import qnext.external.services.common.network.NetworkService;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;

public class KBaseClient implements NetworkService, ClientInfo, Destroyable {
   protected ChannelManager networkHandler;

   /**
    * The id comes from the given node, and clientName is resolved from that id, so both stay fixed
    * for the client's life.
    */
   protected KBaseClient(CommonAPI api, BroadcastNode node) {
      this.api = api;
      networkHandler = new ChannelManager();
      sender = new Sender();
      id = ClientRegistry.resolveRemotePeerId(api, node);
      clientName = ClientRegistry.resolveUserName(api, id);
   }

   protected CommonAPI api;
   protected int id;
   protected String clientName;

   protected boolean isReady() {
      return true;
   }

   public ChannelManager getNetworkHandler() {
      return networkHandler;
   }

   public NetworkConnection getChannels() {
      return sender;
   }

   /**
    * Only one listener is kept; a later call replaces the earlier one.
    */
   public void handleEvent(NetworkListener listener) {
      this.listener = listener;
   }

   /** Hands the objects that arrive for this client, with the id of their channel, to the receiver. */
   public void setReceiver(final ObjectReceiver receiver) {
      handleEvent(new NetworkListener() {
         public boolean onServerObject(NetworkConnection connection, ClientInfo client, int channelId, Object object) {
            // The receiver always gets null for both the connection and the client.
            return receiver.receiveObject(null, null, channelId, object);
         }
      });
   }

   protected NetworkConnection sender;
   protected NetworkListener listener;

   public int getPort() {
      // Recomputes the user id that ClientRegistry resolves from the api on every call; it is
      // never cached.
      return ClientRegistry.resolveUserId(api);
   }

   public String getUserName() {
      return ClientRegistry.resolveUserName(api, ClientRegistry.resolveUserId(api));
   }

   public int getClientId() {
      return id;
   }

   public String getClientName() {
      return clientName;
   }

   public String getZoneName() {
      return ClientRegistry.resolveZoneName(api);
   }

   public Object getExtra() {
      return null;
   }

   /**
    * Returns false when the node has no channel or no listener is registered. A null payload is
    * passed on as null, while a non-null one that decrypts to null is dropped. Otherwise the
    * result is whatever the listener returns.
    */
   public boolean sendTo(BroadcastNode node, Object b) {
      EncryptedChannel handler = networkHandler.getChannel(node);
      if (handler != null && listener != null) {
         Object decrypted = handler.decrypt(b);
         // a non-null payload that fails to decrypt is rejected
         if (b != null && decrypted == null) {
            return false;
         }
         return listener.onServerObject(getChannels(), this, handler.getChannelId(), decrypted);
      }
      return false;
   }

   public synchronized boolean sendMessage(Object data) {
      // Only a ClientAPI can start sending; any other api makes this return false.
      if (api instanceof ClientAPI) {
         ClientAPI client = (ClientAPI) api;
         return networkHandler.createThreadOnFirst(client, data);
      }
      return false;
   }

   protected EncryptedChannel findHandler(boolean create, BroadcastNode receiver) {
      return networkHandler.getOrCreateChannel(create, receiver);
   }

   public synchronized void destroy() {
      Disposer.dispose(networkHandler);
   }

   private class Sender implements NetworkConnection {
      public boolean send(Object data) {
         // A send without a channel id goes to channel 0.
         return send(0, data);
      }

      public boolean send(int channelId, Object data) {
         return networkHandler.broadcastOnChannel(channelId, data);
      }
   }
}
