/*
 * Starts whole clients in one process, each against a CentralServer on a free port. Each client
 * gets its own install folder with the packed message plug-in jar. It also gets a Qnext window
 * object created without its constructor and filled in by reflection, a skin, a registered and
 * logged-on account, and a contact list, all before initializeServer. Tests then use the plug-in's
 * menus, windows and buttons on the event thread and poll for results. Plug-in internals are
 * reached by reflection, since their classes come from the jar's own class loader.
 */
package qnext.peernode.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.ComponentTree;
import com.zalrelix.skin.FrameTree;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinApplication;
import com.zalrelix.skin.SkinControlPanel;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.client.JarClassLoader;
import qnext.client.Qnext;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;
import qnext.gui.contacts.ContactTree;
import qnext.services.peernode.PeerDataRegistry;
import stubs.central.CentralServer;

/**
 * The instant message plug-in as the program runs it: clients on this machine, each with its own
 * install folder holding the plug-in jar the build packs, logged on at the central stand-in.
 */
public class InstantMessageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A new server per test, stopped in stop.
     */
    private CentralServer central;
    /**
     * Every client started by the test, shut down in stop.
     */
    private List<QNextServer> cores = new ArrayList<QNextServer>();

    @BeforeClass
    public static void loadBaseStrings() throws Exception {
        // Fills Qnext's private static string table with the base language, unless something has
        // already set it. The clients below are created without running the Qnext constructor.
        java.lang.reflect.Field strings = Qnext.class.getDeclaredField("stringTable");
        strings.setAccessible(true);
        if (strings.get(null) == null) strings.set(null, new com.zalrelix.skin.SkinLanguage().loadLanguage("base"));
    }

    /**
     * The registry of peer data is one per process, as the program runs one client a process: each
     * test starts with an empty one, and the client that receives registers first.
     */
    @Before
    public void startCentral() throws Exception {
        // Every test of the class is skipped without a display.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        java.lang.reflect.Field entries = PeerDataRegistry.class.getDeclaredField("entries");
        entries.setAccessible(true);
        ((List) entries.get(null)).clear();
        // Port 0 lets the server take a free port, which getPort reads back for the URL.
        central = new CentralServer(0, folder.newFolder("central"));
        central.start();
        // Clients read the central server's address from this system property, which stop clears.
        System.setProperty(QNextServer.CENTRAL_SERVER_SETTING, "http://localhost:" + central.getPort() + "/usermanager/usermanager");
    }

    @After
    public void stop() {
        // Clients are shut down before the server they log on to; disposing every Frame closes
        // windows a test left open.
        for (QNextServer core : cores) core.shutdown();
        central.stop();
        System.clearProperty(QNextServer.CENTRAL_SERVER_SETTING);
        for (Frame f : Frame.getFrames()) f.dispose();
    }

    private static File buildFolder() throws Exception {
        // The parent of the test classes' location is the build folder, which holds both classes
        // and install.
        return new File(InstantMessageTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
    }

    /**
     * A client with the plug-in, logged on and started. Of its main window it has the parts the
     * plug-in reaches: the skin's MAIN frame (frame 0) and the contact list.
     */
    private QNextServer start(String name) throws Exception {
        return start(name, 0);
    }

    /** The same, for the account uid when it was registered before (0: registers it). */
    private QNextServer start(String name, int uid) throws Exception {
        File install = folder.newFolder(name);
        new File(install, "services").mkdir();
        // The plug-in is copied in as the packed jar, so it loads through its own class loader,
        // not from the test classpath.
        Files.copy(new File(buildFolder(), "install/services/message.jar").toPath(), new File(install, "services/message.jar").toPath());
        QNextServer core = new QNextServer(null, new PublicKey[0], install.getPath() + "/", new File(buildFolder(), "classes").getPath());
        cores.add(core);
        java.lang.reflect.Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // Unsafe.allocateInstance creates the Qnext object without running any constructor or
        // field initialiser, so no real main window is built. The fields the plug-in reaches are
        // set by hand below.
        core.client = core.qnextClient = (Qnext) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(Qnext.class);
        set(core.client, "core", core);
        // A free port is found by binding port 0. The socket is closed again so that the core can
        // bind the port itself.
        ServerSocket socket = new ServerSocket(0);
        core.getConfigStore().setPort(socket.getLocalPort());
        socket.close();
        // The same Skin object serves as both the skin and the string table.
        core.skin = core.stringTable = new Skin(core.nodeListener, new File(buildFolder(), "install/skins/brockton.jar").getPath(), false, false);
        SkinApplication main = new SkinApplication();
        // Builds the skin's MAIN frame with a callback that ignores its events.
        main.initializeSkin(core.skin, (query, tokens, count) -> { }, "MAIN", false, false);
        set(core.client, "skinWindow", main.getSkinContentPane());

        Account account = new Account(core.getAccounts());
        account.setName(name);
        // A uid of 0 registers a new account, with a password of name-secret; any other uid reuses
        // an account registered earlier.
        account.setUid(uid != 0 ? uid : ((Integer) core.serverLayer.accountRegister(name, name + "-secret").getData()).intValue());
        account.setIdleTime(0);
        core.getAccounts().addAccount(account);
        // Logs on at the central server and keeps the zone and peer type it answers with.
        QNextServerLayer.ServerResponse logon = core.serverLayer.accountLogin(account.getUid(), name + "-secret", core.isProxyRequired(), new ArrayList(), core.getConfigStore().getLocale());
        account.setZoneSelection(((QNextServerLayer.ZoneInfo) logon.getData()).zoneId);
        account.setPeerSelection(((QNextServerLayer.ZoneInfo) logon.getData()).type);
        account.setValidated(true);
        // The account is selected, since later calls reach it through getActiveAccount.
        core.getAccounts().setSelectedIndex(core.getAccounts().indexOf(account));
        InstanceTree tree = (InstanceTree) main.getSkinContentPane().findComponent("MAIN.friends.tree", InstanceTree.class);
        ComponentTree template = (ComponentTree) tree.getComponentTemplate();
        FrameTree frameTree = (FrameTree) tree.getFrameComponent();
        set(core.client, "userTree", new ContactTree(core, main, template, frameTree, frameTree.getBorderInsets(core.skin, template)));
        // initializeServer must report success before the connection tasks are checked.
        assertTrue(core.initializeServer());
        core.getConnectionTasks().checkState(false);
        return core;
    }

    private static void set(Qnext window, String field, Object value) throws Exception {
        // skinWindow is declared in SkinApplication, so Field.set on the Qnext object works for it
        // only because Qnext is a SkinApplication too; every other name is looked up on Qnext.
        java.lang.reflect.Field f = (field.equals("skinWindow") ? SkinApplication.class : Qnext.class).getDeclaredField(field);
        f.setAccessible(true);
        f.set(window, value);
    }

    private static PeerNodeClient addFriend(QNextServer owner, QNextServer friend) {
        PeerTreeModel tree = owner.getAccounts().getActiveAccount().getPeerTree();
        // Adds the friend by name and uid under the root of the owner's contact tree; this starts
        // no connection.
        PeerNodeClient node = new PeerNodeClient(tree, friend.getAccounts().getActiveAccount().getName(), friend.getActiveUid(), 22);
        tree.addChild(tree.getRootNode(), node);
        return node;
    }

    /** The newest message window of the conversation with name, once it shows. */
    private static SkinApplication window(String name) throws Exception {
        // Polls about a minute. Frames are walked from the newest, and a frame matches when it
        // shows, its title starts with the name followed by " - ", and it holds the history
        // component.
        for (int i = 0; i < 600; i++) {
            Frame[] frames = Frame.getFrames();
            for (int j = frames.length - 1; j >= 0; j--) {
                Frame f = frames[j];
                if (f instanceof SkinApplication && f.isShowing() && f.getTitle().startsWith(name + " - ")
                        && ((SkinApplication) f).getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.history") != null)
                    return (SkinApplication) f;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message window for " + name);
    }

    private static InstanceQuery find(SkinApplication window, String tag) {
        // The message window's components are found under the PN_INSTANT_MESSAGING prefix.
        return window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING." + tag);
    }

    @Test
    public void aChatOpenedFromTheContactMenuReachesTheContactsWindow() throws Exception {
        QNextServer bob = start("bob"); // first: it receives
        QNextServer alice = start("alice");
        PeerNodeClient bobAtAlice = addFriend(alice, bob);
        PeerNodeClient aliceAtBob = addFriend(bob, alice);
        // The second client dials the first. The loop waits up to a minute for the main pipes on
        // both sides, and on a timeout it falls through to the assertions below.
        alice.startNodeRefresh(bobAtAlice);
        for (int i = 0; i < 600 && (bobAtAlice.presence.getMainPipe() == null || aliceAtBob.presence.getMainPipe() == null); i++) Thread.sleep(100);

        // Alice: the contact's Communicate menu, Instant Message.
        PeerNodeMenu plugin = alice.findNodeMenuByName("Instant Message");
        // The plug-in's class comes from the jar through a JarClassLoader.
        assertTrue(plugin.getClass().getClassLoader() instanceof JarClassLoader);
        JPopupMenu menu = new JPopupMenu();
        // The menu is filled on the event thread; its first item is the plug-in's.
        SwingUtilities.invokeAndWait(() -> plugin.createNodeMenu(menu, bob.getActiveUid()));
        JMenuItem item = (JMenuItem) menu.getComponent(0);
        assertEquals("Instant Message", item.getText());
        SwingUtilities.invokeAndWait(() -> item.doClick());
        SkinApplication chat = window("bob");
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) find(chat, "sendtext").getBaseComponent()).setText("Hello Bob");
            ((AbstractButton) find(chat, "send").getBaseComponent()).doClick();
        });

        // Bob: the message waits as an event of Alice's node; a double-click opens the window, which shows it.
        for (int i = 0; i < 600 && aliceAtBob.childList.size() == 0; i++) Thread.sleep(100);
        // The message waits as a single child of the sender's node until it is opened.
        assertEquals(1, aliceAtBob.childList.size());
        PeerNodeMenu bobsPlugin = bob.findNodeMenuByName("Instant Message");
        // As the default action, it is what a double-click on the node runs, which is done here by
        // calling it with perform.
        assertTrue(bobsPlugin.isDefault());
        SwingUtilities.invokeAndWait(() -> bobsPlugin.actionPerformed(alice.getActiveUid(), "perform"));
        SkinApplication reply = window("alice");
        JTextComponent history = (JTextComponent) find(reply, "history").getBaseComponent();
        for (int i = 0; i < 600 && !history.getText().contains("Hello Bob"); i++) Thread.sleep(100);
        assertTrue(history.getText(), history.getText().contains("alice: Hello Bob"));
        // Opening the window used up the waiting message.
        assertEquals(0, aliceAtBob.childList.size());
        // Bob logs the conversation (the default), encrypted.
        File log = new File(bob.getAccountDirectory() + "Instant Message/logs/" + alice.getActiveUid() + ".log");
        assertTrue(log.exists());
        // Reading the bytes as ISO-8859-1 maps every byte to a char, so the plain text would be
        // found if it were stored unencrypted.
        assertFalse(new String(Files.readAllBytes(log.toPath()), "ISO-8859-1").contains("Hello Bob"));
    }

    @Test
    public void aMessageToAnOfflineFriendIsDeliveredWhenHeComesOnline() throws Exception {
        QNextServer alice = start("alice");
        // The friend's account is only registered; no client runs for it yet, so he is offline.
        int bobUid = ((Integer) alice.serverLayer.accountRegister("bob", "bob-secret").getData()).intValue();
        PeerTreeModel tree = alice.getAccounts().getActiveAccount().getPeerTree();
        PeerNodeClient bobAtAlice = new PeerNodeClient(tree, "bob", bobUid, 22);
        tree.addChild(tree.getRootNode(), bobAtAlice);
        SwingUtilities.invokeAndWait(() -> alice.findNodeMenuByName("Instant Message").actionPerformed(bobUid, "perform"));
        SkinApplication chat = window("bob");
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) find(chat, "sendtext").getBaseComponent()).setText("Are you there");
            ((AbstractButton) find(chat, "send").getBaseComponent()).doClick();
        });
        // The sender's own history shows the message at once, though it has not been delivered.
        assertTrue(((JTextComponent) find(chat, "history").getBaseComponent()).getText().contains("alice: Are you there"));

        // Bob logs on later and is the one who receives.
        java.lang.reflect.Field entries = PeerDataRegistry.class.getDeclaredField("entries");
        entries.setAccessible(true);
        ((List) entries.get(null)).clear();
        // Started with the uid registered earlier, so this is the same account that the message is
        // waiting for.
        QNextServer bob = start("bob", bobUid);
        PeerNodeClient aliceAtBob = addFriend(bob, alice);
        // The sender dials again, and the queued message goes out once the friend is online.
        alice.startNodeRefresh(bobAtAlice);
        for (int i = 0; i < 600 && aliceAtBob.childList.size() == 0; i++) Thread.sleep(100);
        assertEquals(1, aliceAtBob.childList.size());
        // The waiting event's data is a plug-in object, so its public message field is read by
        // reflection.
        Object message = aliceAtBob.childList.get(0).getData();
        assertEquals("Are you there", message.getClass().getField("message").get(message));
    }

    /** Calls a method of a plug-in object (its classes are the plug-in jar's, so not known here by type). */
    private static Object call(Object target, String name, Object... args) throws Exception {
        // Walks the class and then its superclasses and invokes the first declared method found
        // with that name and parameter count. Overloads with the same count are not told apart.
        for (Class c = target.getClass(); c != null; c = c.getSuperclass())
            for (java.lang.reflect.Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
        throw new NoSuchMethodException(name);
    }

    /** The core's AIM account (protocol 10) of the message gateway. */
    private static Object aimAccount(QNextServer core) throws Exception {
        // The gateway's client manager is asked for the accounts of protocol 10, and the first of
        // them is taken.
        return ((Object[]) call(call(core.findNodeMenuByName("Instant Message"), "getExternalClientManager"), "getClients", 10))[0];
    }

    /** Options > Accounts > AIM: name and password, Connect; with wait, returns once the pane is done. */
    private static void logOnAim(QNextServer core, String name, String password, boolean wait) throws Exception {
        // A one-element array lets the lambda create the panel and the code after it read it.
        SkinControlPanel[] panel = new SkinControlPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                panel[0] = new SkinControlPanel(core.skin, null, "CONTROL.PANEL", false, null);
                panel[0].initialize();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            panel[0].setAccessibleState(8);
            // The test fails if the control panel cannot open the account pane.
            assertTrue(panel[0].activateRequest("EXTERNAL_AIM"));
            ((JTextComponent) panel[0].getSkinContentPane().findComponent("PROTOCOL_ACCT.username").getBaseComponent()).setText(name);
            ((JTextComponent) panel[0].getSkinContentPane().findComponent("PROTOCOL_ACCT.password").getBaseComponent()).setText(password);
            ((AbstractButton) panel[0].getSkinContentPane().findComponent("PROTOCOL_ACCT.connect").getBaseComponent()).doClick();
        });
        AbstractButton connect = (AbstractButton) panel[0].getSkinContentPane().findComponent("PROTOCOL_ACCT.connect").getBaseComponent();
        // With wait set, polls up to a minute until the Connect button is enabled again.
        for (int i = 0; i < 600 && wait && !connect.isEnabled(); i++) Thread.sleep(100);
    }

    /** The contact node of the account's buddy, once the gateway made it. */
    private static qnext.services.peernode.PeerNodeWrapper buddy(Object account, String name) throws Exception {
        // buddyRegistry is declared in the account's superclass.
        java.lang.reflect.Field registry = account.getClass().getSuperclass().getDeclaredField("buddyRegistry");
        registry.setAccessible(true);
        Object node = null;
        // Polls findEntry for up to a minute until the gateway has made the buddy's entry.
        for (int i = 0; i < 600 && (node = call(registry.get(account), "findEntry", name)) == null; i++) Thread.sleep(100);
        return (qnext.services.peernode.PeerNodeWrapper) call(node, "getNode");
    }

    private static void waitOnline(qnext.services.peernode.PeerNodeWrapper node, boolean online) throws Exception {
        for (int i = 0; i < 600 && node.isOnline() != online; i++) Thread.sleep(100);
        // A timeout fails here with the last online state.
        assertEquals(online, node.isOnline());
    }

    /** Types and sends a message in the window of the buddy, then waits for the buddy's window to show it. */
    private static void say(QNextServer from, qnext.services.peernode.PeerNodeWrapper to, String toName, String text,
            QNextServer other, qnext.services.peernode.PeerNodeWrapper back, String backName) throws Exception {
        // Opens the sender's window for the buddy's uid on the event thread.
        SwingUtilities.invokeAndWait(() -> from.findNodeMenuByName("Instant Message").actionPerformed(to.getUID(), "perform"));
        SkinApplication chat = window(toName);
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) find(chat, "sendtext").getBaseComponent()).setText(text);
            ((AbstractButton) find(chat, "send").getBaseComponent()).doClick();
        });
        // Then opens the receiver's window back to the sender and waits until its history shows
        // the text prefixed with the name given for that window.
        SwingUtilities.invokeAndWait(() -> other.findNodeMenuByName("Instant Message").actionPerformed(back.getUID(), "perform"));
        JTextComponent history = (JTextComponent) find(window(backName), "history").getBaseComponent();
        for (int i = 0; i < 600 && !history.getText().contains(text); i++) Thread.sleep(100);
        assertTrue(history.getText(), history.getText().contains(backName + ": " + text));
    }

    /** Right click on the core's AIM square in its main window: clicks the menu's item of the given text; false when the menu has none. */
    private static boolean aimMenu(QNextServer core, String text) throws Exception {
        // The icon of protocol 10, taken from the same client manager.
        javax.swing.JComponent icon = (javax.swing.JComponent) call(call(core.findNodeMenuByName("Instant Message"), "getExternalClientManager"), "getIcon", 10);
        boolean[] clicked = {false};
        SwingUtilities.invokeAndWait(() -> {
            // The window holding the icon is shown first, as a popup menu needs an invoker on
            // screen.
            SwingUtilities.getWindowAncestor(icon).setVisible(true);
            // A made-up right-button press at (5, 5), marked as a popup trigger.
            icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
            // The popup that opened is the first element of the menu selection path.
            for (java.awt.Component c : ((JPopupMenu) javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponents())
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text)) {
                    clicked[0] = true;
                    ((JMenuItem) c).doClick();
                }
            // Clearing the path closes the popup, so the next call opens its own.
            javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
        });
        return clicked[0];
    }

    /** The component of a showing skinned dialog, once one shows it. */
    private static InstanceQuery shown(String id) throws Exception {
        // Polls all windows for about a minute for a showing SkinDialog that holds the component.
        for (int i = 0; i < 600; i++, Thread.sleep(100))
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w.isShowing() && w instanceof com.zalrelix.skin.SkinDialog && ((com.zalrelix.skin.SkinDialog) w).getSkinContentPane().findComponent(id) != null)
                    return ((com.zalrelix.skin.SkinDialog) w).getSkinContentPane().findComponent(id);
        throw new AssertionError("no dialog shows " + id);
    }

    /** The added user's program: the request is opened from the AIM square's menu and accepted. */
    private static void grant(QNextServer core) throws Exception {
        // The Receive item appears once the request has arrived; until then aimMenu returns false
        // and the loop retries.
        for (int i = 0; i < 600 && !aimMenu(core, "Receive"); i++) Thread.sleep(100);
        AbstractButton accept = (AbstractButton) shown("PROTOCOL_AUTH_VIEW.accept").getBaseComponent();
        SwingUtilities.invokeAndWait(() -> accept.doClick());
        // The Accept button disables itself once used.
        assertFalse(accept.isEnabled());
        SwingUtilities.getWindowAncestor(accept).setVisible(false);
    }

    @Test
    public void twoOutsideAccountsOfOneNetworkListEachOtherAndTalkThroughTheGateway() throws Exception {
        // The network server takes a free port, and clients get its address through the imnet
        // property, which the finally block clears.
        stubs.imnet.IMNetServer network = new stubs.imnet.IMNetServer(0);
        network.start();
        System.setProperty("imnet", "localhost:" + network.getPort());
        try {
            QNextServer bob = start("bob");
            QNextServer alice = start("alice");
            logOnAim(alice, "alice.aim", "alice-pw", true);
            Object alices = aimAccount(alice);
            assertTrue((Boolean) call(alices, "isClientOnline"));

            // Each lists the other once the other grants the request, Bob the request that waited for his
            // name's first log on; Alice's Authorization... window shows it accepted.
            assertEquals(0, call(alices, "addBuddy", "bob.aim", null, "", true));
            qnext.services.peernode.PeerNodeWrapper bobAtAlice = buddy(alices, "bob.aim");
            logOnAim(bob, "bob.aim", "bob-pw", true);
            Object bobs = aimAccount(bob);
            assertTrue((Boolean) call(bobs, "isClientOnline"));
            // The added account is online but not yet shown as online to its requester, since it
            // has not granted the request.
            assertFalse(bobAtAlice.isOnline());
            grant(bob);
            waitOnline(bobAtAlice, true);
            assertTrue(aimMenu(alice, "Authorization..."));
            javax.swing.JTable sent = (javax.swing.JTable) shown("PROTOCOL_AUTHORIZATION.sent").getBaseComponent();
            // Polls the status cell of the first sent request, a JLabel, for the text with its
            // leading space.
            for (int i = 0; i < 600 && !((javax.swing.JLabel) sent.getModel().getValueAt(0, 2)).getText().equals(" Accepted"); i++) Thread.sleep(100);
            assertEquals(" Accepted", ((javax.swing.JLabel) sent.getModel().getValueAt(0, 2)).getText());
            SwingUtilities.getWindowAncestor(sent).setVisible(false);
            assertEquals(0, call(bobs, "addBuddy", "alice.aim", null, "", true));
            qnext.services.peernode.PeerNodeWrapper aliceAtBob = buddy(bobs, "alice.aim");
            grant(alice);
            waitOnline(aliceAtBob, true);

            say(alice, bobAtAlice, "bob.aim", "Hello from outside", bob, aliceAtBob, "alice.aim");
            say(bob, aliceAtBob, "alice.aim", "Hello back", alice, bobAtAlice, "bob.aim");

            // Disconnecting the added account shows at the requester as the buddy going offline.
            call(bobs, "disconnect");
            waitOnline(bobAtAlice, false);

            // The name is taken: another password is refused, and the notice says so.
            logOnAim(alice, "bob.aim", "guess", false);
            // The notice appears in a skinned dialog.
            com.zalrelix.skin.InstanceLabel notice = (com.zalrelix.skin.InstanceLabel) shown("PROTOCOL_ADMIN.message");
            for (int i = 0; i < 600 && !notice.getText().contains("Incorrect password"); i++) Thread.sleep(100);
            assertTrue(notice.getText(), notice.getText().contains("Incorrect password"));
            // The account is fetched again and is still offline.
            assertFalse((Boolean) call(aimAccount(alice), "isClientOnline"));
        } finally {
            System.clearProperty("imnet");
            network.stop();
        }
    }

    @Test
    public void theSettingsPaneKeepsItsChoicesInTheAccountsConfiguration() throws Exception {
        QNextServer alice = start("alice");
        PeerNodeMenu plugin = alice.findNodeMenuByName("Instant Message");
        // By default the Enter key sends.
        assertTrue(plugin.getConfigurationData(alice.getActiveUid()).contains("<enter>true</enter>"));

        // The control panel's pane: a click on the last setting (send with Enter) unchecks it, then Apply.
        SkinControlPanel[] panel = new SkinControlPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                panel[0] = new SkinControlPanel(alice.skin, null, "CONTROL.PANEL", false, null);
                panel[0].initialize();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            panel[0].setAccessibleState(8);
            assertTrue(panel[0].activateRequest("IM_CONTROLPANE"));
            panel[0].setVisible(true);
            JList list = (JList) panel[0].getSkinContentPane().findComponent("IM_CONTROLPANE.list").getBaseComponent();
            // The list has nine settings, and a click inside the bounds of the ninth cell toggles
            // that setting.
            assertEquals(9, list.getModel().getSize());
            Rectangle cell = list.getCellBounds(8, 8);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, 1, false));
            ((AbstractButton) panel[0].getSkinContentPane().findComponent("IM_CONTROLPANE.apply").getBaseComponent()).doClick();
        });

        // The plug-in returns the new value at once.
        assertTrue(plugin.getConfigurationData(alice.getActiveUid()).contains("<enter>false</enter>"));
        String config = new String(Files.readAllBytes(new File(alice.getInstallPath(), "config.xml").toPath()), "UTF-8");
        assertTrue(config.contains("<name>Instant Message</name>"));
        // The plug-in's configuration sits XML-escaped inside config.xml, under the plug-in's
        // name.
        assertTrue(config.contains("&lt;enter&gt;false&lt;/enter&gt;"));
    }

    @Test
    public void theChosenDictionaryPassesKnownWordsAndMarksUnknownOnes() throws Exception {
        QNextServer alice = start("alice");
        new File(alice.getInstallPath(), "dictionaries").mkdir();
        // The shipped word list is copied into the install's dictionaries folder before the
        // configuration is reloaded.
        Files.copy(new File(buildFolder(), "install/dictionaries/english.dic").toPath(), new File(alice.getInstallPath(), "dictionaries/english.dic").toPath());
        // the start loads the dictionary of the settings, the shipped word list in a new install;
        // Settings > Dictionary lists it
        alice.getConfigStore().reload();
        SwingUtilities.invokeAndWait(() -> {
            try {
                SkinControlPanel panel = new SkinControlPanel(alice.skin, null, "CONTROL.PANEL", false, null);
                panel.initialize();
                panel.setAccessibleState(8);
                assertTrue(panel.activateRequest("DICTIONARY_SELECT"));
                JList list = (JList) panel.getSkinContentPane().findComponent("DICTIONARY_SELECT.local").getBaseComponent();
                // The local list shows the dictionary's name without the .dic extension.
                assertEquals("english", list.getModel().getElementAt(0));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("english.dic", alice.getDictionaryName());

        int carol = ((Integer) alice.serverLayer.accountRegister("carol", "carol-secret").getData()).intValue();
        PeerTreeModel tree = alice.getAccounts().getActiveAccount().getPeerTree();
        tree.addChild(tree.getRootNode(), new PeerNodeClient(tree, "carol", carol, 22));
        SwingUtilities.invokeAndWait(() -> alice.findNodeMenuByName("Instant Message").actionPerformed(carol, "perform"));
        SkinApplication chat = window("carol");
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JTextPane send = (javax.swing.JTextPane) find(chat, "sendtext").getBaseComponent();
            // Typed in pieces through replaceSelection, giving the text "Hello wrld there friends'
            // ". Position 1 falls in Hello, 7 in wrld, 12 in there and 17 in friends'.
            for (String typed : new String[] {"H", "ello", " ", "wrld", " ", "there", " ", "friends'", " "}) send.replaceSelection(typed);
            // The error colour is the foreground of the history pane's error style.
            java.awt.Color error = javax.swing.text.StyleConstants.getForeground(((javax.swing.JTextPane) find(chat, "history").getBaseComponent()).getStyle("error"));
            javax.swing.text.StyledDocument text = send.getStyledDocument();
            assertFalse(error.equals(javax.swing.text.StyleConstants.getForeground(text.getCharacterElement(1).getAttributes())));
            // Only the misspelled wrld carries the error colour.
            assertTrue(error.equals(javax.swing.text.StyleConstants.getForeground(text.getCharacterElement(7).getAttributes())));
            assertFalse(error.equals(javax.swing.text.StyleConstants.getForeground(text.getCharacterElement(12).getAttributes())));
            // a plural possessive is the word it ends
            assertFalse(error.equals(javax.swing.text.StyleConstants.getForeground(text.getCharacterElement(17).getAttributes())));
            // A right click on the marked word: the menu's suggestions read as the words they put in.
            try {
                Rectangle at = send.modelToView(7);
                // A right-button press at the view position of offset 7, two pixels below its top.
                send.dispatchEvent(new MouseEvent(send, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, at.x, at.y + 2, 1, true, MouseEvent.BUTTON3));
            } catch (javax.swing.text.BadLocationException e) {
                throw new RuntimeException(e);
            }
            List<String> items = new ArrayList<String>();
            for (java.awt.Component c : ((JPopupMenu) javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponents())
                if (c instanceof JMenuItem) items.add(((JMenuItem) c).getText());
            // A suggestion item reads as the replacement word itself, and no item is titled
            // Suggestions.
            assertTrue(items.toString(), items.contains("world"));
            assertFalse(items.toString(), items.contains("Suggestions"));
        });
    }

    /** A send as the typing pause runs out: the send's stop and the pause's own both end, and the window goes on. */
    @Test
    public void aSendAsTheTypingPauseRunsOutDoesNotHang() throws Exception {
        QNextServer alice = start("alice");
        int carol = ((Integer) alice.serverLayer.accountRegister("carol", "carol-secret").getData()).intValue();
        PeerTreeModel tree = alice.getAccounts().getActiveAccount().getPeerTree();
        tree.addChild(tree.getRootNode(), new PeerNodeClient(tree, "carol", carol, 22));
        PeerNodeMenu plugin = alice.findNodeMenuByName("Instant Message");
        SwingUtilities.invokeAndWait(() -> plugin.actionPerformed(carol, "perform"));
        window("carol");
        // nodeHandlers maps a contact's uid to the handler of its window.
        java.lang.reflect.Field windows = plugin.getClass().getDeclaredField("nodeHandlers");
        windows.setAccessible(true);
        Object chat = ((java.util.Map) windows.get(plugin)).get(carol);
        // inputNotifier is that window's typing-pause timer.
        java.lang.reflect.Field notifier = chat.getClass().getDeclaredField("inputNotifier");
        notifier.setAccessible(true);
        Object typing = notifier.get(chat);
        // touch starts the pause, which runs out two seconds later.
        call(typing, "touch");
        Thread.sleep(500);
        // the send holds the timer, as its stop does, while the two seconds run out
        Thread send = new Thread(() -> {
            // The thread holds the notifier's monitor from 0.5 s to 3 s after touch, which spans
            // the two-second timeout, and then calls deactivate while still holding it.
            synchronized (typing) {
                try {
                    Thread.sleep(2500);
                    call(typing, "deactivate");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        send.start();
        send.join(10000);
        // Waits at most ten seconds; if the thread is still alive, the deactivate call blocked.
        assertFalse(send.isAlive());
    }

    /** The keys that the plug-in's code asks the skin for are all in the string table it loads into. */
    @Test
    public void everyStringTheMessageCodeAsksForIsInItsSkin() throws Exception {
        QNextServer alice = start("alice");
        // Captures the key of each findStringTableEntry call whose argument is a string literal;
        // calls with computed keys are not matched.
        java.util.regex.Pattern asked = java.util.regex.Pattern.compile("findStringTableEntry\\(\"([^\"]+)\"\\)");
        List<File> sources = new ArrayList<File>();
        // The plug-in's sources are read from src/main/java, next to the build folder.
        Files.walk(new File(buildFolder().getParentFile(), "src/main/java/qnext/peernode/message").toPath()).filter(f -> f.toString().endsWith(".java")).forEach(f -> sources.add(f.toFile()));
        int keys = 0;
        for (File source : sources)
            for (java.util.regex.Matcher m = asked.matcher(new String(Files.readAllBytes(source.toPath()), "UTF-8")); m.find(); keys++)
                assertTrue(source.getName() + ": " + m.group(1), alice.skin.findStringTableEntry(m.group(1), true) != null);
        // More than 100 matches shows that the scan found the sources at all.
        assertTrue(keys > 100);
    }

    @Test
    public void theLogAndTimeFlagsOfAContactAreKeptWithTheContact() throws Exception {
        QNextServer alice = start("alice");
        int carol = ((Integer) alice.serverLayer.accountRegister("carol", "carol-secret").getData()).intValue();
        int dave = ((Integer) alice.serverLayer.accountRegister("dave", "dave-secret").getData()).intValue();
        PeerTreeModel tree = alice.getAccounts().getActiveAccount().getPeerTree();
        tree.addChild(tree.getRootNode(), new PeerNodeClient(tree, "carol", carol, 22));
        tree.addChild(tree.getRootNode(), new PeerNodeClient(tree, "dave", dave, 22));
        PeerNodeMenu plugin = alice.findNodeMenuByName("Instant Message");
        // No flags are stored before the window has been used.
        assertNull(plugin.getNodeData(carol));

        // Carol's window: Log off, Time on.
        SwingUtilities.invokeAndWait(() -> plugin.actionPerformed(carol, "perform"));
        SkinApplication chat = window("carol");
        SwingUtilities.invokeAndWait(() -> {
            AbstractButton log = (AbstractButton) find(chat, "log").getBaseComponent();
            // Logging starts switched on.
            assertTrue(log.isSelected());
            log.doClick();
            ((AbstractButton) find(chat, "time").getBaseComponent()).doClick();
        });
        String flags = plugin.getNodeData(carol);
        // The flags are kept per contact as a small XML string.
        assertEquals("<data><log>false</log><time>true</time></data>", flags);
        // A message to Carol, who is offline, waits for her; unlogged.
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) find(chat, "sendtext").getBaseComponent()).setText("Call me");
            ((AbstractButton) find(chat, "send").getBaseComponent()).doClick();
        });
        assertTrue(((JTextComponent) find(chat, "history").getBaseComponent()).getText().contains("alice: Call me"));
        // No log file is written, since logging is off for this contact.
        assertFalse(new File(alice.getAccountDirectory() + "Instant Message/logs/" + carol + ".log").exists());

        // Read back with the contact list, as for Dave: his window opens with them.
        plugin.setNodeData(dave, flags);
        SwingUtilities.invokeAndWait(() -> plugin.actionPerformed(dave, "perform"));
        SkinApplication daves = window("dave");
        SwingUtilities.invokeAndWait(() -> {
            assertFalse(((AbstractButton) find(daves, "log").getBaseComponent()).isSelected());
            assertTrue(((AbstractButton) find(daves, "time").getBaseComponent()).isSelected());
        });
    }

    // ---- the send pane's draft ----

    @Test
    public void textThePluginSendsLeavesTheDraftInTheSendPane() throws Exception {
        QNextServer alice = start("alice");
        int bobUid = ((Integer) alice.serverLayer.accountRegister("bob", "bob-secret").getData()).intValue();
        PeerTreeModel tree = alice.getAccounts().getActiveAccount().getPeerTree();
        tree.addChild(tree.getRootNode(), new PeerNodeClient(tree, "bob", bobUid, 22));
        PeerNodeMenu plugin = alice.findNodeMenuByName("Instant Message");
        SwingUtilities.invokeAndWait(() -> plugin.actionPerformed(bobUid, "perform"));
        SkinApplication chat = window("bob");
        JTextComponent draft = (JTextComponent) find(chat, "sendtext").getBaseComponent();
        SwingUtilities.invokeAndWait(() -> draft.setText("half a thought"));
        // as a message queued for a friend goes out, or a copy sent on from another window
        call(plugin.getPeerNodeAPI(), "sendMessage", bobUid, "Back soon", true, 0L, false, 0);
        JTextComponent history = (JTextComponent) find(chat, "history").getBaseComponent();
        for (int i = 0; i < 600 && !history.getText().contains("Back soon"); i++) Thread.sleep(100);
        assertTrue(history.getText(), history.getText().contains("alice: Back soon"));
        // The draft typed earlier is still in the send pane.
        assertEquals("half a thought", draft.getText());
    }

    // ---- a skin's message window without the multicast list ----

    /** The skin's own message window, which has no list of contacts to send to as well: sends and contact changes go on. */
    @Test
    public void aWindowWithoutTheMulticastListSendsAndFollowsTheContacts() throws Exception {
        QNextServer alice = start("alice");
        File jar = folder.newFile("plain.jar");
        try (java.util.zip.ZipFile in = new java.util.zip.ZipFile(new File(buildFolder(), "install/services/message.jar"));
                java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(jar))) {
            // Copies the plug-in jar entry by entry, cutting from main.xml the multi list and
            // every multi.* button.
            for (java.util.zip.ZipEntry entry : java.util.Collections.list(in.entries())) {
                byte[] data = in.getInputStream(entry).readAllBytes();
                if (entry.getName().endsWith("resource/main.xml"))
                    data = new String(data, "UTF-8").replaceAll("(?s)<list><tag>multi</tag>.*?</list>|<button><tag>multi\\.[a-z]+</tag>.*?</button>", "").getBytes("UTF-8");
                out.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
                out.write(data);
            }
        }
        // Parses the cut main.xml into the client's skin, so the window opened next is built from
        // it.
        new com.zalrelix.skin.SkinParser(alice.skin, jar.getPath(), "qnext/peernode/message/resource/main.xml", "qnext/peernode/message/resource", false, true, false);
        int carol = ((Integer) alice.serverLayer.accountRegister("carol", "carol-secret").getData()).intValue();
        PeerTreeModel tree = alice.getAccounts().getActiveAccount().getPeerTree();
        tree.addChild(tree.getRootNode(), new PeerNodeClient(tree, "carol", carol, 22));
        SwingUtilities.invokeAndWait(() -> alice.findNodeMenuByName("Instant Message").actionPerformed(carol, "perform"));
        SkinApplication chat = window("carol");
        // The window has no multi component.
        assertNull(find(chat, "multi"));
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) find(chat, "sendtext").getBaseComponent()).setText("Lunch at one");
            ((AbstractButton) find(chat, "send").getBaseComponent()).doClick();
        });
        assertTrue(((JTextComponent) find(chat, "history").getBaseComponent()).getText().contains("alice: Lunch at one"));
        // After the send the cursor is back to the default.
        assertEquals(java.awt.Cursor.DEFAULT_CURSOR, chat.getCursor().getType());

        // A contact added while the window is open.
        int dave = ((Integer) alice.serverLayer.accountRegister("dave", "dave-secret").getData()).intValue();
        tree.addChild(tree.getRootNode(), new PeerNodeClient(tree, "dave", dave, 22));
        // Tells the plug-in of the new contact while the window is open; the test passes if this
        // throws nothing.
        alice.notifyNodeAdded(dave);
    }
}
