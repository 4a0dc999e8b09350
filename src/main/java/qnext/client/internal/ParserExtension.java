package qnext.client.internal;

import qnext.client.server.PeerThread;

/**
 * Takes the objects of a peer connection that its parser does not handle itself; see
 * DefaultPeerParser.registerExtension.
 */
public interface ParserExtension {
    public boolean isParseable(Object data);

    /** True when the object was taken. */
    public boolean parseData(Object data);

    public void setParent(PeerThread parent);
}
