/*
 * Both chat test classes use this code: hostChatZone builds and starts a chat zone on one core.
 * Each Member, once a core initializes it as the client of a joined zone, adds itself to the
 * static members list and records every line it receives. Tests first wait on that list to learn
 * that a join reached its client, then on a member's heard list for the lines they expect. The
 * list is shared by every core running in the JVM, so its order is the order in which clients
 * start.
 */
package qnext.external.services.chat;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import qnext.client.implement.PeerService;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.PeerServiceDescriptor;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;

/** A core's chat zone, and members of chat zones that keep what they hear. */
public class ChatHost {
    /**
     * Synchronized because the cores' threads add to it while test threads read its size and
     * entries.
     */
    static List<Member> members = Collections.synchronizedList(new ArrayList<Member>());

    /** A member of a room: keeps the lines the service sends it (a style character, then the text). */
    public static class Member extends DefaultClient {
        List<String> heard = Collections.synchronizedList(new ArrayList<String>());

        public String getIdentification() {
            // ChatZoneTest looks up the core's own chat client by this same id and puts a Member
            // in its place, so the member receives the zone's traffic.
            return "PLCHTCLNT";
        }

        public boolean initializeClient(BroadcastNode node, JPanel panel, PeerServiceDescriptor descriptor) {
            super.initializeClient(node, panel, descriptor);
            members.add(this);
            return true;
        }

        public boolean parseData(BroadcastNode node, Object data) {
            // Each received object is taken as a String, and anything else throws
            // ClassCastException here.
            heard.add((String) data);
            return true;
        }

        void say(String text) {
            broadcastNode.broadcast(text);
        }

        void await(String line) throws InterruptedException {
            // Polls every 100 ms for up to 600 rounds, about a minute, then fails with the lines
            // heard so far in the message.
            for (int i = 0; i < 600 && !heard.contains(line); i++) Thread.sleep(100);
            assertTrue(line + " not in " + heard, heard.contains(line));
        }
    }

    /** A zone of the core's active account with the chat service that the core loaded, started. */
    static Zone hostChatZone(QNextServer core, String name) {
        Account account = core.getAccounts().getActiveAccount();
        PeerService chat = (PeerService) core.getHostServices().lookup("PLCHTSRV");
        Zone zone = new Zone();
        zone.setName(name);
        zone.setUid(account.getZoneList().allocateId());
        // The connection carries the loaded chat service's service and client ids, local id 1,
        // empty data and a new peer service that the core creates for PLCHTSRV.
        ServiceConnection service = new ServiceConnection(core, zone);
        service.setName(chat.getIdentification());
        service.setClientName(chat.getClientIdentification());
        service.setLocalId(1);
        service.setData("");
        service.setService(core.createPeerService("PLCHTSRV"));
        zone.addService(service);
        // The zone is listed in the account before the session on the core's configured port
        // refreshes its peers. Services start last, once the zone is in place.
        account.getZoneList().addZone(zone);
        core.sessionRegistry.findSession(core.getConfigStore().getPort()).refreshPeers();
        zone.startServices();
        return zone;
    }
}
