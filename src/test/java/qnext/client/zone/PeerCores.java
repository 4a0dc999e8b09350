/*
 * A JUnit resource that, before each test, fills Qnext's static string table if it is still empty,
 * starts a CentralServer in the temporary folder and points the central-server system property at
 * its port; after the test it shuts down every core that start made, then stops the server and
 * clears the property. start gives each core its own subfolder and free port, registers and logs
 * on one account at that server, and starts the core. befriend links two started cores and waits
 * until each sees the other's main pipe. contactList builds Swing parts, so it runs through edt on
 * the event thread.
 */
package qnext.client.zone;

import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.ComponentTree;
import com.zalrelix.skin.FrameTree;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinApplication;

import java.io.File;
import java.net.ServerSocket;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import qnext.client.Qnext;
import qnext.client.internal.QNextServerLayer;
import qnext.client.search.SearchEngine;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;
import qnext.gui.contacts.ContactTree;
import stubs.central.CentralServer;

/**
 * Cores on this machine, each in its own folder and on its own port, logged on at the central
 * stand-in as the application's start does it, made friends of each other.
 */
public class PeerCores extends ExternalResource {
    private TemporaryFolder folder;
    private CentralServer central;
    /**
     * Every core made by start, in the order made, so after can shut each one down.
     */
    private List<QNextServer> cores = new ArrayList<QNextServer>();

    public PeerCores(TemporaryFolder folder) {
        this.folder = folder;
    }

    protected void before() throws Throwable {
        java.lang.reflect.Field strings = Qnext.class.getDeclaredField("stringTable");
        strings.setAccessible(true);
        // The table is loaded only while the static field is null, so one loaded by an earlier
        // test in the same JVM is kept.
        if (strings.get(null) == null) strings.set(null, new com.zalrelix.skin.SkinLanguage().loadLanguage("base"));
        // Port 0 lets the server choose a free port, which getPort reports in the URL below.
        central = new CentralServer(0, folder.newFolder("central"));
        central.start();
        // Set before any test calls start, so the cores made there register and log on at this
        // server.
        System.setProperty(QNextServer.CENTRAL_SERVER_SETTING, "http://localhost:" + central.getPort() + "/usermanager/usermanager");
    }

    protected void after() {
        // Cores are shut down before the server they are logged on at is stopped.
        for (QNextServer core : cores) core.shutdown();
        central.stop();
        System.clearProperty(QNextServer.CENTRAL_SERVER_SETTING);
    }

    private static File buildFolder() throws Exception {
        // The parent of the directory or jar this class was loaded from; start looks for classes
        // and install/ beside it.
        return new File(PeerCores.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
    }

    /** A core logged on and started, with its search engine and the plug-ins of the build's service jars named. */
    public QNextServer start(String name, String... serviceJars) throws Exception {
        // A name can be used once per test, since TemporaryFolder.newFolder fails on a folder that
        // already exists.
        File home = folder.newFolder(name);
        for (String jar : serviceJars) {
            // services/ is made only when a jar is named; the copy fails if the jar is not in the
            // build's install/services.
            new File(home, "services").mkdirs();
            java.nio.file.Files.copy(new File(buildFolder(), "install/services/" + jar).toPath(), new File(home, "services/" + jar).toPath());
        }
        QNextServer core = new QNextServer(null, new PublicKey[0], home.getPath() + "/", new File(buildFolder(), "classes").getPath());
        cores.add(core);
        java.lang.reflect.Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // allocateInstance makes a Qnext without running any constructor, so its fields keep
        // default values until contactList sets its core field.
        core.client = (Qnext) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(Qnext.class);
        // Binding port 0 and closing the socket finds a port that is free at this moment, which
        // the core is then configured with.
        ServerSocket socket = new ServerSocket(0);
        core.getConfigStore().setPort(socket.getLocalPort());
        socket.close();
        // One Skin object serves as both the core's skin and its string table.
        core.skin = core.stringTable = new Skin(core.nodeListener, new File(buildFolder(), "install/skins/brockton.jar").getPath(), false, false);
        Account account = new Account(core.getAccounts());
        account.setName(name);
        // The register reply carries the new uid as an Integer; the password is the name plus
        // "-secret", the same string the logon below sends.
        account.setUid(((Integer) core.serverLayer.accountRegister(name, name + "-secret").getData()).intValue());
        account.setIdleTime(0);
        core.getAccounts().addAccount(account);
        QNextServerLayer.ServerResponse logon = core.serverLayer.accountLogin(account.getUid(), name + "-secret", core.isProxyRequired(), new ArrayList(), core.getConfigStore().getLocale());
        // Zone and peer selection come from the ZoneInfo in the logon reply.
        account.setZoneSelection(((QNextServerLayer.ZoneInfo) logon.getData()).zoneId);
        account.setPeerSelection(((QNextServerLayer.ZoneInfo) logon.getData()).type);
        account.setValidated(true);
        // Selecting the account by its own index makes getActiveAccount return it in befriend,
        // contactList and nodeOf.
        core.getAccounts().setSelectedIndex(core.getAccounts().indexOf(account));
        // The search engine is made only after initializeServer has returned true and the
        // connection state was checked.
        assertTrue(core.initializeServer());
        core.getConnectionTasks().checkState(false);
        core.searchEngine = new SearchEngine(core);
        return core;
    }

    /** Each adds the other as a friend; returns a's node for b once their main pipes are open. */
    public PeerNodeClient befriend(QNextServer a, QNextServer b) throws Exception {
        PeerNodeClient bAtA = addFriend(a, b);
        // Both nodes exist before a starts refreshing b, so each side already knows the other when
        // the pipes open; the loop waits at most 600 × 100 ms, about 60 seconds.
        PeerNodeClient aAtB = addFriend(b, a);
        a.startNodeRefresh(bAtA);
        for (int i = 0; i < 600 && (bAtA.presence.getMainPipe() == null || aAtB.presence.getMainPipe() == null); i++) Thread.sleep(100);
        assertTrue(bAtA.presence.getMainPipe() != null && aAtB.presence.getMainPipe() != null);
        return bAtA;
    }

    private static PeerNodeClient addFriend(QNextServer owner, QNextServer friend) {
        PeerTreeModel tree = owner.getAccounts().getActiveAccount().getPeerTree();
        PeerNodeClient node = new PeerNodeClient(tree, friend.getAccounts().getActiveAccount().getName(), friend.getActiveUid(), 22);
        // The friend appears under the owner's root, named and numbered from the friend's active
        // account.
        tree.addChild(tree.getRootNode(), node);
        return node;
    }

    /** The contact list of the main window, on the core's contacts. */
    public static ContactTree contactList(final QNextServer core) throws Exception {
        // Runs on the event thread because it creates and wires Swing components.
        return PeerCores.edt(new Callable<ContactTree>() {
            public ContactTree call() throws Exception {
                core.qnextClient = core.client;
                java.lang.reflect.Field window = Qnext.class.getDeclaredField("core");
                window.setAccessible(true);
                // Sets the private core field of the Qnext that start allocated without a
                // constructor.
                window.set(core.client, core);
                SkinApplication main = new SkinApplication();
                main.initializeSkin(core.skin, (query, tokens, count) -> { }, "MAIN", false, false);
                InstanceTree tree = (InstanceTree) main.getSkinContentPane().findComponent("MAIN.friends.tree", InstanceTree.class);
                FrameTree frameTree = (FrameTree) tree.getFrameComponent();
                ComponentTree template = (ComponentTree) tree.getComponentTemplate();
                // the group that the program's start gives every contact list
                PeerTreeModel contacts = core.getAccounts().getActiveAccount().getPeerTree();
                // Added on each call, so calling this twice for one core gives two such groups.
                contacts.addChild(contacts.getRootNode(), new ClientTreeNode(contacts, core.skin.findStringTableEntry("contacts.general"), -103, 38));
                ContactTree list = new ContactTree(core, main, template, frameTree, frameTree.getBorderInsets(core.skin, template));
                // The scroll pane is not kept; it only gives the list a scroll-pane parent.
                new JScrollPane(list);
                list.setTreeModel(core.getAccounts().getActiveAccount().getContacts().getTreeModel());
                return list;
            }
        });
    }

    /** The node of friend in owner's contacts. */
    public static ClientTreeNode nodeOf(QNextServer owner, QNextServer friend) {
        return owner.getAccounts().getActiveAccount().getPeerTree().findFirstNode(friend.getActiveUid());
    }

    /** The answer of the callable, asked on the event thread. */
    public static <T> T edt(final Callable<T> callable) throws Exception {
        // Already on the event thread, the callable runs directly, since
        // SwingUtilities.invokeAndWait throws an Error when called from that thread.
        if (SwingUtilities.isEventDispatchThread()) return callable.call();
        // One-slot array that carries the answer out of the Runnable.
        final Object[] answer = new Object[1];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        answer[0] = callable.call();
                    } catch (Exception e) {
                        // run cannot throw checked exceptions, so each one is wrapped to reach
                        // invokeAndWait.
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (java.lang.reflect.InvocationTargetException e) {
            // The cause here is the RuntimeException from run, so a checked exception from the
            // callable reaches the caller wrapped once.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
        return (T) answer[0];
    }
}
