package qnext.client.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalrelix.skin.Skin;
import com.zalrelix.utility.BitStream;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.client.Qnext;
import qnext.client.internal.QNextServerLayer;
import qnext.client.server.parser.PeerData;
import qnext.client.upnp.UpnpManager;
import qnext.client.user.Account;
import qnext.client.user.ClientEntry;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;
import stubs.central.CentralServer;

/**
 * Two cores on this machine, each with its own install folder and port, log on at the central
 * stand-in; one adds the other as a contact, and both see each other online over the peer
 * connection that the core opens.
 */
public class PeerPresenceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The application's start loads the base string table first; so does each test. */
    @BeforeClass
    public static void loadBaseStrings() throws Exception {
        java.lang.reflect.Field strings = Qnext.class.getDeclaredField("stringTable");
        strings.setAccessible(true);
        if (strings.get(null) == null) strings.set(null, new com.zalrelix.skin.SkinLanguage().loadLanguage("base"));
    }

    private CentralServer central;
    private List<QNextServer> cores = new ArrayList<QNextServer>();

    @Before
    public void startCentral() throws Exception {
        central = new CentralServer(0, folder.newFolder("central"));
        central.start();
        System.setProperty(QNextServer.CENTRAL_SERVER_SETTING, "http://localhost:" + central.getPort() + "/usermanager/usermanager");
    }

    @After
    public void stop() {
        for (QNextServer core : cores) core.shutdown();
        central.stop();
        System.clearProperty(QNextServer.CENTRAL_SERVER_SETTING);
    }

    /** The build folder: the test classes' folder's parent. */
    private static File buildFolder() throws Exception {
        return new File(PeerPresenceTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
    }

    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    /** A core in its own folder with an account registered at the central server, logged on and started. */
    private QNextServer startCore(String name, String password) throws Exception {
        File install = folder.newFolder(name);
        QNextServer core = new QNextServer(null, new PublicKey[0], install.getPath() + "/", new File(buildFolder(), "classes").getPath());
        cores.add(core);
        // The application's window, without its start: the maintenance checks read the time of
        // the user's last input from it.
        java.lang.reflect.Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        core.client = (Qnext) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(Qnext.class);
        core.getConfigStore().setPort(freePort());
        core.skin = core.stringTable = new Skin(core.nodeListener, new File(buildFolder(), "install/skins/brockton.jar").getPath(), false, false);

        // The account, as the account pane registers it.
        QNextServerLayer.ServerResponse registered = core.serverLayer.accountRegister(name, password);
        assertEquals(1, registered.getStatus());
        Account account = new Account(core.getAccounts());
        account.setName(name);
        account.setUid(((Integer) registered.getData()).intValue());
        account.setIdleTime(0);
        core.getAccounts().addAccount(account);

        // The log on, as the logon pane does it.
        QNextServerLayer.ServerResponse logon = core.serverLayer.accountLogin(account.getUid(), password, core.isProxyRequired(), new ArrayList(), core.getConfigStore().getLocale());
        assertEquals(1, logon.getStatus());
        QNextServerLayer.ZoneInfo session = (QNextServerLayer.ZoneInfo) logon.getData();
        account.setZoneSelection(session.zoneId);
        account.setPeerSelection(session.type);
        account.setValidated(true);
        account.setPassword(password);
        core.getAccounts().setSelectedIndex(core.getAccounts().indexOf(account));

        // The start after log on: the listener, then the own address for the central server.
        assertTrue(core.initializeServer());
        assertEquals(1, core.getConnectionTasks().checkState(false));
        return core;
    }

    /** Waits until a main pipe to the node is open, or closed. */
    private static void waitFor(ClientTreeNode node, boolean online) throws InterruptedException {
        for (int i = 0; i < 600 && (node.presence.getMainPipe() != null) != online; i++) Thread.sleep(100);
    }

    @Test
    public void addedContactIsOnlineOverAPeerConnection() throws Exception {
        QNextServer alice = startCore("alice", "alice-secret");
        QNextServer bob = startCore("bob", "bob-secret");
        int aliceUid = alice.getActiveUid();
        int bobUid = bob.getActiveUid();

        // Alice adds Bob, as the contact list does.
        PeerTreeModel tree = alice.getAccounts().getActiveAccount().getPeerTree();
        PeerNodeClient contact = new PeerNodeClient(tree, "bob", bobUid, 22);
        tree.addChild(tree.getRootNode(), contact);
        alice.notifyNodeAdded(bobUid);
        alice.startNodeRefresh(contact);

        waitFor(contact, true);
        assertTrue(contact.isPresent());
        assertNotNull(contact.presence.getMainPipe());
        ClientTreeNode aliceAtBob = bob.getAccounts().getActiveAccount().getPeerTree().findFirstNode(aliceUid);
        assertNotNull(aliceAtBob);
        waitFor(aliceAtBob, true);
        assertTrue(aliceAtBob.isPresent());
        assertNotNull(aliceAtBob.presence.getMainPipe());
        assertTrue(contact.presence.getMainPipe().channel.isReady());

        // Bob leaves: Alice no longer sees him online.
        bob.shutdown();
        cores.remove(bob);
        waitFor(contact, false);
        assertFalse(contact.isPresent());
    }

    /**
     * Both add each other while online: Alice's dial opens the main pipe, then Bob, the higher
     * uid, dials too. Alice takes his pipe, and he stays online with no redial.
     */
    @Test
    public void friendsWhoBothDialKeepTheHigherUidsPipe() throws Exception {
        QNextServer alice = startCore("alice", "alice-secret");
        QNextServer bob = startCore("bob", "bob-secret");
        PeerTreeModel aliceTree = alice.getAccounts().getActiveAccount().getPeerTree();
        PeerNodeClient bobAtAlice = new PeerNodeClient(aliceTree, "bob", bob.getActiveUid(), 22);
        aliceTree.addChild(aliceTree.getRootNode(), bobAtAlice);
        PeerTreeModel bobTree = bob.getAccounts().getActiveAccount().getPeerTree();
        PeerNodeClient aliceAtBob = new PeerNodeClient(bobTree, "alice", alice.getActiveUid(), 22);
        bobTree.addChild(bobTree.getRootNode(), aliceAtBob);
        alice.startNodeRefresh(bobAtAlice);
        waitFor(aliceAtBob, true);
        assertNotNull(aliceAtBob.presence.getMainPipe());

        bob.startNodeRefresh(aliceAtBob);
        PeerThread bobsPipe = null;
        for (int i = 0; i < 100 && bobsPipe == null; i++) {
            Thread.sleep(100);
            for (Object t : aliceAtBob.presence.getThreads())
                if (((PeerThread) t).isInitiator() && ((PeerThread) t).isMainPipe()) bobsPipe = (PeerThread) t;
        }
        assertNotNull("Bob's own pipe is taken as a main pipe", bobsPipe);
        Thread.sleep(2000);
        assertFalse(bobsPipe.isClosed());
        assertTrue(aliceAtBob.isPresent() && bobAtAlice.isPresent());
    }

    /** With no router found, the start still takes the UDP port that the sessions announce. */
    @Test
    public void startedCoreListensForUdpWithoutARouter() throws Exception {
        startCore("alice", "alice-secret");
        try {
            new DatagramSocket(UpnpManager.getBasePort() + 2).close();
            fail("the UDP port is free after the start");
        } catch (BindException expected) {
        }
    }

    /** An object of another class than a zone avatar, which notes when it is read. */
    static class NotAnAvatar implements java.io.Serializable {
        static volatile boolean read;

        private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
            in.defaultReadObject();
            read = true;
        }
    }

    /** A friend's zone list is read with its avatars, and an avatar field of another class is not read. */
    @Test
    public void zoneListReadsItsAvatarsAndNothingElse() throws Exception {
        QNextServer alice = startCore("alice", "alice-secret");
        QNextServer bob = startCore("bob", "bob-secret");
        PeerTreeModel tree = alice.getAccounts().getActiveAccount().getPeerTree();
        PeerNodeClient contact = new PeerNodeClient(tree, "bob", bob.getActiveUid(), 22);
        tree.addChild(tree.getRootNode(), contact);
        alice.startNodeRefresh(contact);
        ClientTreeNode aliceAtBob = null;
        for (int i = 0; i < 600 && aliceAtBob == null; i++, Thread.sleep(100))
            aliceAtBob = bob.getAccounts().getActiveAccount().getPeerTree().findFirstNode(alice.getActiveUid());
        waitFor(aliceAtBob, true);
        PeerThread pipe = aliceAtBob.presence.getMainPipe();

        // Bob's zone list, as sendUserList writes it: name, description, uid and avatar.
        ImageIcon avatar = new ImageIcon(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB));
        pipe.sendObject(new PeerWrapper(28, PeerData.encodeFields(new Object[] {"chess", "Bob's chess", new Integer(100),
            BitStream.objectToHexString(avatar)}), pipe.channel));
        List entries = null;
        for (int i = 0; i < 100 && (entries == null || entries.isEmpty()); i++, Thread.sleep(100)) entries = tree.getEntries(bob.getActiveUid());
        assertEquals(1, entries.size());
        assertEquals(3, ((ClientEntry) entries.get(0)).getIcon().getIconWidth());

        PeerThread alicesPipe = contact.presence.getMainPipe();
        pipe.sendObject(new PeerWrapper(28, PeerData.encodeFields(new Object[] {"chess", "Bob's chess", new Integer(100),
            BitStream.objectToHexString(new NotAnAvatar())}), pipe.channel));
        for (int i = 0; i < 100 && !alicesPipe.isClosing(); i++) Thread.sleep(100); // a list that can't be read ends the connection
        assertTrue(alicesPipe.isClosing());
        assertFalse(NotAnAvatar.read);
    }

    @Test
    public void contactThatNeverLoggedOnStaysOffline() throws Exception {
        QNextServer alice = startCore("alice", "alice-secret");
        int carolUid = ((Integer) alice.serverLayer.accountRegister("carol", "carol-secret").getData()).intValue();

        PeerTreeModel tree = alice.getAccounts().getActiveAccount().getPeerTree();
        PeerNodeClient contact = new PeerNodeClient(tree, "carol", carolUid, 22);
        tree.addChild(tree.getRootNode(), contact);
        alice.startNodeRefresh(contact);

        Thread.sleep(2000);
        assertFalse(contact.isPresent());
        assertFalse(contact.isAddressSet());
        assertTrue(alice.getConnectionTasks().isEmpty());
    }
}
