package qnext.client.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.PeerServiceDescriptor;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;
import qnext.services.DefaultClient;
import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;

/**
 * Joining a friend's zone: its description comes from the host, the client of each service
 * connects to the service on the host, and they talk.
 */
public class ZoneJoinTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    static List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    /** A service that answers each line. */
    public static class EchoService extends DefaultServer {
        public String getClientIdentification() {
            return "TEST.ECHO.CLIENT";
        }

        public boolean parseData(BroadcastNode node, Object data) {
            return node.broadcast("echo " + data);
        }
    }

    /** A client that says hello when it starts, and keeps what it hears. */
    public static class EchoClient extends DefaultClient {
        public String getIdentification() {
            return "TEST.ECHO.CLIENT";
        }

        public boolean initializeClient(BroadcastNode node, JPanel panel, PeerServiceDescriptor descriptor) {
            super.initializeClient(node, panel, descriptor);
            return node.broadcast("hello " + descriptor.getData());
        }

        public boolean parseData(BroadcastNode node, Object data) {
            heard.add((String) data);
            return true;
        }
    }

    @Test
    public void theClientOfAJoinedZoneTalksToItsService() throws Exception {
        QNextServer alice = cores.start("alice");
        QNextServer bob = cores.start("bob");
        cores.befriend(alice, bob);

        // Bob's zone with one service, shared with Alice; Alice has the service's client.
        Account account = bob.getAccounts().getActiveAccount();
        Zone zone = new Zone();
        zone.setName3("Echo");
        zone.setUid(account.getZoneList().allocateId());
        ServiceConnection service = new ServiceConnection(bob, zone);
        service.setName2("Echo");
        service.setClientName("TEST.ECHO.CLIENT");
        service.setLocalId(1);
        service.setData("from bob");
        service.setService(new EchoService());
        zone.addService(service);
        account.getZoneList().addZone(zone);
        bob.sessionRegistry.findSession(bob.getConfigStore().getPort()).refreshPeers();
        zone.startServices();
        PeerCores.nodeOf(bob, alice).details.addId(zone.getUid(), false);
        alice.getHostClients().add(new EchoClient());

        ZoneContext joined = new ZoneContext(alice, bob.getActiveUid(), zone.getUid(), "Echo", null);
        joined.initialize(true, null);
        for (int i = 0; i < 600 && heard.isEmpty(); i++) Thread.sleep(100);

        assertEquals("echo hello from bob", heard.get(0));
        assertEquals("Echo", joined.getZone().getName3());
        assertTrue(joined.getContentPanel().getComponentCount() == 1);
        joined.close();
    }
}
