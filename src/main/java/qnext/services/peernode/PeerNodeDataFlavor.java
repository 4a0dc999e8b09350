/*
 * Pairs one shared drag-and-drop data flavor with a wrapper around a single peer tree entry. The
 * constructor wraps the entry found by uid, and every instance reports the same flavor, which is
 * built once when the class loads.
 */
package qnext.services.peernode;

import java.awt.datatransfer.DataFlavor;

import qnext.client.server.QNextServer;

public final class PeerNodeDataFlavor 
{
    public PeerNodeDataFlavor(QNextServer client, int uid)
    {
        // The entry is looked up in the active account's peer tree at construction time, not when
        // the wrapper is later used.
        wrapper = new PeerNodeWrapper(client, uid);
    }

    public static DataFlavor getDataFlavor() {
        return FLAVOR;
    }

    public PeerNodeWrapper getPeerNodeWrapper() {
        return wrapper;
    }

    private PeerNodeWrapper wrapper;

    /**
     * Its representation class is this class itself, so the flavor's MIME type is the Java
     * serialized-object type named "Peerlink Contact Entry".
     */
    private static DataFlavor FLAVOR = new DataFlavor(
            PeerNodeDataFlavor.peerNodeDataFlavorClass == null ? 
            (PeerNodeDataFlavor.peerNodeDataFlavorClass = classForName("qnext.services.peernode.PeerNodeDataFlavor")) : 
            PeerNodeDataFlavor.peerNodeDataFlavorClass, "Peerlink Contact Entry");
    static Class peerNodeDataFlavorClass;

    /**
     * A missing class surfaces as an error carrying the original exception as its cause.
     */
    static Class classForName(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }
}
