/*
 * The backgammon service's client is replaced by Listener, which records every line sent to it and
 * registers itself in a shared list when initialized; host builds and starts a zone on a core's
 * active account around that service. Tests use say to send through a listener and await to wait
 * for a line.
 */
package qnext.external.services.backgammon;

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

/** A core's backgammon zone, and members of it that keep what they hear. */
public class BoardZone {
    /**
     * Shared by every Listener, filled as each is initialized; the synchronized list keeps
     * additions from several threads intact.
     */
    static List<Listener> listeners = Collections.synchronizedList(new ArrayList<Listener>());

    /** A member that keeps the lines the service sends it. */
    public static class Listener extends DefaultClient {
        /**
         * The lines this member has received, each cast to String.
         */
        List<String> heard = Collections.synchronizedList(new ArrayList<String>());

        public String getIdentification() {
            return "PLBACKGAMMONCLNT";
        }

        public boolean initializeClient(BroadcastNode node, JPanel panel, PeerServiceDescriptor descriptor) {
            super.initializeClient(node, panel, descriptor);
            listeners.add(this);
            return true;
        }

        public boolean parseData(BroadcastNode node, Object data) {
            heard.add((String) data);
            return true;
        }

        void say(String text) {
            // Sends through the broadcastNode field inherited from DefaultClient.
            broadcastNode.broadcast(text);
        }

        void await(String line) throws InterruptedException {
            // Polls up to 600 times at 100 ms, about 60 seconds, and the failure message lists
            // every line heard.
            for (int i = 0; i < 600 && !heard.contains(line); i++) Thread.sleep(100);
            assertTrue(line + " not in " + heard, heard.contains(line));
        }
    }

    /** A zone of the core's active account with the backgammon service it loaded, as the wizard makes it, started. */
    static Zone host(QNextServer core, String name, String data) {
        Account account = core.getAccounts().getActiveAccount();
        // This looked-up service only supplies the connection's names; the connection gets a
        // separate instance from createPeerService below.
        PeerService service = (PeerService) core.getHostServices().lookup("PLBACKGAMMONSRV");
        Zone zone = new Zone();
        zone.setName(name);
        // allocateId gives a uid from the account's zone list, added to that list below.
        zone.setUid(account.getZoneList().allocateId());
        ServiceConnection connection = new ServiceConnection(core, zone);
        connection.setName(service.getIdentification());
        connection.setClientName(service.getClientIdentification());
        connection.setLocalId(1);
        connection.setData(data);
        connection.setService(core.createPeerService("PLBACKGAMMONSRV"));
        zone.addService(connection);
        account.getZoneList().addZone(zone);
        // The session on the core's own port refreshes its peers after the zone is added and
        // before the services start.
        core.sessionRegistry.findSession(core.getConfigStore().getPort()).refreshPeers();
        zone.startServices();
        return zone;
    }
}
