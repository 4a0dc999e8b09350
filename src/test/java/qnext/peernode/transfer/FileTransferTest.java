package qnext.peernode.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.implement.PeerNodeMenu;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.NodeEvent;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;
import qnext.client.zone.PeerCores;

/**
 * Alice sends bob three files through the build's transfer.jar; bob, a client in a process of its
 * own (the plug-in's peer data classes are registered for the whole process), takes the offer
 * from his contact list, declines one file and accepts the other two. Both windows' rows and
 * counters follow.
 */
public class FileTransferTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    private Process bob;
    private PrintStream toBob;
    private BlockingQueue<String> fromBob = new LinkedBlockingQueue<String>();

    @After
    public void stopBob() throws Exception {
        // alice's transfer window goes, so that it covers no window of a later test
        for (SkinWindow w : SkinWindow.getWindows())
            if (w.findComponent("PN_FILE_TRANSFER.table") != null) SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(w).dispose());
        if (bob != null) {
            toBob.println("QUIT");
            if (!bob.waitFor(10, TimeUnit.SECONDS)) bob.destroyForcibly();
        }
    }

    @Test
    public void offeredFilesAreListedOnceAndTheRowsAndCountersFollowThem() throws Exception {
        // The registry of peer data classes is one per process: the plug-in of a core of an
        // earlier test of this process must not take alice's transfers.
        Field registered = qnext.services.peernode.PeerDataRegistry.class.getDeclaredField("entries");
        registered.setAccessible(true);
        ((java.util.List) registered.get(null)).clear();
        QNextServer alice = cores.start("alice", "transfer.jar");
        alice.connectionMonitor.connect(freePort());
        bob = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), Peer.class.getName(), System.getProperty(QNextServer.CENTRAL_SERVER_SETTING))
                .redirectErrorStream(true).start();
        toBob = new PrintStream(bob.getOutputStream(), true);
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(bob.getInputStream()));
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    if (line.startsWith("> ")) fromBob.add(line.substring(2));
                    else System.out.println("bob: " + line);
                }
            } catch (Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        int bobUid = Integer.parseInt(expect("UID"));
        toBob.println("FRIEND " + alice.getActiveUid() + " alice");
        expect("FRIEND");
        PeerTreeModel tree = alice.getAccounts().getActiveAccount().getPeerTree();
        PeerNodeClient bobAtAlice = new PeerNodeClient(tree, "bob", bobUid, 22);
        tree.addChild(tree.getRootNode(), bobAtAlice);
        alice.startNodeRefresh(bobAtAlice);
        for (int i = 0; i < 600 && bobAtAlice.presence.getMainPipe() == null; i++) Thread.sleep(100);
        assertNotNull(bobAtAlice.presence.getMainPipe());

        // Alice opens the window from her contact menu and adds three files with its Add button.
        File files = folder.newFolder("files");
        byte[] big = new byte[3670016];
        new Random(7).nextBytes(big);
        Files.write(new File(files, "big.bin").toPath(), big);
        Files.write(new File(files, "small1.txt").toPath(), "small file one!!\n".getBytes());
        Files.write(new File(files, "third.txt").toPath(), "third file\n".getBytes());
        PeerNodeMenu plugin = alice.findNodeMenuByName("File Transfer");
        javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
        SwingUtilities.invokeAndWait(() -> plugin.createNodeMenu(menu, bobUid));
        AbstractButton item = (AbstractButton) menu.getComponent(0);
        assertEquals("Send Files", item.getText());
        assertNotNull(item.getIcon());
        SwingUtilities.invokeAndWait(() -> item.doClick());
        SkinWindow window = window("PN_FILE_TRANSFER.add");
        SwingUtilities.invokeLater(() -> button(window, "PN_FILE_TRANSFER.add").doClick());
        JFileChooser chooser = null;
        for (int i = 0; i < 600 && (chooser = chooser()) == null; i++) Thread.sleep(100);
        final JFileChooser open = chooser;
        SwingUtilities.invokeAndWait(() -> {
            open.setCurrentDirectory(files);
            open.setSelectedFiles(new File[] { new File(files, "small1.txt"), new File(files, "big.bin"), new File(files, "third.txt") });
            open.approveSelection();
        });
        assertEquals("Files 3: 0 running, 3 waiting, 0 finished | big.bin 3.50 MB Waiting to be accepted"
                + " | small1.txt 17 B Waiting to be accepted | third.txt 11 B Waiting to be accepted",
                waitForState(window, "Files 3: 0 running, 3 waiting, 0 finished"));

        // Bob takes the offer from his contact list, twice: the files are listed once.
        toBob.println("RECEIVE");
        assertEquals("Files 3: 0 running, 3 waiting, 0 finished | big.bin 3.50 MB Accept or remove the waiting files first."
                + " | small1.txt 17 B Accept or remove the waiting files first. | third.txt 11 B Accept or remove the waiting files first.",
                expect("STATE"));

        // He declines one: alice sees it declined.
        toBob.println("REMOVE third.txt");
        assertEquals("Files 2: 0 running, 2 waiting, 0 finished | big.bin 3.50 MB Accept or remove the waiting files first."
                + " | small1.txt 17 B Accept or remove the waiting files first.", expect("STATE"));
        assertEquals("Files 3: 0 running, 2 waiting, 1 finished | big.bin 3.50 MB Waiting to be accepted"
                + " | small1.txt 17 B Waiting to be accepted | third.txt 11 B Declined",
                waitForState(window, "Files 3: 0 running, 2 waiting, 1 finished"));

        // He accepts the other two, which alice sends slowly: both arrive as they were sent, though
        // bob's link for big.bin outlives the check that ends the links nobody claimed.
        for (int priority = 1; priority <= 3; priority++) {
            alice.getThrottle(priority).setLimit(196608);
            alice.getThrottle(priority).setEnabled(true);
        }
        toBob.println("ACCEPT");
        assertEquals("Files 2: 0 running, 0 waiting, 2 finished | big.bin 3.50 MB Done | small1.txt 17 B Done", expect("STATE"));
        assertEquals("Files 3: 0 running, 0 waiting, 3 finished | big.bin 3.50 MB Done | small1.txt 17 B Done | third.txt 11 B Declined",
                waitForState(window, "Files 3: 0 running, 0 waiting, 3 finished"));
        File received = new File(expect("RECEIVED"));
        assertArrayEquals(big, Files.readAllBytes(new File(received, "big.bin").toPath()));
        assertEquals("small file one!!\n", new String(Files.readAllBytes(new File(received, "small1.txt").toPath())));
        assertTrue(!new File(received, "third.txt").exists());
    }

    @Test(timeout = 10000)
    public void aFileSentIntoASharedFolderLandsInTheFolderItNames() {
        // The shared folder "Music" is the folder /home/bob/Music, whose path ends in its name.
        PathMappings folders = new PathMappings();
        folders.addMapping("Music", "/home/bob/Music");
        assertEquals("/home/bob/Music/song.txt", folders.translatePath("Music/song.txt"));
    }

    // ---- where an offered file lands, and what a send offers ----

    @Test(timeout = 120000)
    public void anOfferedFileLandsInTheFolderThisSideNamedElseInTheReceivedFolder() throws Exception {
        QNextServer alice = cores.start("alice", "transfer.jar");
        int bob = offlineFriend(alice, "bob");
        Object api = alice.findNodeMenuByName("File Transfer").getPeerNodeAPI();
        Object window = call(api, "getWindow", bob);
        File saved = folder.newFolder("saved");
        call(api, "addVirtual", bob, "%%7%%", saved.getPath());
        java.lang.reflect.Constructor<?> offer = window.getClass().getClassLoader().loadClass(FileEvent.class.getName()).getConstructors()[0];
        assertEquals(saved.getPath() + "/report.txt",
                call(offer.newInstance(window, "report.txt", null, "%%7%%/", 5L, 2, false, 0, null, false), "getReceivePath"));
        // a folder that alice named by no tag is one below her folder of the files bob sends
        String elsewhere = new File(folder.getRoot(), "elsewhere").getPath();
        assertEquals(alice.getAccountDirectory() + "File Transfer/received/bob[" + bob + "]" + elsewhere + "/report.txt",
                call(offer.newInstance(window, "report.txt", null, elsewhere + "/", 5L, 2, false, 0, null, false), "getReceivePath"));
    }

    @Test(timeout = 120000)
    public void aFolderIsNotOfferedAsAFileOfItsOwn() throws Exception {
        QNextServer alice = cores.start("alice", "transfer.jar");
        int bob = offlineFriend(alice, "bob");
        Object api = alice.findNodeMenuByName("File Transfer").getPeerNodeAPI();
        File tree = folder.newFolder("tree");
        Files.write(new File(tree, "top.txt").toPath(), "top\n".getBytes());
        assertEquals(false, call(api, "sendFile", bob, tree.getPath(), folder.getRoot().getPath(), null, null, false, 0));
        assertEquals(true, call(api, "sendFile", bob, new File(tree, "top.txt").getPath(), folder.getRoot().getPath(), null, null, false, 0));
    }

    /** Registers a friend of that name at the central stand-in and lists him in the core's contacts; his uid. */
    private static int offlineFriend(QNextServer core, String name) throws Exception {
        int uid = ((Integer) core.serverLayer.accountRegister(name, name + "-secret").getData()).intValue();
        PeerTreeModel tree = core.getAccounts().getActiveAccount().getPeerTree();
        tree.addChild(tree.getRootNode(), new PeerNodeClient(tree, name, uid, 22));
        return uid;
    }

    /** Calls a method of a plug-in object (its classes are the plug-in jar's, so not known here by type). */
    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
            for (java.lang.reflect.Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
        throw new NoSuchMethodException(name);
    }

    private String expect(String key) throws Exception {
        String line = fromBob.poll(120, TimeUnit.SECONDS);
        assertNotNull("bob did not answer " + key, line);
        assertTrue(line, line.startsWith(key + " ") || line.equals(key));
        return line.substring(Math.min(line.length(), key.length() + 1));
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static JFileChooser chooser() {
        for (java.awt.Window w : java.awt.Window.getWindows())
            for (Component c : all(w))
                if (c instanceof JFileChooser && c.isShowing()) return (JFileChooser) c;
        return null;
    }

    private static java.util.List<Component> all(Container parent) {
        java.util.List<Component> found = new java.util.ArrayList<Component>();
        for (Component c : parent.getComponents()) {
            found.add(c);
            if (c instanceof Container) found.addAll(all((Container) c));
        }
        return found;
    }

    /** The shown transfer window that holds the component id. */
    static SkinWindow window(String id) throws Exception {
        for (int i = 0; i < 600; i++) {
            for (SkinWindow w : SkinWindow.getWindows())
                if (w.findComponent(id) != null && w.isShowing()) return w;
            Thread.sleep(100);
        }
        return null;
    }

    static AbstractButton button(SkinWindow window, String id) {
        return (AbstractButton) window.findComponent(id).getBaseComponent();
    }

    static JTable table(SkinWindow window) {
        return (JTable) ((InstanceTable) window.findComponent("PN_FILE_TRANSFER.table")).getBaseComponent();
    }

    /** The counters and, sorted by name, each row's name, size and status, as the window shows them. */
    static String state(SkinWindow window) throws Exception {
        final String[] state = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // the counters first: the rows change on the transfers' threads, and a row read after
            // the counters is at least as far on as they are
            String text = ((InstanceLabel) window.findComponent("PN_FILE_TRANSFER.status")).getText();
            JTable table = table(window);
            java.util.List<String> rows = new java.util.ArrayList<String>();
            for (int row = 0; row < table.getModel().getRowCount(); row++) {
                String line = "";
                for (int column : new int[] { 0, 1, 4 }) {
                    Object cell = table.getModel().getValueAt(row, column);
                    line += " " + (cell instanceof JLabel ? ((JLabel) cell).getText().trim() : cell);
                }
                rows.add(line.trim());
            }
            java.util.Collections.sort(rows);
            for (String row : rows) text += " | " + row;
            state[0] = text;
        });
        return state[0];
    }

    /** The window's state once its counters read as given and no file runs, or after 60 seconds. */
    static String waitForState(SkinWindow window, String counters) throws Exception {
        String state = state(window);
        for (int i = 0; i < 600 && !(state.startsWith(counters + " |") && !state.contains("%")); i++) {
            Thread.sleep(100);
            state = state(window);
        }
        return state;
    }

    /**
     * Bob: a client in a process of its own, logged on at the central stand-in of the URL it is
     * given, driven by the lines it reads; it writes what it sees on lines that start with "> ".
     */
    public static class Peer {
        public static void main(String[] args) throws Exception {
            Field strings = qnext.client.Qnext.class.getDeclaredField("stringTable");
            strings.setAccessible(true);
            strings.set(null, new com.zalrelix.skin.SkinLanguage().loadLanguage("base"));
            System.setProperty(QNextServer.CENTRAL_SERVER_SETTING, args[0]);
            TemporaryFolder home = new TemporaryFolder();
            home.create();
            QNextServer core = new PeerCores(home).start("bob", "transfer.jar");
            core.connectionMonitor.connect(freePort());
            PeerNodeMenu plugin = core.findNodeMenuByName("File Transfer");
            say("UID " + core.getActiveUid());
            ClientTreeNode friend = null;
            SkinWindow window = null;
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line = in.readLine(); line != null && !line.equals("QUIT"); line = in.readLine()) {
                String[] command = line.split(" ", 3);
                try {
                    if (command[0].equals("FRIEND")) {
                        PeerTreeModel tree = core.getAccounts().getActiveAccount().getPeerTree();
                        friend = new PeerNodeClient(tree, command[2], Integer.parseInt(command[1]), 22);
                        tree.addChild(tree.getRootNode(), friend);
                        say("FRIEND");
                    } else if (command[0].equals("RECEIVE")) {
                        // As the contact menu's Receive does: its events, processed or not, are
                        // taken again, one each time; the window shows.
                        for (int i = 0; i < 600 && friend.childList.findEventByHandler(plugin.getClass()) == null; i++) Thread.sleep(100);
                        // the connection's thread lists the offer's files after it shows the offer
                        for (int i = 0; i < 600 && java.util.Arrays.stream(SkinWindow.getWindows()).noneMatch(w -> w.findComponent("PN_FILE_TRANSFER.table") != null
                                && table(w).getModel().getRowCount() == 3); i++) Thread.sleep(100);
                        for (int time = 0; time < 2; time++) {
                            NodeEvent[] events = friend.childList.getEventsByHandler(plugin.getClass());
                            for (NodeEvent event : events) friend.childList.setProcessed(event, false);
                            for (NodeEvent event : events) {
                                if (event.getEventProcessed()) continue;
                                core.notifyNodeEvent(friend, event);
                                friend.childList.setProcessed(event, true);
                            }
                        }
                        window = window("PN_FILE_TRANSFER.accept");
                        say("STATE " + waitForState(window, "Files 3: 0 running, 3 waiting, 0 finished"));
                    } else if (command[0].equals("REMOVE")) {
                        select(window, command[1]);
                        click(window, "PN_FILE_TRANSFER.remove");
                        say("STATE " + waitForState(window, "Files 2: 0 running, 2 waiting, 0 finished"));
                    } else if (command[0].equals("ACCEPT")) {
                        JTable table = table(window);
                        SwingUtilities.invokeAndWait(() -> table.selectAll());
                        click(window, "PN_FILE_TRANSFER.accept");
                        // once big.bin's bytes come, its link is taken for older than the minute
                        // after which the core's maintenance ends a link that nobody claimed
                        for (int i = 0; i < 600 && !state(window).matches(".*big\\.bin 3\\.50 MB \\d.*"); i++) Thread.sleep(100);
                        Field connected = qnext.client.server.PeerThread.class.getDeclaredField("connectedAt");
                        connected.setAccessible(true);
                        for (Thread link : Thread.getAllStackTraces().keySet())
                            if (link instanceof qnext.client.server.PeerThread && connected.getLong(link) > 0)
                                connected.setLong(link, connected.getLong(link) - 61000);
                        say("STATE " + waitForState(window, "Files 2: 0 running, 0 waiting, 2 finished"));
                        for (File f : (Iterable<File>) Files.walk(home.getRoot().toPath()).map(p -> p.toFile())::iterator)
                            if (f.getName().equals("big.bin")) say("RECEIVED " + f.getParent());
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    say("ERROR " + t);
                }
            }
            home.delete();
            System.exit(0);
        }

        private static void select(SkinWindow window, String name) throws Exception {
            JTable table = table(window);
            SwingUtilities.invokeAndWait(() -> {
                for (int row = 0; row < table.getModel().getRowCount(); row++)
                    if (((JLabel) table.getModel().getValueAt(row, 0)).getText().trim().equals(name))
                        table.setRowSelectionInterval(row, row);
            });
        }

        private static void click(SkinWindow window, String id) throws Exception {
            AbstractButton button = button(window, id);
            for (int i = 0; i < 600 && !button.isEnabled(); i++) Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> button.doClick());
        }

        private static void say(String line) {
            System.out.println("> " + line);
        }
    }
}
