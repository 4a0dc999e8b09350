/*
 * Implements MessageSlots for contacts on outside networks. It passes typing flags and outgoing
 * text to the ExternalClient behind a contact, and keeps per-contact log and time-display settings
 * in step between the MessageNode's parameters and the ExternalNode. One handler per protocol name
 * is cached in a static table and reused, so it keeps the MessageNode and client of the first
 * wrapper seen for that protocol. Each call resolves the node id again through
 * PeerMenuAPI.getNode.
 */
package qnext.peernode.message.handler;

import com.zalrelix.utility.Toolbox;

import java.util.Hashtable;

import qnext.peernode.message.MessageNode;
import qnext.peernode.message.MessageSlots;
import qnext.peernode.message.external.ExternalClient;
import qnext.peernode.message.external.ExternalNode;
import qnext.services.api.PeerMenuAPI;
import qnext.services.peernode.PeerNodeWrapper;

public class ExternalMessageHandler implements MessageSlots {

    private PeerMenuAPI peerMenu;
    private MessageNode messageNode;
    private ExternalClient client;
    /**
     * Keyed by protocol name. No code here removes entries.
     */
    private static Hashtable handlers = new Hashtable();

    private ExternalMessageHandler(MessageNode inode, PeerNodeWrapper wrapper) {
        messageNode = inode;
        peerMenu = inode.getPeerMenuAPI();
        client = (ExternalClient)((ExternalNode)wrapper.getPeerNodeSubscriber()).getClient();
    }

    /**
     * The client is looked up only to get its protocol name as the table key. A later call for the
     * same protocol returns the cached handler, even with a different inode or wrapper.
     */
    public static ExternalMessageHandler getInstance(MessageNode inode, PeerNodeWrapper wrapper) {
        ExternalClient client = (ExternalClient)((ExternalNode)wrapper.getPeerNodeSubscriber()).getClient();
        ExternalMessageHandler handler = (ExternalMessageHandler)handlers.get(client.getProtocolName());
        if (handler == null) {
            handler = new ExternalMessageHandler(inode, wrapper);
            handlers.put(client.getProtocolName(), handler);
        }
        return handler;
    }

    public void setFlag(int nodeId, boolean typing) {
        client.sendTyping(peerMenu.getNode(nodeId), typing);
    }

    // maximum message length allowed by the client's protocol
    public int getCount(int nodeId) {
        // Any protocol other than these four gets 0.
        if (client.getProtocol() == ExternalClient.ICQ) {
            return 450;
        }
        else if (client.getProtocol() == ExternalClient.AIM) {
            return 1024;
        }
        else if (client.getProtocol() == ExternalClient.MSN) {
            return 388;
        }
        else if (client.getProtocol() == ExternalClient.YAHOO) {
            return 762;
        }
        return 0;
    }

    /**
     * Only the text is sent, addressed by the contact's name. time, wasSend and originator are not
     * used, and nothing is sent when nodeId no longer resolves.
     */
    public void addEntry(int nodeId, String text, long time, boolean wasSend, int originator) {
        PeerNodeWrapper to = peerMenu.getNode(nodeId);
        if (to != null) {
            ExternalNode node = (ExternalNode)to.getPeerNodeSubscriber();
            client.sendMessage(node.getName(), text, true);
        }
    }

    public String getTitle(int nodeId) {
        PeerNodeWrapper to = peerMenu.getNode(nodeId);
        if (to != null) {
            ExternalNode node = (ExternalNode)to.getPeerNodeSubscriber();
            String proto = client.getProtocolName();
            String display = node.getDisplayName();
            String name = node.getName();
            // The account name is appended only when it differs from the display name ignoring
            // case. Display Robert with name rob77 gives "Robert (rob77)", while Rob with rob
            // gives just "Rob".
            if (!display.equalsIgnoreCase(name)) {
                display += (" (" + name + ")");
            }
            // Puts that text in %1 and the protocol name in %2 of the skin's im.external.title
            // template.
            return Toolbox.replaceAll(Toolbox.replaceAll(peerMenu.skin.getSkin().findStringTableEntry("im.external.title"), "%1", display), "%2", proto);
        }
        return "???";
    }

    /**
     * Uses the live contact's setting, and reads the stored parameters only when the node does not
     * resolve.
     */
    public boolean isEnabled(int nodeId) {
        PeerNodeWrapper to = peerMenu.getNode(nodeId);
        if (to != null) {
            return ((ExternalNode)to.getPeerNodeSubscriber()).isLog();
        }
        return messageNode.getParameters(nodeId).log;
    }

    public boolean isVisible(int nodeId) {
        PeerNodeWrapper to = peerMenu.getNode(nodeId);
        if (to != null) {
            return ((ExternalNode)to.getPeerNodeSubscriber()).isTimeDisplay();
        }
        return messageNode.getParameters(nodeId).time;
    }

    /**
     * The stored parameters are written first, so the value is kept even when the contact does not
     * resolve; it is then copied onto the live contact.
     */
    public void setEnabled(int nodeId, boolean enabled) {
        messageNode.getParameters(nodeId).log = enabled;
        PeerNodeWrapper to = peerMenu.getNode(nodeId);
        if (to != null) {
            ((ExternalNode)to.getPeerNodeSubscriber()).setLog(enabled);
        }
    }

    public void setVisible(int nodeId, boolean visible) {
        messageNode.getParameters(nodeId).time = visible;
        PeerNodeWrapper to = peerMenu.getNode(nodeId);
        if (to != null) {
            ((ExternalNode)to.getPeerNodeSubscriber()).setTimeDisplay(visible);
        }
    }

    public String getName(int nodeId) {
        PeerNodeWrapper to = peerMenu.getNode(nodeId);
        if (to != null) {
            return ((ExternalNode)to.getPeerNodeSubscriber()).getKey();
        }
        return null;
    }

    public boolean isReady() {
        return false;
    }
}
