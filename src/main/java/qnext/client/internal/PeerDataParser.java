package qnext.client.internal;

import qnext.client.server.PeerThread;

/**
 * Reads the objects that arrive on a peer connection. Each PeerThread has one parser, picked by
 * the first line the remote side sends; setParser hands the thread over to another one.
 */
public interface PeerDataParser {
    /** Called once the parser is attached to its thread. */
    public void initialize();

    public void setParent(PeerThread parent);

    public String getName();

    /** Asks the remote side for a sign of life; the answer clears the thread's ping wait. */
    public void sendPing();

    public boolean isParseable(Object data);

    /** False ends the connection. */
    public boolean parseData(Object data);

    public void close();
}
