package qnext.external.services.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.implement.PeerService;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.PeerServiceDescriptor;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;
import qnext.client.zone.ZoneContext;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;

public class PokerZoneTest {
    private static TemporaryFolder folder = new TemporaryFolder();
    private static PeerCores cores = new PeerCores(folder);

    @ClassRule
    public static RuleChain rules = RuleChain.outerRule(folder).around(cores);

    private static QNextServer bob, alice, carol;
    private static Zone zone;
    private static List<Watcher> watchers = Collections.synchronizedList(new ArrayList<Watcher>());

    public static class Watcher extends DefaultClient {
        List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        public String getIdentification() { return "PLPOKERCLNT"; }
        public boolean initializeClient(BroadcastNode node, JPanel panel, PeerServiceDescriptor descriptor) {
            super.initializeClient(node, panel, descriptor);
            watchers.add(this);
            return true;
        }
        public boolean parseData(BroadcastNode node, Object data) { heard.add((String) data); System.out.println("HEARD " + data); return true; }
        void say(String text) { broadcastNode.broadcast(text); }
    }

    @BeforeClass
    public static void host() throws Exception {
        bob = cores.start("bob", "poker.jar");
        alice = cores.start("alice", "poker.jar");
        carol = cores.start("carol");
        cores.befriend(alice, bob);
        cores.befriend(carol, bob);
        Account account = bob.getAccounts().getActiveAccount();
        PeerService poker = (PeerService) bob.getHostServices().lookup("PLPOKERSRV");
        zone = new Zone();
        zone.setName3("Poker");
        zone.setUid(account.getZoneList().allocateId());
        ServiceConnection service = new ServiceConnection(bob, zone);
        service.setName2(poker.getIdentification());
        service.setClientName(poker.getClientIdentification());
        service.setLocalId(1);
        service.setData("");
        service.setService(bob.createPeerService("PLPOKERSRV"));
        zone.addService(service);
        account.getZoneList().addZone(zone);
        bob.sessionRegistry.findSession(bob.getConfigStore().getPort()).refreshPeers();
        zone.startServices();
        PeerCores.nodeOf(bob, alice).details.addId(zone.getUid(), false);
        PeerCores.nodeOf(bob, carol).details.addId(zone.getUid(), false);
        carol.getHostClients().add(new Watcher());
    }

    @Test
    public void explore() throws Exception {
        ZoneContext c = new ZoneContext(carol, bob.getActiveUid(), zone.getUid(), "Poker", null);
        c.initialize(true, null);
        for (int i = 0; i < 100 && watchers.isEmpty(); i++) Thread.sleep(100);
        mainWindow(alice);
        final ZoneContext a = new ZoneContext(alice, bob.getActiveUid(), zone.getUid(), "Poker", null);
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                javax.swing.JFrame frame = alice.qnextClient;
                frame.getContentPane().add(a.getZonePanel(), 0);
                a.getZonePanel().setBounds(0, 0, 760, 560);
                frame.setSize(760, 560);
                frame.setVisible(true);
            }
        });
        a.initialize(true, null);
        for (int i = 1; i <= 6; i++) {
            Thread.sleep(8000);
            Runtime.getRuntime().exec(new String[] {"import", "-window", "root", "-display", ":58", "/tmp/hH16/shot" + i + ".png"}).waitFor();
        }
        a.close();
        c.close();
    }

    static void mainWindow(final QNextServer core) throws Exception {
        final qnext.client.Qnext window = (qnext.client.Qnext) sun.reflect.ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(qnext.client.Qnext.class, com.zalrelix.skin.SkinApplication.class.getConstructor()).newInstance();
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    window.initializeSkin(core.skin, null, "Default.Sample", false, false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        core.qnextClient = window;
    }

    @AfterClass
    public static void close() {
        if (zone != null) zone.stopServices();
    }
}
