/*
 * Runs the packaged program in a separate process against a bob core in this JVM, and the two
 * sides step each other forward through files in the program's folder. The program writes
 * guest.uid and zone.uid, and bob's side answers with bob.ready and bob.joined. The program ends
 * by writing result.txt, which the test expects to read CHAT. Before that, the test copies the
 * install folder, makes a first run that only leaves a restart mark, gives the program a free
 * port, and starts Driver with bob's uid. Driver runs the program's main and, on a second thread,
 * works its windows through the skin's component ids, returning the first failed step as text.
 */
package qnext.external.services.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melralix.IBrowserCanvas;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.Wizard;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.Qnext;
import qnext.client.implement.PeerService;
import qnext.client.server.QNextServer;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;
import qnext.client.zone.ZoneContext;

/**
 * The program, started from a copy of the install folder the build assembles, with Bob, a core
 * on this machine that hosts the chat zone "Lounge", for a friend: its services tree lists the
 * chat; the welcome page's link makes a chat zone through the wizard, which Bob joins and is
 * welcomed to; in Bob's zone its chat panel sends, keeps a history and clears on Esc; and the
 * layout of the zone made shows the chat's disabled preview.
 */
public class ChatZoneTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    @Test
    public void theProgramMakesAChatZoneAndChatsInAFriendsOne() throws Exception {
        // Skipped without a display, since the program opens real windows.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        QNextServer bob = cores.start("bob", "chat.jar");
        // Bob's own chat client is swapped for a ChatHost.Member with the same id, so what bob
        // hears in the zone the program makes is recorded. The static list is cleared of members
        // left by any earlier test.
        bob.getHostClients().remove(bob.getHostClients().lookup("PLCHTCLNT"));
        bob.getHostClients().add(new ChatHost.Member());
        ChatHost.members.clear();
        Zone lounge = ChatHost.hostChatZone(bob, "Lounge");

        // The test classes come from a folder, and the assembled install folder sits next to it.
        File classes = new File(ChatZoneTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path install = new File(classes.getParentFile(), "install").toPath();
        Path dir = folder.newFolder("qnext").toPath();
        // Files.walk yields each folder before its contents, so copying a folder first makes it
        // empty and the files below it then have a place. The root is skipped because dir already
        // exists.
        try (Stream<Path> files = Files.walk(install)) {
            for (Path p : (Iterable<Path>) files::iterator)
                if (!p.equals(install)) Files.copy(p, dir.resolve(install.relativize(p).toString()));
        }
        Driver.write(dir.resolve("qnext.properties"), "server=" + System.getProperty(QNextServer.CENTRAL_SERVER_SETTING) + "\n");
        // the first run detects the media formats and restarts through ./qnext: here it leaves a mark
        Driver.write(dir.resolve("qnext"), "#!/bin/sh\ntouch restarted\n");
        dir.resolve("qnext").toFile().setExecutable(true);
        // The first run must exit within 120 seconds, and the restart mark is then awaited for up
        // to a minute.
        assertTrue(start(dir, "qnext.jar:lib/jmf.jar", "qnext.client.Qnext").waitFor(120, TimeUnit.SECONDS));
        for (int i = 0; i < 600 && !Files.exists(dir.resolve("restarted")); i++) Thread.sleep(100);
        // Port 0 asks the system for a free port. It is written into config.xml in place of
        // <port>0</port>, and the socket is closed so the program can bind it.
        ServerSocket socket = new ServerSocket(0);
        Driver.write(dir.resolve("config.xml"), Driver.read(dir.resolve("config.xml")).replaceFirst("<port>0</port>", "<port>" + socket.getLocalPort() + "</port>"));
        socket.close();

        // The test classes are added to the class path so the program's process can run Driver.
        // Its argument is bob's uid, which Driver needs to add bob as a friend.
        Process driver = start(dir, "qnext.jar:lib/jmf.jar:" + classes, ChatZoneTest.Driver.class.getName(), Integer.toString(bob.getActiveUid()));
        try {
            // Bob makes the program's account his friend, and lets it into the Lounge
            int guestUid = Integer.parseInt(Driver.await(dir.resolve("guest.uid")));
            PeerTreeModel tree = bob.getAccounts().getActiveAccount().getPeerTree();
            // The guest node is added to bob's peer tree under the program's uid and given
            // Lounge's uid. bob.ready then releases the driver to add bob in turn.
            PeerNodeClient guest = new PeerNodeClient(tree, "guest", guestUid, 22);
            tree.addChild(tree.getRootNode(), guest);
            guest.details.addId(lounge.getUid(), false);
            Driver.write(dir.resolve("bob.ready"), "");

            // the zone the program's wizard made is hosted: Bob is welcomed to it. A join whose
            // connection the peers' main-pipe exchange closes again (it hears a line or none) is made again.
            int zoneUid = Integer.parseInt(Driver.await(dir.resolve("zone.uid")));
            // Each attempt waits up to a minute for a new Member to start, then 20 seconds more
            // for the welcome. A failed join is closed before the next attempt, and after three
            // misses the assertion fails.
            boolean welcomed = false;
            for (int attempt = 0; attempt < 3 && !welcomed; attempt++) {
                int count = ChatHost.members.size();
                ZoneContext join = new ZoneContext(bob, guestUid, zoneUid, "Chat", null);
                join.initialize(true, null);
                for (int i = 0; i < 600 && ChatHost.members.size() == count; i++) Thread.sleep(100);
                // If no member started, an empty list makes the welcome check fail instead of
                // throwing an index error.
                List<String> heard = ChatHost.members.size() > count ? ChatHost.members.get(count).heard : new ArrayList<String>();
                for (int i = 0; i < 200 && !heard.contains("** Welcome to the \"Chat\""); i++) Thread.sleep(100);
                welcomed = heard.contains("** Welcome to the \"Chat\"");
                if (!welcomed) join.close();
            }
            assertTrue("Bob was not welcomed", welcomed);
            Driver.write(dir.resolve("bob.joined"), "");

            // The driver has up to ten minutes to finish. Any result other than CHAT names the
            // step that failed.
            assertTrue(driver.waitFor(600, TimeUnit.SECONDS));
            assertEquals("CHAT", Driver.read(dir.resolve("result.txt")));
        } finally {
            // Runs even when an assertion fails, so the program's process does not outlive the
            // test.
            driver.destroyForcibly();
        }
    }

    private static Process start(Path dir, String classPath, String main, String... args) throws Exception {
        // Uses the same Java runtime as the test with the given class path. Each process runs in
        // the copied folder, and its output and errors both go to the main class's name plus .out
        // there.
        List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath, main));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve(main + ".out").toFile()).start();
    }

    /**
     * Runs the program as a user would: the new account "guest", then the main window; writes
     * what it saw to result.txt, "CHAT" when every step went through.
     */
    public static class Driver {
        public static void main(final String[] args) {
            // The user thread is a daemon, so it does not hold the program open. It ends the
            // process with System.exit after writing result.txt, whatever the outcome, and a
            // failed write is ignored.
            Thread user = new Thread() {
                public void run() {
                    String result;
                    try {
                        result = drive(Integer.parseInt(args[0]));
                    } catch (Throwable t) {
                        t.printStackTrace();
                        result = t.toString();
                    }
                    try {
                        write(new File("result.txt").toPath(), result);
                    } catch (Exception e) {
                    }
                    System.exit(0);
                }
            };
            user.setDaemon(true);
            user.start();
            // The program's own main runs on this thread as in a normal start, while the user
            // thread waits for its windows.
            Qnext.main(new String[0]);
        }

        private static String drive(int bobUid) throws Exception {
            SkinControlPanel panel = null;
            // Waits up to 3000 rounds of 20 ms, one minute, for the account window. If it never
            // shows, panel stays null, and the NullPointerException that follows becomes the
            // result through main's catch.
            for (int i = 0; i < 3000 && panel == null; i++) {
                for (Window w : Window.getWindows())
                    if (w instanceof SkinControlPanel && w.isShowing()) panel = (SkinControlPanel) w;
                Thread.sleep(20);
            }
            SkinWindow pane = panel.getSkinContentPane();
            type(find(pane, "CREATE_ACCOUNT.username"), "guest");
            type(find(pane, "CREATE_ACCOUNT.password1"), "secret123");
            type(find(pane, "CREATE_ACCOUNT.password2"), "secret123");
            // The account pages are stepped through in this order, and find waits for each button
            // to show enabled before it is clicked.
            for (String id : new String[] { "CREATE_ACCOUNT.next", "CREATE_ACCOUNT_2.next", "CREATE_ACCOUNT_3.next", "CREATE_ACCOUNT_4.next", "CREATE_ACCOUNT.create" })
                click(find(pane, id));
            Qnext main = null;
            // Waits up to 90 seconds for a main window whose user tree is showing and whose zone
            // tree has been made.
            for (int i = 0; i < 900 && main == null; i++) {
                for (Frame f : Frame.getFrames())
                    // the program's start makes the trees one after another, the layout tree last
                    if (f instanceof Qnext && f.isShowing() && ((Qnext) f).getUserTree() != null && ((Qnext) f).getUserTree().isShowing()
                            && ((Qnext) f).getLocalZoneTree() != null)
                        main = (Qnext) f;
                Thread.sleep(100);
            }
            if (main == null) return "no main window";
            // The core is read by reflection from Qnext's private field.
            java.lang.reflect.Field field = Qnext.class.getDeclaredField("core");
            field.setAccessible(true);
            QNextServer core = (QNextServer) field.get(main);

            // the services tree lists the chat service, once the program's start has given the tree its model
            boolean listed = false;
            // The first round looks without sleeping. A model that is still null is counted as not
            // listed.
            for (int wait = 0; wait < 600 && !listed; wait++) {
                if (wait > 0) Thread.sleep(100);
                TreeModel services = main.getServiceTree().getModel();
                for (int i = 0; services != null && i < services.getChildCount(services.getRoot()); i++) {
                    Object service = ((DefaultMutableTreeNode) services.getChild(services.getRoot(), i)).getUserObject();
                    listed |= service instanceof PeerService && ((PeerService) service).getIdentification().equals("PLCHTSRV");
                }
            }
            if (!listed) return "the chat service is not listed";

            // Bob as a friend
            write(new File("guest.uid").toPath(), Integer.toString(core.getActiveUid()));
            await(new File("bob.ready").toPath());
            PeerTreeModel tree = core.getAccounts().getActiveAccount().getPeerTree();
            PeerNodeClient bob = new PeerNodeClient(tree, "bob", bobUid, 22);
            tree.addChild(tree.getRootNode(), bob);
            // After startNodeRefresh, the main pipe to bob is awaited for up to a minute, since
            // the later steps need it.
            core.startNodeRefresh(bob);
            for (int i = 0; i < 600 && bob.presence.getMainPipe() == null; i++) Thread.sleep(100);
            if (bob.presence.getMainPipe() == null) return "Bob not reached";

            // the welcome page's link: a chat zone through the wizard, for Bob
            for (int i = 0; i < 300 && core.getLiveHttpWrapper().getZonePanel().getComponentCount() == 0; i++) Thread.sleep(100);
            IBrowserCanvas browser = (IBrowserCanvas) core.getLiveHttpWrapper().getZonePanel().getComponent(0);
            browser.loadURL("http://qncmd/startcreatezone?type=gtc.jar");
            SkinDialog wizard = null;
            for (int i = 0; i < 600 && wizard == null; i++) {
                // The wizard is told apart from other dialogs by its title, looked up in the
                // skin's string table.
                for (Window w : Window.getWindows())
                    if (w instanceof SkinDialog && w.isShowing() && core.skin.findStringTableEntry("wizard.newzone.title").equals(((SkinDialog) w).getTitle()))
                        wizard = (SkinDialog) w;
                Thread.sleep(100);
            }
            if (wizard == null) return "no wizard";
            SkinWindow steps = wizard.getSkinContentPane();
            // The steps are Next, the zone name Chat, Next, Finish. The name field's id goes
            // through Wizard.convertComponentForChild before the lookup.
            click(find(steps, "WIZARD.next"));
            type(find(steps, Wizard.convertComponentForChild("ZONE_WIZARD.name")), "Chat");
            click(find(steps, "WIZARD.next"));
            click(find(steps, "WIZARD.finish"));
            Zone zone = null;
            // The zone is looked up for up to a minute by the name typed into the wizard.
            for (int i = 0; i < 600 && zone == null; i++) {
                zone = core.getAccounts().getActiveAccount().getZoneList().getZoneByName("Chat");
                Thread.sleep(100);
            }
            if (zone == null) return "no zone made";
            final SkinWindow window = main.getSkinContentPane();
            // Giving bob's node the new zone's uid lets bob join it. zone.uid tells bob's side
            // which zone to join, and bob.joined holds the driver until bob has been welcomed.
            bob.details.addId(zone.getUid(), false);
            write(new File("zone.uid").toPath(), Integer.toString(zone.getUid()));
            await(new File("bob.joined").toPath());

            // Bob's Lounge: its chat panel, once the main connection lists Bob's zones. The peers'
            // exchange of main connections can leave none (a link to an unlisted zone opens
            // nothing); then Bob is reached again.
            InstanceQuery entryQuery = null;
            for (int attempt = 0; attempt < 3 && entryQuery == null; attempt++) {
                if (bob.presence.getMainPipe() == null) core.startNodeRefresh(bob);
                until(() -> bob.presence.getMainPipe() != null && bob.status.findZone("Lounge") != null);
                core.getLiveFrame().openUrl("qn://" + bobUid + "/Lounge");
                try {
                    entryQuery = find(window, "PLCHTCLNT.entry.");
                } catch (AssertionError e) {
                    if (attempt == 2) throw e;
                }
            }
            // The panel's entry field, transcript and user list are found in the main window by
            // their id prefixes.
            final JTextField entry = (JTextField) entryQuery.getBaseComponent();
            final JTextComponent transcript = (JTextComponent) find(window, "PLCHTCLNT.chat.").getBaseComponent();
            final JList users = (JList) find(window, "PLCHTCLNT.users.").getBaseComponent();
            if (!until(() -> transcript.getText().contains("* Welcome to the \"Lounge\""))) return "no welcome: " + transcript.getText();
            // The user list must hold exactly one entry, guest.
            if (!until(() -> users.getModel().getSize() == 1 && users.getModel().getElementAt(0).equals("guest"))) return "no user list";
            for (String line : new String[] { "hello", "there" }) {
                type(entryQuery, line);
                // postActionEvent fires the field's action listeners as pressing Enter would, here
                // on the event thread.
                SwingUtilities.invokeAndWait(() -> entry.postActionEvent());
            }
            // Both lines must appear in this order, and the field must be empty once they are
            // sent.
            if (!until(() -> transcript.getText().contains("<guest> hello\n<guest> there\n"))) return "not sent: " + transcript.getText();
            if (!entry.getText().isEmpty()) return "entry not cleared";
            // Two Ups go back through the history, first to there and then to hello. One Down
            // returns to there, and Esc empties the field.
            press(entry, KeyEvent.VK_UP);
            press(entry, KeyEvent.VK_UP);
            if (!entry.getText().equals("hello")) return "no history: " + entry.getText();
            press(entry, KeyEvent.VK_DOWN);
            if (!entry.getText().equals("there")) return "history down: " + entry.getText();
            press(entry, KeyEvent.VK_ESCAPE);
            if (!entry.getText().isEmpty()) return "Esc did not clear";
            // A double click (click count 2) at 2,2 inside the user list, whose only entry is
            // guest, fills the entry with a whisper to guest.
            SwingUtilities.invokeAndWait(() -> users.dispatchEvent(new MouseEvent(users, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, 2, 2, 2, false)));
            if (!entry.getText().equals("/msg guest ")) return "no whisper from the user list: " + entry.getText();

            // the layout of the zone made shows the chat's preview, with every control disabled
            final int uid = zone.getUid();
            // The uid is copied into a final variable for the lambda, and the zone is opened on
            // the event thread.
            SwingUtilities.invokeAndWait(() -> core.getPreferenceManager().openZone(uid));
            // Counts the disabled components whose id starts with PLCHTCLNT.; the new zone's
            // layout must show exactly four.
            if (!until(() -> {
                int disabled = 0;
                for (Object o : window.getInstances())
                    if (((InstanceQuery) o).getFrameComponent().getID().startsWith("PLCHTCLNT.") && !((InstanceQuery) o).getBaseComponent().isEnabled()) disabled++;
                return disabled == 4;
            })) return "no preview";
            return "CHAT";
        }

        static void write(Path file, String text) throws Exception {
            // written aside and moved in whole, so the other process never reads it half written
            Path part = file.resolveSibling(file.getFileName() + ".part");
            Files.write(part, text.getBytes(StandardCharsets.UTF_8));
            // ATOMIC_MOVE turns the move into a single rename. REPLACE_EXISTING lets a name be
            // written again, as config.xml is.
            Files.move(part, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        }

        /** The text of the file once it is written, unless the driver ended first. */
        static String await(Path file) throws Exception {
            // A result.txt in the same folder means the driver has ended, and the wait stops then.
            // Otherwise it runs up to 3600 rounds of 100 ms, six minutes, and the error carries
            // the driver's result when there is one.
            Path result = file.resolveSibling("result.txt");
            for (int i = 0; i < 3600 && !Files.exists(file) && !Files.exists(result); i++) Thread.sleep(100);
            if (!Files.exists(file)) throw new AssertionError(file + " not written" + (Files.exists(result) ? ": " + read(result) : ""));
            return read(file);
        }

        static String read(Path file) throws Exception {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        }

        /** Waits until the condition holds, asked on the event thread. */
        private static boolean until(Callable<Boolean> condition) throws Exception {
            // A one-slot array carries the answer out of the lambda. A condition that throws
            // counts as not holding, and polling runs up to 600 rounds of 100 ms, about a minute.
            boolean[] holds = new boolean[1];
            for (int i = 0; i < 600 && !holds[0]; i++) {
                SwingUtilities.invokeAndWait(() -> {
                    try {
                        holds[0] = condition.call();
                    } catch (Exception e) {
                    }
                });
                if (!holds[0]) Thread.sleep(100);
            }
            return holds[0];
        }

        /** The enabled component whose id starts so; waits until it comes up. */
        private static InstanceQuery find(SkinWindow window, String id) throws Exception {
            // Each round scans every instance on the event thread, and when several match, the
            // last in the window's order is kept. After about a minute without a match it throws
            // AssertionError, which callers may catch to try again.
            InstanceQuery[] found = new InstanceQuery[1];
            for (int i = 0; i < 600 && found[0] == null; i++) {
                SwingUtilities.invokeAndWait(() -> {
                    for (Object o : window.getInstances()) {
                        InstanceQuery query = (InstanceQuery) o;
                        Component c = query.getBaseComponent();
                        if (query.getFrameComponent().getID().startsWith(id) && c.isShowing() && c.isEnabled()) found[0] = query;
                    }
                });
                if (found[0] == null) Thread.sleep(100);
            }
            if (found[0] == null) throw new AssertionError(id + " did not come up");
            return found[0];
        }

        private static void type(InstanceQuery field, String text) throws Exception {
            // setText runs on the event thread, and the component must be a JTextComponent.
            SwingUtilities.invokeAndWait(() -> ((JTextComponent) field.getBaseComponent()).setText(text));
        }

        private static void click(InstanceQuery button) throws Exception {
            // doClick runs the button's action as a user's click would, on the event thread.
            SwingUtilities.invokeAndWait(() -> ((AbstractButton) button.getBaseComponent()).doClick());
        }

        private static void press(Component c, int key) throws Exception {
            // Only a KEY_PRESSED event is sent, with no modifiers and no character.
            SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED)));
        }
    }
}
