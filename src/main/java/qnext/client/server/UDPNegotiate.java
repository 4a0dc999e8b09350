package qnext.client.server;

import java.io.Serializable;

/**
 * A step of the negotiation of a UDP session over the peer connection. The reason says which:
 * 0 request, 1 response, 2 close, 3 activate, 4 suspend (the broadcast came through), 5 final
 * (switch to the TCP bridge), 6 fail; see UDPManager.dispatchNegotiate.
 */
public class UDPNegotiate implements Serializable {
    private static final long serialVersionUID = 1L;

    private String client;
    private int id;
    private int reason;
    private int response = 0;
    private int remotePort = 0;
    private boolean forceTCP = false;

    public UDPNegotiate(String client, int id, int reason) {
        this.client = client;
        this.id = id;
        this.reason = reason;
    }

    /** A request: the session's name, id and the requesting side's UDP port. */
    public UDPNegotiate(String client, int id, int reason, boolean forceTCP, int remotePort) {
        this(client, id, reason);
        this.forceTCP = forceTCP;
        this.remotePort = remotePort;
    }

    /**
     * The response to a request: its result, and the answering side's UDP port, under the answering
     * side's session id (the negated id of the request).
     */
    public UDPNegotiate(UDPNegotiate request, int response, int remotePort) {
        this(request.client, -request.id, 1);
        this.forceTCP = request.forceTCP;
        this.response = response;
        this.remotePort = remotePort;
    }

    public int getID() {
        return id;
    }

    public String getClient() {
        return client;
    }

    public int getReason() {
        return reason;
    }

    public int getResponse() {
        return response;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public boolean getForceTCP() {
        return forceTCP;
    }
}
