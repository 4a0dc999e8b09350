/*
 * Implements MessageSlots for contacts on the program's own network, where typing flags and
 * messages travel as MessageWrapper objects over a BroadcastNode. encodeTransfer serializes,
 * compresses and encrypts a wrapper, then broadcasts it. decodeTransfer undoes those steps in
 * reverse order and deserializes through MessageHelper's restricted reader. One instance serves
 * every MessageNode and keeps the first one passed in, and log and time settings live only in that
 * node's parameters.
 */
package qnext.peernode.message.handler;

import com.zalrelix.utility.Toolbox;

import qnext.peernode.message.MessageNode;
import qnext.peernode.message.MessageSlots;
import qnext.peernode.message.MessageWrapper;
import qnext.peernode.message.TransferTransport;
import qnext.services.api.BroadcastNode;
import qnext.services.api.PeerMenuAPI;
import qnext.services.peernode.PeerNodeWrapper;

public class InternalMessageHandler implements MessageSlots {

    private PeerMenuAPI peerMenu;
    private MessageNode node;
    static InternalMessageHandler instance = null;

    private InternalMessageHandler(MessageNode inode) {
        node = inode;
        peerMenu = inode.getPeerMenuAPI();
    }

    /**
     * Any later inode argument is ignored once the instance exists.
     */
    public static InternalMessageHandler getInstance(MessageNode inode) {
        if (instance == null) {
            instance = new InternalMessageHandler(inode);
        }
        return instance;
    }

    public void setFlag(int nodeId, boolean typing) {
        BroadcastNode tonode = peerMenu.getBroadcastNode(nodeId);
        if (tonode != null) {
            // 3 = started typing, 4 = stopped typing
            encodeTransfer(new MessageWrapper(null, typing ? 3 : 4, 0, false, 0), tonode);
        }
    }

    public int getCount(int nodeId) {
        return 8192;
    }

    /**
     * With a broadcast node, the message is sent at once with its time. Otherwise it is serialized
     * and queued through PeerMenuAPI.addPendingObject under this node's name, with its time set to
     * 0.
     */
    public void addEntry(int nodeId, String text, long time, boolean wasSend, int originator) {
        peerMenu.getNode(nodeId);
        BroadcastNode tonode = peerMenu.getBroadcastNode(nodeId);
        if (tonode != null) {
            encodeTransfer(new MessageWrapper(text, time, wasSend, originator), tonode);
        }
        else {
            MessageWrapper wrapper = new MessageWrapper(text, 0L, wasSend, originator);
            peerMenu.addPendingObject(node.getName(), nodeId, Toolbox.objectToBytes(wrapper));
        }
    }

    public String getTitle(int nodeId) {
        PeerNodeWrapper node = peerMenu.getNode(nodeId);
        return Toolbox.replaceAll(Toolbox.replaceAll(peerMenu.skin.getSkin().findStringTableEntry("im.qnext.title"), "%1", node.getName()), "%2", Integer.toString(node.getUID()));
    }

    public boolean isEnabled(int nodeId) {
        return node.getParameters(nodeId).log;
    }

    public boolean isVisible(int nodeId) {
        return node.getParameters(nodeId).time;
    }

    public void setEnabled(int nodeId, boolean enabled) {
        node.getParameters(nodeId).log = enabled;
    }

    public void setVisible(int nodeId, boolean visible) {
        node.getParameters(nodeId).time = visible;
    }

    /**
     * The numeric id itself is the name; for example, 42 gives "42".
     */
    public String getName(int nodeId) {
        return Integer.toString(nodeId);
    }

    public boolean isReady() {
        return true;
    }

    /**
     * Returns null when node is null or when any step fails, including a class that MessageHelper
     * refuses. The stack trace is printed, not rethrown.
     */
    public static MessageWrapper decodeTransfer(TransferTransport tt, BroadcastNode node) {
        if (node == null) {
            return null;
        }
        try {
            byte[] extractedData = node.decryptToBytes(tt.data);
            return (MessageWrapper)MessageHelper.deserialize(Toolbox.decompressData(extractedData));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The order (object bytes, compress, encrypt) must stay the mirror of decodeTransfer's
     * decrypt, decompress, deserialize. A failure in any step or in broadcast is printed, and the
     * message is dropped.
     */
    public static void encodeTransfer(MessageWrapper m, BroadcastNode node) {

        if (node == null) {
            return;
        }

        byte[] encData = null;

        try {
            encData = node.encryptToBytes(Toolbox.compressData(Toolbox.objectToBytes(m)));
            node.broadcast(new TransferTransport(encData));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
