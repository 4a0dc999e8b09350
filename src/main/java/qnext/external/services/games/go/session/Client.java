/*
 * Wraps one connected participant: its broadcast node, numeric id, display name and seat status.
 * Messages and profiles are serialized with ObjectCodec, encrypted by the node, then broadcast
 * through that same node. Every send reports success as a boolean and does not throw for
 * encryption or broadcast failures. Equality compares node text, name, status and id, which
 * ObserverList relies on for its duplicate check.
 */
package qnext.external.services.games.go.session;

import qnext.external.services.games.go.common.DebugUtil;
import qnext.external.services.games.go.common.SeatRole;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.data.Message;
import qnext.external.services.lib.serial.codec.ObjectCodec;
import qnext.services.api.BroadcastNode;

class Client implements SeatRole {
// ------------------------------ FIELDS ------------------------------

    private static final boolean verboseLog = false;

    private final int clientId;
    private final BroadcastNode node;
    private String clientName;
    private int status;

// --------------------------- CONSTRUCTORS ---------------------------

    public Client(BroadcastNode node, int clientId) {
        this.node = node;
        this.clientId = clientId;
    }

    public Client(BroadcastNode node, int clientId, int status) {
        this.node = node;
        this.clientId = clientId;
        this.status = status;
    }

    public Client(BroadcastNode node, int clientId, String clientName, int status) {
        this.node = node;
        this.clientId = clientId;
        this.clientName = clientName;
        this.status = status;
    }

// -------------------------- OTHER METHODS --------------------------

    public boolean sendMessage(Message message) {
        // A null node gives false without trying to encode anything.
        return (null != node && sendObject(message));
    }

    public boolean sendProfile(Profile p) {
        return (null != node && sendObject(p));
    }

    @Override
    public String toString() {
        return "Client: " + clientName +  "\n" +
               "ID: " + clientId +  "\n" +
               "Status: " + status + "\n" +
               "Socket: " + DebugUtil.formatLogHeader(node, "");

    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Client)) return false;
        Client test = (Client) obj;

        // All four fields must match. Node identity is compared by its toString text, not by
        // reference.
        return (test.getNode().toString().equals(node.toString()) &&
               test.getName().equals(this.clientName) &&
               test.getStatus() == this.status &&
               test.getClientId() == this.clientId);
    }

// --------------------- GETTER / SETTER METHODS ---------------------

    public BroadcastNode getNode() {
        return node;
    }

    public int getClientId() {
        return clientId;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return clientName;
    }

    public void setName(String name) {
        this.clientName = name;
    }

    /**
     * Encoding sits outside the try, so encoder exceptions reach the caller. Exceptions from
     * encryption or broadcast become a false result.
     */
    protected boolean sendObject(Object object) {
        byte[] encodedObject = ObjectCodec.encode(object);
        boolean broadcasted = false;
        try {
            byte[] encrypted = this.encrypt(encodedObject);
            broadcasted = node.broadcast(encrypted);
        } catch (Exception e) {
            broadcasted = false;
        }
        return (broadcasted);
    }

    private byte[] encrypt(byte[] bytes) throws Exception {
        return node.encryptToBytes(bytes);
    }

}
