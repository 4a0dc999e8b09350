package qnext.client.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DebugGraphics;
import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import com.zalrelix.skin.Skin;

import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.ClientEntry;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerServiceDescriptor;
import qnext.client.user.PeerTreeModel;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;
import qnext.gui.LoadingZonePanel;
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

    /** Bob's zone with one service, hosted; the service's client is installed at both. */
    private static Zone echoZone(QNextServer bob, QNextServer alice) {
        Account account = bob.getAccounts().getActiveAccount();
        Zone zone = new Zone();
        zone.setName("Echo");
        zone.setUid(account.getZoneList().allocateId());
        ServiceConnection service = new ServiceConnection(bob, zone);
        service.setName("Echo");
        service.setClientName("TEST.ECHO.CLIENT");
        service.setLocalId(1);
        service.setData("from bob");
        service.setService(new EchoService());
        zone.addService(service);
        account.getZoneList().addZone(zone);
        bob.sessionRegistry.findSession(bob.getConfigStore().getPort()).refreshPeers();
        zone.startServices();
        alice.getHostClients().add(new EchoClient());
        bob.getHostClients().add(new EchoClient());
        return zone;
    }

    @Test
    public void theClientOfAJoinedZoneTalksToItsService() throws Exception {
        QNextServer alice = cores.start("alice");
        QNextServer bob = cores.start("bob");
        cores.befriend(alice, bob);
        heard.clear();

        // Bob's zone, shared with Alice
        Zone zone = echoZone(bob, alice);
        PeerCores.nodeOf(bob, alice).details.addId(zone.getUid(), false);

        ZoneContext joined = new ZoneContext(alice, bob.getActiveUid(), zone.getUid(), "Echo", null);
        joined.initialize(true, null);
        for (int i = 0; i < 600 && heard.isEmpty(); i++) Thread.sleep(100);

        assertEquals("echo hello from bob", heard.get(0));
        assertEquals("Echo", joined.getZone().getName());
        assertTrue(joined.getContentPanel().getComponentCount() == 1);
        joined.close();
    }

    /** With every service of a zone loaded, the loading bar shows 16 of its 20 segments. */
    @Test
    public void theLoadingBarOfALoadedZoneIsMostlyFull() throws Exception {
        QNextServer alice = cores.start("alice");
        final Image element = Skin.findImage("Image.Zone.Loading.Element").getImage();
        final int[] segments = {0};
        // Counts the segments the panel draws itself, after its children.
        LoadingZonePanel panel = new LoadingZonePanel(alice.skin) {
            protected void paintChildren(Graphics g) {
                super.paintChildren(new DebugGraphics(g) {
                    public boolean drawImage(Image image, int x, int y, ImageObserver observer) {
                        if (image == element) segments[0]++;
                        return super.drawImage(image, x, y, observer);
                    }
                });
            }
        };
        panel.setTotalCount(2);
        panel.setLoadedCount(2);
        panel.setSize(400, 100);
        panel.paint(new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB).createGraphics());
        assertEquals(16, segments[0]);
    }

    /**
     * A zone shared once the users are friends reaches the friend's contacts at once, and the
     * owner's own node, which is online through the owner's connection to itself: the friend
     * opens it from there on the first try, and so does the owner. A rename reaches the friend.
     */
    @Test
    public void aNewZoneIsOpenedFromTheContactsByTheFriendAndByTheOwner() throws Exception {
        QNextServer alice = cores.start("alice");
        QNextServer bob = cores.start("bob");
        cores.befriend(alice, bob);
        PeerTreeModel tree = bob.getAccounts().getActiveAccount().getPeerTree();
        PeerNodeClient self = new PeerNodeClient(tree, "bob", bob.getActiveUid(), 22);
        tree.addChild(tree.getRootNode(), self);
        bob.startAllConnections(false);
        for (int i = 0; i < 600 && self.presence.getMainPipe() == null; i++) Thread.sleep(100);
        heard.clear();

        // as the zone wizard shares it
        Zone zone = echoZone(bob, alice);
        ClientTreeNode[] sharedWith = {PeerCores.nodeOf(bob, alice), self};
        for (int i = 0; i < sharedWith.length; i++) {
            sharedWith[i].details.setZone(zone.getUid(), false);
            bob.applyNodeToZone(sharedWith[i], zone, true, false);
        }

        open(alice, bob);
        for (int i = 0; i < 600 && heard.isEmpty(); i++) Thread.sleep(100);
        assertEquals("echo hello from bob", heard.get(0));
        open(bob, bob);
        for (int i = 0; i < 600 && heard.size() < 2; i++) Thread.sleep(100);
        assertEquals("echo hello from bob", heard.get(1));

        // renamed as the zone tree renames it, while the friend is in it
        zone.setName("Echo Room");
        bob.applyNodeToZone(bob.getAccounts().getActiveAccount().getNodeTree().getRootNode(), zone, true, true);
        PeerNodeClient bobAtAlice = (PeerNodeClient) PeerCores.nodeOf(alice, bob);
        for (int i = 0; i < 600 && bobAtAlice.status.findZone("Echo Room") == null; i++) Thread.sleep(100);
        assertNotNull(bobAtAlice.status.findZone("Echo Room"));
        assertNull(bobAtAlice.status.findZone("Echo"));
    }

    /**
     * A zone removed while the friend is in it goes off the friend's contacts, also where a second
     * connection of the owner (dialing the friend again while they are connected) brought it.
     */
    @Test
    public void aZoneRemovedWhileTheFriendIsInItGoesOffTheFriendsContacts() throws Exception {
        QNextServer alice = cores.start("alice");
        QNextServer bob = cores.start("bob");
        cores.befriend(alice, bob);
        heard.clear();
        Zone zone = echoZone(bob, alice);
        ClientTreeNode aliceAtBob = PeerCores.nodeOf(bob, alice);
        aliceAtBob.details.setZone(zone.getUid(), false);
        bob.applyNodeToZone(aliceAtBob, zone, true, false);
        bob.startNodeRefresh(aliceAtBob);
        for (int i = 0; i < 600 && aliceAtBob.presence.getAvailableThreads().size() < 2; i++) Thread.sleep(100);
        open(alice, bob);
        for (int i = 0; i < 600 && heard.isEmpty(); i++) Thread.sleep(100);
        assertEquals("echo hello from bob", heard.get(0));

        // removed as the zone tree removes it
        ClientTreeNode root = bob.getAccounts().getActiveAccount().getNodeTree().getRootNode();
        zone.stopServices();
        root.details.removeId(zone.getUid(), true);
        bob.getAccounts().getActiveAccount().getZoneList().removeZone(zone);
        bob.applyNodeToZone(root, zone, true, false);
        PeerNodeClient bobAtAlice = (PeerNodeClient) PeerCores.nodeOf(alice, bob);
        for (int i = 0; i < 100 && bobAtAlice.status.findZone("Echo") != null; i++) Thread.sleep(100);
        assertNull(bobAtAlice.status.findZone("Echo"));
    }

    /** Opens the owner's zone as a double click on it in the user's contacts does. */
    private static void open(QNextServer user, QNextServer owner) throws Exception {
        PeerNodeClient node = (PeerNodeClient) PeerCores.nodeOf(user, owner);
        ClientEntry entry = null;
        for (int i = 0; i < 600 && (entry = node.status.findZone("Echo")) == null; i++) Thread.sleep(100);
        assertNotNull(entry);
        user.getZoneChangeListener().addZone(node.getType(), entry.getId(), entry.getName(), null);
    }
}

