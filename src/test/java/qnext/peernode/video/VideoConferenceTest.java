/*
 * Runs two conference clients against each other: alice's core lives in this JVM with video.jar,
 * and bob's runs in a child JVM started once for the class and driven by text commands on its
 * standard input, answering on lines that start with "> ". The tests run in name order and share
 * alice, bob and their friendship, so each call a test starts ends back at a ready status before
 * the next begins. Alice's side is inspected through reflection into the plug-in's own classes,
 * through a handler on the "qnext.conference" logger and through component ids of the skin
 * windows.
 */
package qnext.peernode.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.media.ConfigureCompleteEvent;
import javax.media.Controller;
import javax.media.ControllerListener;
import javax.media.Processor;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import qnext.client.JarClassLoader;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.NodeEvent;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;
import qnext.client.zone.PeerCores;
import qnext.external.services.common.gui.StatusBar;

/**
 * The video conference plug-in between two clients: alice's core runs here with the build's
 * video.jar, bob's in a process of its own (the plug-in's peer data classes are registered for the
 * whole process, so one process holds one client). Alice calls bob from her contact menu; bob
 * answers in his conference window, whose status line follows the call.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VideoConferenceTest {
    /**
     * Static because a class rule needs static fields; every test shares this folder and the cores
     * built on it.
     */
    private static TemporaryFolder folder = new TemporaryFolder();
    private static PeerCores cores = new PeerCores(folder);

    /**
     * A class rule: alice's core and its folder live for the whole class, with the folder created
     * first and removed last.
     */
    @ClassRule
    public static RuleChain rules = RuleChain.outerRule(folder).around(cores);

    /**
     * Set once in startBoth and read by every test; the tests change the conference state, not
     * these references.
     */
    private static QNextServer alice;
    private static PeerNodeMenu aliceVideo;
    private static int bobUid;
    private static Process bob;
    private static PrintStream toBob;
    /**
     * Bob's protocol lines with their "> " prefix removed, in the order he wrote them; expect
     * takes them one at a time.
     */
    private static BlockingQueue<String> fromBob = new LinkedBlockingQueue<String>();

    @BeforeClass
    public static void startBoth() throws Exception {
        alice = cores.start("alice", "video.jar");
        // Alice listens on a free local port so bob's client can connect to hers.
        alice.connectionMonitor.connect(freePort());
        aliceVideo = alice.findNodeMenuByName("Video Conference");

        // A second JVM with the same Java home and class path runs Peer.main, given the same
        // central server setting so both clients log on at one server; stderr is merged into
        // stdout so one reader sees both.
        bob = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), Peer.class.getName(), System.getProperty(QNextServer.CENTRAL_SERVER_SETTING))
                .redirectErrorStream(true).start();
        // Autoflush, so each command line reaches bob as soon as it is printed.
        toBob = new PrintStream(bob.getOutputStream(), true);
        // Splits bob's output: protocol lines go to the queue, everything else is echoed with a
        // "bob: " prefix; the loop ends when bob's stream closes, and a read error also just ends
        // it.
        Thread reader = new Thread() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(bob.getInputStream()));
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        if (line.startsWith("> ")) fromBob.add(line.substring(2));
                        else System.out.println("bob: " + line);
                    }
                } catch (Exception e) {
                }
            }
        };
        // A daemon thread, so it does not keep this JVM alive after the tests.
        reader.setDaemon(true);
        reader.start();
        // Bob's first protocol line is his uid, written after his core has started and connected.
        bobUid = Integer.parseInt(expect("UID"));

        // Each adds the other, as the contact list does; alice dials bob.
        toBob.println("FRIEND " + alice.getActiveUid() + " alice");
        // Bob confirms he has added alice before alice adds bob and starts refreshing him.
        expect("FRIEND");
        PeerTreeModel tree = alice.getAccounts().getActiveAccount().getPeerTree();
        PeerNodeClient bobAtAlice = new PeerNodeClient(tree, "bob", bobUid, 22);
        tree.addChild(tree.getRootNode(), bobAtAlice);
        alice.startNodeRefresh(bobAtAlice);
        // Alice's own node, as the start puts it in her contacts: her client connects to itself,
        // and her own leg of a conference she hosts runs over that connection.
        PeerNodeClient aliceAtAlice = new PeerNodeClient(tree, "alice", alice.getActiveUid(), 22);
        tree.addChild(tree.getRootNode(), aliceAtAlice);
        alice.startNodeRefresh(aliceAtAlice);
        // Polls up to 600 times 100 ms, 60 seconds, until both of alice's contacts have a main
        // pipe; the asserts then fail if either is still missing.
        for (int i = 0; i < 600 && (bobAtAlice.presence.getMainPipe() == null || aliceAtAlice.presence.getMainPipe() == null); i++) Thread.sleep(100);
        assertNotNull(bobAtAlice.presence.getMainPipe());
        assertNotNull(aliceAtAlice.presence.getMainPipe());
    }

    @AfterClass
    public static void stopBob() throws Exception {
        // Bob is null when startBoth failed before the child JVM was started.
        if (bob != null) {
            // QUIT ends bob's command loop, after which he deletes his home and exits; he is
            // killed if he has not exited within 10 seconds.
            toBob.println("QUIT");
            if (!bob.waitFor(10, TimeUnit.SECONDS)) bob.destroyForcibly();
        }
    }

    @Test
    public void a_coreLoadsTheVideoConferenceMenuWithItsWindowsAndSettingsPane() throws Exception {
        assertEquals("qnext.peernode.video.VideoNode", aliceVideo.getClass().getName());
        // The plug-in's class comes from its jar through a JarClassLoader, not from the test class
        // path.
        assertTrue(aliceVideo.getClass().getClassLoader() instanceof JarClassLoader);
        // The call window and the audio list window are looked up by component id, each for up to
        // 60 seconds.
        assertNotNull(window("PN_VIDEO.call"));
        assertNotNull(window("PN_AUDIO.list"));

        // The control panel lists the plug-in's pane under Settings and opens it with its bridge.
        final SkinControlPanel[] panel = new SkinControlPanel[1];
        // Built on the event thread; the lambda cannot throw checked exceptions, so they are
        // rethrown unchecked.
        SwingUtilities.invokeAndWait(() -> {
            try {
                panel[0] = new SkinControlPanel(alice.skin, null, "CONTROL.PANEL", false, null);
                panel[0].initialize();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        panel[0].setAccessibleState(8);
        // The plug-in's pane id has to be known to the panel for the request to succeed.
        assertTrue(panel[0].activateRequest("VIDEO_CONTROLPANE"));
        assertEquals("qnext.peernode.video.VideoControlBridge", panel[0].findControlPaneBridge("VIDEO_CONTROLPANE").getClass().getName());
        assertEquals("Video Conference", ((InstanceLabel) panel[0].getSkinContentPane().findComponent("VIDEO_CONTROLPANE.title")).getText());
        // Disposed so the panel covers no window of a later test.
        SwingUtilities.invokeAndWait(() -> panel[0].dispose());
    }

    @Test
    public void b_videoCallIsOfferedAnsweredAndItsMediaSessionsSetUp() throws Exception {
        // Alice left her video window maximized: picking the call brings it back to its own size.
        SkinDialog video = (SkinDialog) SwingUtilities.getWindowAncestor(window("PN_VIDEO.call"));
        SwingUtilities.invokeAndWait(() -> video.setWindowState(2));
        // Alice calls bob by clicking the item of her contact menu.
        clickContactMenuItem("Conference.Menu.Video", "Video Conference");
        assertEquals(3, video.getWindowState());
        toBob.println("ANSWER PN_VIDEO");
        // Bob's replies come in this order: the name of the event he activated, the status once it
        // rings, then the status after he pressed the call button.
        assertEquals("Video call", expect("EVENT"));
        assertEquals("Incoming call", expect("STATUS"));
        assertEquals("Conference active (guest)", expect("STATUS"));

        // Both windows show the two participants.
        toBob.println("NAMES PN_VIDEO");
        assertEquals("[alice, bob]", expect("NAMES"));
        // Alice's window is polled until it shows the same two names as bob's.
        assertEquals("[alice, bob]", waitForNames("PN_VIDEO", "[alice, bob]"));

        // At alice, her own leg and bob's each have eight UDP sessions (audio and video, each way), all ready.
        for (int uid : new int[] { alice.getActiveUid(), bobUid }) {
            // Walks
            // VideoManager.getInstance().getConferenceController().getParticipants().findParticipant(uid)
            // in the plug-in's own classes.
            Object leg = plugin("getConferenceController", "getParticipants", "findParticipant:" + uid);
            // Polls the leg's status for up to 60 seconds; Integer.valueOf(2).equals tolerates a
            // null or differently typed result.
            for (int i = 0; i < 600 && !Integer.valueOf(2).equals(call(leg, "getStatus")); i++) Thread.sleep(100);
            // Each leg must hold 8 channels, and their allActive check must answer true.
            assertEquals(8, call(call(leg, "getChannels"), "size"));
            assertEquals(true, call(call(leg, "getChannels"), "allActive"));
        }
        Object bobLeg = plugin("getConferenceController", "getParticipants", "findParticipant:" + bobUid);

        // While the video conference is on, an audio conference is refused: bob is offered none.
        java.util.List<Handler> handlers = new java.util.ArrayList<Handler>();
        // The handler is added before the audio item is clicked, so the refusal logged by that
        // click is caught, and removed as soon as it is done.
        java.util.List<String> log = conferenceLog(handlers);
        clickContactMenuItem("Conference.Menu.Audio", "Audio Conference");
        Logger.getLogger("qnext.conference").removeHandler(handlers.get(0));
        assertTrue(log.toString(), log.contains("Request Audio, but current Video is active"));
        // The refused request left the conference as it was: still two participants, and bob's leg
        // keeps status 2.
        assertEquals(2, call(plugin("getConferenceController", "getParticipants"), "size"));
        assertEquals(2, call(bobLeg, "getStatus"));

        // Bob hangs up: no one is left with alice, so her conference ends too.
        toBob.println("END PN_VIDEO");
        // Bob's END clicks his end button and reports his status once it reads Ready.
        assertEquals("Ready", expect("STATUS"));
        waitUntilAliceIsReady("PN_VIDEO");
    }

    @Test
    public void c_ownCommentIsEditedInTheAudioConferenceList() throws Exception {
        // The handler goes in the finally block so a failed assertion does not leave it collecting
        // records for later tests.
        java.util.List<Handler> handlers = new java.util.ArrayList<Handler>();
        java.util.List<String> log = conferenceLog(handlers);
        try {
            clickContactMenuItem("Conference.Menu.Audio", "Audio Conference");
            toBob.println("ANSWER PN_AUDIO");
            assertEquals("Audio call", expect("EVENT"));
            assertEquals("Incoming call", expect("STATUS"));
            assertEquals("Conference active (guest)", expect("STATUS"));
            toBob.println("NAMES PN_AUDIO");
            assertEquals("[alice, bob]", expect("NAMES"));
            assertEquals("[alice, bob]", waitForNames("PN_AUDIO", "[alice, bob]"));

            // Bob's own entry: he edits its comment in place; the list shows it and alice hears it.
            toBob.println("EDIT back in five");
            // Bob reports the tooltip of his entry before and after the edit: it was "No comment"
            // and becomes the typed text.
            assertEquals("No comment -> back in five", expect("COMMENT"));
            // Alice learns of the change through her conference log, polled for up to 60 seconds.
            waitFor(log, "Subscriber update comment (" + bobUid + "): back in five");

            // Alice hangs up: bob's window returns to ready as well.
            toBob.println("WAIT PN_AUDIO Ready");
            // Peer.click runs here in alice's JVM, so it finds and presses alice's own end button
            // by its id; bob, already told to wait, reports once his status reads Ready.
            Peer.click("PN_AUDIO.end");
            assertEquals("Ready", expect("STATUS"));
            waitUntilAliceIsReady("PN_AUDIO");
        } finally {
            // Removes the handler conferenceLog added, the only one in this list.
            Logger.getLogger("qnext.conference").removeHandler(handlers.get(0));
        }
    }

    @Test
    public void d_conferenceSettingsAreKeptPerUser() throws Exception {
        // As the account file keeps them: written per user, read back at the next log on.
        aliceVideo.setConfigurationData(42, "<conference><autoanswer>true</autoanswer><dnd>true</dnd><encode>3</encode>"
                + "<broadcast><video>false</video><audio>true</audio></broadcast><video><mixer>m1</mixer></video>"
                + "<audio><record><mixer>m2</mixer></record></audio><skin>x</skin></conference>");
        // A round trip: what user 42's data was stored as, given to user 43, reads back
        // identically.
        String saved = aliceVideo.getConfigurationData(42);
        aliceVideo.setConfigurationData(43, saved);
        assertEquals(saved, aliceVideo.getConfigurationData(43));
        // Each of the values given reaches the stored form, the mixers of video and audio
        // recording included.
        for (String value : new String[] { "<autoanswer>true</autoanswer>", "<dnd>true</dnd>", "<encode>3</encode>",
                "<broadcast><video>false</video><audio>true</audio></broadcast>", "<mixer>m1</mixer>", "<mixer>m2</mixer>" })
            assertTrue(saved, saved.contains(value));

        // Data that is no conference's gives the defaults, as a user with none stored has them.
        aliceVideo.setConfigurationData(44, "<zone><dnd>true</dnd></zone>");
        // User 44 was given data whose root is not a conference, and user 45 was never given any;
        // both read back the same, with do-not-disturb off.
        assertEquals(aliceVideo.getConfigurationData(45), aliceVideo.getConfigurationData(44));
        assertTrue(aliceVideo.getConfigurationData(44).contains("<dnd>false</dnd>"));
    }

    @Test
    public void e_callDeclinedWhileRingingIsAnnouncedToTheCaller() throws Exception {
        java.util.List<Handler> handlers = new java.util.ArrayList<Handler>();
        java.util.List<String> log = conferenceLog(handlers);
        try {
            clickContactMenuItem("Conference.Menu.Video", "Video Conference");
            // DECLINE activates the call like ANSWER but presses the end button instead of the
            // call button.
            toBob.println("DECLINE PN_VIDEO");
            assertEquals("Video call", expect("EVENT"));
            assertEquals("Incoming call", expect("STATUS"));
            // Bob's slot in alice's window says so until her conference, left to her alone, ends.
            SkinWindow window = window("PN_VIDEO.remote.status.1");
            boolean declined = false;
            // Up to 3000 rounds of 20 ms, 60 seconds, over the four slot labels; once a slot reads
            // Declined the flag stays set and the loop ends.
            for (int i = 0; i < 3000 && !declined; i++, Thread.sleep(20))
                for (int slot = 0; slot < 4; slot++)
                    declined |= "Declined".equals(((InstanceLabel) window.findComponent("PN_VIDEO.remote.status." + slot)).getText());
            assertTrue(declined);
            // Bob's status after his end click, the second STATUS line of DECLINE.
            assertEquals("Ready", expect("STATUS"));
            // The log line carries bob's uid, so it is this decline and no earlier one.
            waitFor(log, "Subscriber Declined (" + bobUid + ")");
            waitUntilAliceIsReady("PN_VIDEO");
        } finally {
            Logger.getLogger("qnext.conference").removeHandler(handlers.get(0));
        }
    }

    @Test
    public void f_statusLineShowsQueuedMessagesInTurnAndKeepsOnlyAKeptOne() throws Exception {
        final SkinDialog[] dialog = new SkinDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // A fresh dialog of the video frame, built on the event thread, gives the status
                // bar a label of its own.
                dialog[0] = new SkinDialog(alice.skin, null, null, "PN_VIDEO", false, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        InstanceLabel label = (InstanceLabel) dialog[0].getSkinContentPane().findComponent("PN_VIDEO.status");
        // formatNumber is overridden so showNumber(7) renders as "#7"; the two colours are passed
        // to the bar's constructor as given.
        StatusBar status = new StatusBar(dialog[0], new String[] { "PN_VIDEO.status" }, Color.RED, Color.BLACK) {
            public String formatNumber(Integer number) {
                return "#" + number;
            }
        };
        // A blink count of 0 and an idle delay of 1000 are set before any message is shown.
        status.setBlinkCount(0);
        status.setIdleDelay(1000);

        // A number with no flags shows its formatted text.
        status.showNumber("PN_VIDEO.status", 7, StatusBar.FLAG_NONE);
        assertEquals("#7", waitForText(label, "#7"));
        // Two blinking texts queued together show in turn, the second wrapped in its "[" and "]";
        // after the queue is done the label is cleared to "".
        status.showText("PN_VIDEO.status", "one", "", "", StatusBar.FLAG_BLINK);
        status.showText("PN_VIDEO.status", "two", "[", "]", StatusBar.FLAG_BLINK);
        assertEquals("one", waitForText(label, "one"));
        assertEquals("[two]", waitForText(label, "[two]"));
        assertEquals("", waitForText(label, ""));
        // With FLAG_KEEP_QUEUE the text is still shown 2.5 seconds later, where the plain queued
        // texts were cleared.
        status.showText("PN_VIDEO.status", "kept", "", "", StatusBar.FLAG_BLINK | StatusBar.FLAG_KEEP_QUEUE);
        assertEquals("kept", waitForText(label, "kept"));
        Thread.sleep(2500);
        assertEquals("kept", label.getText());

        // Stopped, it takes no more messages.
        status.stopAll();
        // After stopAll a new text with no flags does not replace "kept", even after 500 ms.
        status.showText("PN_VIDEO.status", "late", "", "", StatusBar.FLAG_NONE);
        Thread.sleep(500);
        assertEquals("kept", label.getText());
        // The dialog is disposed on the event thread.
        SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
    }

    @Test
    public void g_hostRemovesAGuestWithTheButtonOnItsSlot() throws Exception {
        // A fresh video call with bob, answered as in the first call test.
        clickContactMenuItem("Conference.Menu.Video", "Video Conference");
        toBob.println("ANSWER PN_VIDEO");
        assertEquals("Video call", expect("EVENT"));
        assertEquals("Incoming call", expect("STATUS"));
        assertEquals("Conference active (guest)", expect("STATUS"));
        assertEquals("[alice, bob]", waitForNames("PN_VIDEO", "[alice, bob]"));

        // Alice presses the X of bob's slot with the mouse: the press reaches the button, which lies
        // over bob's video panel. Bob is out, and alice, left alone, ends her conference.
        SkinWindow window = window("PN_VIDEO.status");
        int slot = 0;
        while (!"bob".equals(((InstanceLabel) window.findComponent("PN_VIDEO.remote.label." + slot)).getText())) slot++;
        Component close = window.findComponent("PN_VIDEO.close." + slot).getBaseComponent();
        java.awt.Window frame = SwingUtilities.getWindowAncestor(close);
        // The centre of the close button in the coordinates of its top-level window, where the
        // events are dispatched so Swing routes them to the component under that point.
        java.awt.Point at = SwingUtilities.convertPoint(close, close.getWidth() / 2, close.getHeight() / 2, frame);
        // Press, release and click at that point with button 1; only the press carries
        // BUTTON1_DOWN_MASK, as a real click would.
        SwingUtilities.invokeAndWait(() -> {
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
                frame.dispatchEvent(new MouseEvent(frame, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED
                        ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : 0, at.x, at.y, 1, false, MouseEvent.BUTTON1));
        });
        // WAIT only reports bob's status once it reads Ready; the removal itself happened on
        // alice's side.
        toBob.println("WAIT PN_VIDEO Ready");
        assertEquals("Ready", expect("STATUS"));
        waitUntilAliceIsReady("PN_VIDEO");
    }

    @Test
    public void h_processorConfiguredJustAfterTheStateCheckEndsTheWait() throws Exception {
        // MediaPipeline is a class of the plug-in jar, so it is loaded through the plug-in's
        // loader.
        ClassLoader loader = aliceVideo.getClass().getClassLoader();
        Class<?> pipelineClass = loader.loadClass("qnext.peernode.video.MediaPipeline");
        java.lang.reflect.Constructor<?> create = pipelineClass.getDeclaredConstructors()[0];
        create.setAccessible(true);
        // The pipeline is built from its first declared constructor with the arguments shown,
        // without any running conference.
        Object pipeline = create.newInstance(null, null, false, "video.test");

        // The processor gets configured, and tells its listener on a thread of its own, right after
        // the pipeline has first read its state.
        final int[] state = { Controller.Unrealized };
        final ControllerListener[] listener = new ControllerListener[1];
        final boolean[] configuring = new boolean[1];
        // A Processor proxy: it records the listener it is given and answers null to everything
        // but getState. The first getState call reads the state, Unrealized, then a thread sets
        // Configured and sends ConfigureCompleteEvent, and the call still returns the Unrealized
        // read before. So the event arrives after the pipeline's state check but before its wait.
        Processor processor = (Processor) java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[] { Processor.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("addControllerListener")) listener[0] = (ControllerListener) args[0];
                    if (!method.getName().equals("getState")) return null;
                    // Read before the thread runs, so the first answer is the old state.
                    int read = state[0];
                    if (!configuring[0]) {
                        configuring[0] = true;
                        Thread done = new Thread(() -> {
                            state[0] = Processor.Configured;
                            listener[0].controllerUpdate(new ConfigureCompleteEvent((Controller) proxy,
                                    Controller.Unrealized, Processor.Configured, Processor.Configured));
                        });
                        done.start();
                        // Joined for up to a second so the event has been delivered before
                        // getState returns.
                        done.join(1000);
                    }
                    return read;
                });
        // The private waitForState(Processor, int) runs on a daemon thread, so a wait that never
        // ends fails the test after 10 seconds instead of hanging it.
        Method waitForState = pipelineClass.getDeclaredMethod("waitForState", Processor.class, int.class);
        waitForState.setAccessible(true);
        final Object[] result = new Object[1];
        Thread start = new Thread(() -> {
            try {
                result[0] = waitForState.invoke(pipeline, processor, Processor.Configured);
            } catch (Exception e) {
                result[0] = e;
            }
        });
        start.setDaemon(true);
        start.start();
        start.join(10000);
        // Anything but true fails, including an exception stored by the thread or null if it is
        // still waiting.
        assertEquals(true, result[0]);
    }

    private static String waitForText(InstanceLabel label, String text) throws Exception {
        // Up to 1500 polls of 20 ms, 30 seconds; the text is returned either way so the assertion
        // shows what was there.
        for (int i = 0; i < 1500 && !text.equals(label.getText()); i++) Thread.sleep(20);
        return label.getText();
    }

    // --- alice's side

    /** Keeps the messages of alice's conference log ("qnext.conference") while it runs. */
    private static java.util.List<String> conferenceLog(java.util.List<Handler> handlers) {
        // Synchronized because records are published on the threads that log while the test reads
        // the list.
        final java.util.List<String> log = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                // Only a record's first parameter is kept, so the lines the tests wait for are
                // those parameters; records without parameters are skipped.
                if (record.getParameters() != null) log.add(String.valueOf(record.getParameters()[0]));
            }
            public void flush() {
            }
            public void close() {
            }
        };
        // The level is set to INFO so records at that level reach the handler.
        Logger.getLogger("qnext.conference").setLevel(Level.INFO);
        Logger.getLogger("qnext.conference").addHandler(handler);
        handlers.add(handler);
        return log;
    }

    private static void waitFor(java.util.List<String> log, String line) throws Exception {
        for (int i = 0; i < 600 && !log.contains(line); i++) Thread.sleep(100);
        assertTrue(log.toString(), log.contains(line));
    }

    /** Alice's conference has ended and her window says she is ready. */
    private static void waitUntilAliceIsReady(String frame) throws Exception {
        // Status 0 of alice's conference controller means no conference; polled up to 60 seconds,
        // with equals tolerating a null result.
        for (int i = 0; i < 600 && !Integer.valueOf(0).equals(plugin("getConferenceController", "getStatus")); i++) Thread.sleep(100);
        assertEquals(0, plugin("getConferenceController", "getStatus"));
        // Peer.waitForStatus runs in this JVM, so it reads alice's own status line.
        assertEquals("Ready", Peer.waitForStatus(frame, "Ready"));
    }

    /** Clicks the item of alice's context menu of bob, as the contact list builds it, once it shows its text. */
    private static void clickContactMenuItem(String id, String text) throws Exception {
        JPopupMenu menu = new JPopupMenu();
        // The menu is built on the event thread for bob's uid; items are matched by action
        // command, then their text is checked.
        SwingUtilities.invokeAndWait(() -> aliceVideo.createNodeMenu(menu, bobUid));
        for (Component item : menu.getComponents()) {
            if (id.equals(((JMenuItem) item).getActionCommand())) {
                assertEquals(text, ((JMenuItem) item).getText());
                SwingUtilities.invokeAndWait(() -> ((JMenuItem) item).doClick());
                return;
            }
        }
        // Reached when no item of the menu has the action command.
        throw new AssertionError("no menu item " + id);
    }

    /** The names of the participants the frame shows, sorted, once they are the ones expected or after 60 seconds. */
    private static String waitForNames(String frame, String expected) throws Exception {
        String names = null;
        // Up to 600 polls of 100 ms, 60 seconds; the last names read are returned either way.
        for (int i = 0; i < 600 && !(names = names(frame)).equals(expected); i++) Thread.sleep(100);
        return names;
    }

    private static String names(String frame) throws Exception {
        java.util.List<String> names = new java.util.ArrayList<String>();
        // The frame's window is found through its status label.
        SkinWindow window = window(frame + ".status");
        // The video frame shows names in four slot labels, empty ones skipped; the audio frame
        // lists entries in a showing JList, whose public displayName field is read by reflection.
        if (frame.equals("PN_VIDEO")) {
            for (int slot = 0; slot < 4; slot++) {
                String name = ((InstanceLabel) window.findComponent("PN_VIDEO.remote.label." + slot)).getText();
                if (name != null && name.length() > 0) names.add(name);
            }
        } else {
            javax.swing.ListModel model = ((JList) Peer.showing(window, JList.class)).getModel();
            for (int i = 0; i < model.getSize(); i++)
                names.add(String.valueOf(model.getElementAt(i).getClass().getField("displayName").get(model.getElementAt(i))));
        }
        // Sorted, so the result does not depend on slot or list order.
        java.util.Collections.sort(names);
        return names.toString();
    }

    /**
     * Follows a chain of the plug-in's own methods from its VideoManager, e.g. "getCallManager";
     * "name:int" passes an int.
     */
    private static Object plugin(String... chain) throws Exception {
        // A Class target makes call invoke the static getInstance.
        Object target = call(aliceVideo.getClass().getClassLoader().loadClass("qnext.peernode.video.VideoManager"), "getInstance");
        for (String step : chain) {
            // A step with a colon is split into the method name and one int argument; a step
            // without one calls the method with no arguments.
            String[] parts = step.split(":");
            target = parts.length == 1 ? call(target, parts[0]) : call(target, parts[0], Integer.parseInt(parts[1]));
        }
        return target;
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        // Searches declared methods up the superclass chain and takes the first with the name and
        // argument count, private ones included; a Class target means a static method of that
        // class.
        for (Class c = target instanceof Class ? (Class) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    // Static methods are invoked with a null receiver.
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static String expect(String key) throws Exception {
        // Waits up to 120 seconds for bob's next line; a missing line or one with another key
        // fails the test.
        String line = fromBob.poll(120, TimeUnit.SECONDS);
        assertNotNull("bob did not answer " + key, line);
        assertTrue(line, line.startsWith(key + " ") || line.equals(key));
        // Returns what follows the key and its space; for a bare key Math.min makes that "".
        return line.substring(Math.min(line.length(), key.length() + 1));
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port, which is read and the socket closed before the
        // number is used.
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    /** The shown skin window that holds the component id. */
    private static SkinWindow window(String id) throws Exception {
        // Polls all skin windows up to 600 times 100 ms, 60 seconds, and returns null when none
        // holds the id.
        for (int i = 0; i < 600; i++) {
            for (SkinWindow w : SkinWindow.getWindows()) {
                if (w.findComponent(id) != null) return w;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Bob: a client in a process of its own, logged on at the central stand-in of the URL it is
     * given, driven by the lines it reads; it writes what it sees on lines that start with "> ".
     */
    public static class Peer {
        /**
         * Bob's core and its video menu, set once at start; friend is alice's uid, set by FRIEND
         * and used to find her node.
         */
        private static QNextServer core;
        private static PeerNodeMenu video;
        private static int friend;

        public static void main(String[] args) throws Exception {
            // The client's string table is filled with the base language before bob's core starts.
            java.lang.reflect.Field strings = qnext.client.Qnext.class.getDeclaredField("stringTable");
            strings.setAccessible(true);
            strings.set(null, new com.zalrelix.skin.SkinLanguage().loadLanguage("base"));
            // The central server URL passed by alice's JVM, so bob logs on at the same server.
            System.setProperty(QNextServer.CENTRAL_SERVER_SETTING, args[0]);
            TemporaryFolder home = new TemporaryFolder();
            home.create();
            // Bob's home is a temporary folder of his own, deleted when he quits.
            core = new PeerCores(home).start("bob", "video.jar");
            core.connectionMonitor.connect(freePort());
            video = core.findNodeMenuByName("Video Conference");
            say("UID " + core.getActiveUid());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // Commands split into at most three parts, so WAIT's third part may hold spaces; EDIT
            // takes everything after its keyword and space instead.
            for (String line = in.readLine(); line != null && !line.equals("QUIT"); line = in.readLine()) {
                String[] command = line.split(" ", 3);
                try {
                    if (command[0].equals("FRIEND")) {
                        friend = Integer.parseInt(command[1]);
                        PeerTreeModel tree = core.getAccounts().getActiveAccount().getPeerTree();
                        tree.addChild(tree.getRootNode(), new PeerNodeClient(tree, command[2], friend, 22));
                        say("FRIEND");
                    } else if (command[0].equals("ANSWER")) {
                        answer(command[1]);
                    } else if (command[0].equals("DECLINE")) {
                        activateCall(command[1]);
                        click(command[1] + ".end");
                        say("STATUS " + waitForStatus(command[1], "Ready"));
                    } else if (command[0].equals("EDIT")) {
                        edit(line.substring(5));
                    } else if (command[0].equals("END")) {
                        click(command[1] + ".end");
                        say("STATUS " + waitForStatus(command[1], "Ready"));
                    } else if (command[0].equals("WAIT")) {
                        say("STATUS " + waitForStatus(command[1], command[2]));
                    } else if (command[0].equals("NAMES")) {
                        say("NAMES " + waitForNames(command[1], "[alice, bob]"));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    say("ERROR " + t);
                }
            }
            // Exits explicitly so the JVM ends even while other threads of the client still run.
            home.delete();
            System.exit(0);
        }

        /**
         * Takes the call as the user does: activates its event on the caller's contact, which
         * shows the window, then presses its call button.
         */
        private static void answer(String frame) throws Exception {
            // The button is also pressed by its id below, on the event thread.
            AbstractButton call = activateCall(frame);
            click(frame + ".call");
            say("STATUS " + waitForStatus(frame, "Conference active (guest)"));
        }

        /** Activates the incoming call's event; returns the window's call button once it is ringing. */
        private static AbstractButton activateCall(String frame) throws Exception {
            // Alice's node in bob's contacts, found by her uid from FRIEND.
            ClientTreeNode caller = core.getAccounts().getActiveAccount().getPeerTree().findFirstNode(friend);
            NodeEvent event = null;
            // Polls up to 60 seconds for an event of the video plug-in on alice's node.
            for (int i = 0; i < 600 && (event = caller.childList.findEventByHandler(video.getClass())) == null; i++) Thread.sleep(100);
            // The event's name goes out before the activation, so alice reads EVENT before STATUS.
            say("EVENT " + video.getEventName(friend, event));
            // Activating the event as the contact list does shows the call window.
            core.notifyNodeEvent(caller, event);
            say("STATUS " + waitForStatus(frame, "Incoming call"));
            AbstractButton call = (AbstractButton) window(frame + ".call").findComponent(frame + ".call").getBaseComponent();
            // Waits up to 60 seconds for the call button to become enabled.
            for (int i = 0; i < 600 && !call.isEnabled(); i++) Thread.sleep(100);
            return call;
        }

        /**
         * Edits the comment of bob's own entry of the audio list as the user does: selects it,
         * picks "Edit comment" from the list's popup menu, types the text and presses Enter.
         */
        private static void edit(String text) throws Exception {
            JList list = null;
            // Polls until the showing list holds two entries, alice and bob.
            for (int i = 0; i < 600 && (list == null || list.getModel().getSize() != 2); i++) {
                list = (JList) showing(window("PN_AUDIO.list"), JList.class);
                Thread.sleep(100);
            }
            final JList entries = list;
            // The first entry is taken as bob's own; its public tooltip field holds the comment
            // shown before the edit.
            String before = String.valueOf(entries.getModel().getElementAt(0).getClass().getField("tooltip").get(entries.getModel().getElementAt(0)));
            SwingUtilities.invokeAndWait(() -> {
                entries.setSelectedIndex(0);
                // The press is marked as a popup trigger, the last constructor argument, so the
                // list opens its popup menu.
                entries.dispatchEvent(new MouseEvent(entries, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, true));
            });
            JMenuItem item = null;
            // Searches the popups of every window for a showing item with the set-status action
            // command.
            for (int i = 0; i < 600 && item == null; i++) {
                for (java.awt.Window w : java.awt.Window.getWindows())
                    for (JPopupMenu popup : components(w, JPopupMenu.class))
                        for (Component c : popup.getComponents())
                            if (c.isShowing() && "Conference.MenuItem.SetStatus".equals(((JMenuItem) c).getActionCommand())) item = (JMenuItem) c;
                Thread.sleep(100);
            }
            final JMenuItem setStatus = item;
            SwingUtilities.invokeAndWait(() -> setStatus.doClick());
            JTextField field = null;
            for (int i = 0; i < 600 && field == null; i++) {
                // The editor's field: the list also holds its renderer's read-only one from a layout until the next paint.
                for (JTextField f : components(entries, JTextField.class)) if (f.isEditable()) field = f;
                Thread.sleep(100);
            }
            // The text is set and postActionEvent fires the field's action, as Enter would.
            final JTextField editor = field;
            SwingUtilities.invokeAndWait(() -> {
                editor.setText(text);
                editor.postActionEvent();
            });
            Object after = null;
            // Polls the first entry's tooltip until it equals the typed text, or 60 seconds.
            for (int i = 0; i < 600 && !text.equals(after); i++) {
                Thread.sleep(100);
                Object row = entries.getModel().getElementAt(0);
                after = row.getClass().getField("tooltip").get(row);
            }
            say("COMMENT " + before + " -> " + after);
        }

        /** The first showing component of the class in the window. */
        static Component showing(SkinWindow window, Class type) {
            // Searches the whole top-level window that holds the skin window, depth first, and
            // returns null when no showing component of the class is found.
            for (Object c : components(javax.swing.SwingUtilities.getWindowAncestor(window), type))
                if (((Component) c).isShowing()) return (Component) c;
            return null;
        }

        private static <T> java.util.List<T> components(java.awt.Container parent, Class<T> type) {
            java.util.List<T> found = new java.util.ArrayList<T>();
            for (Component c : parent.getComponents()) {
                if (type.isInstance(c)) found.add(type.cast(c));
                // Containers are searched recursively, so nested components are found; a container
                // of the class is added before its children.
                if (c instanceof java.awt.Container) found.addAll(components((java.awt.Container) c, type));
            }
            return found;
        }

        static void click(String id) throws Exception {
            // The window and button are found by id, and the click runs on the event thread.
            InstanceQuery button = window(id).findComponent(id);
            SwingUtilities.invokeAndWait(() -> ((AbstractButton) button.getBaseComponent()).doClick());
        }

        /** The text of the window's status line once it is the one expected, or after 60 seconds. */
        static String waitForStatus(String frame, String expected) throws Exception {
            // The label is found through its own window and polled up to 60 seconds; its text is
            // returned either way.
            InstanceLabel status = (InstanceLabel) window(frame + ".status").findComponent(frame + ".status");
            for (int i = 0; i < 600 && !expected.equals(status.getText()); i++) Thread.sleep(100);
            return status.getText();
        }

        private static void say(String line) {
            System.out.println("> " + line);
        }
    }
}
