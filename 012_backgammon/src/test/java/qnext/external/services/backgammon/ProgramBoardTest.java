package qnext.external.services.backgammon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.AbstractButton;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.Qnext;
import qnext.client.server.QNextServer;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;

/**
 * The program, started from a copy of the install folder the build assembles, joins the
 * backgammon zone of Bob, a core on this machine: the board of its backgammon.jar opens in the
 * main window, seats the user against the computer, and starts a game.
 */
public class ProgramBoardTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    @Test
    public void theProgramOpensTheBoardOfAJoinedZone() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        QNextServer bob = cores.start("bob", "backgammon.jar");
        Zone zone = BoardZone.host(bob, "Backgammon", "00311");

        File classes = new File(ProgramBoardTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path install = new File(classes.getParentFile(), "install").toPath();
        Path dir = folder.newFolder("qnext").toPath();
        try (Stream<Path> files = Files.walk(install)) {
            for (Path p : (Iterable<Path>) files::iterator)
                if (!p.equals(install)) Files.copy(p, dir.resolve(install.relativize(p).toString()));
        }
        write(dir.resolve("qnext.properties"), "server=" + System.getProperty(QNextServer.CENTRAL_SERVER_SETTING) + "\n");
        // the first run detects the media formats and restarts through ./qnext: here it leaves a mark
        write(dir.resolve("qnext"), "#!/bin/sh\ntouch restarted\n");
        dir.resolve("qnext").toFile().setExecutable(true);
        assertTrue(start(dir, "qnext.jar:lib/jmf.jar", "qnext.client.Qnext").waitFor(120, TimeUnit.SECONDS));
        for (int i = 0; i < 50 && !Files.exists(dir.resolve("restarted")); i++) Thread.sleep(100);
        ServerSocket socket = new ServerSocket(0);
        write(dir.resolve("config.xml"), new String(Files.readAllBytes(dir.resolve("config.xml")), StandardCharsets.UTF_8)
                .replaceFirst("<port>0</port>", "<port>" + socket.getLocalPort() + "</port>"));
        socket.close();

        Process driver = start(dir, "qnext.jar:lib/jmf.jar:" + classes, Driver.class.getName(), Integer.toString(bob.getActiveUid()));
        try {
            // Bob makes the program's account his friend, and lets it into his zone
            int guestUid = Integer.parseInt(await(dir.resolve("guest.uid")));
            PeerTreeModel tree = bob.getAccounts().getActiveAccount().getPeerTree();
            PeerNodeClient guest = new PeerNodeClient(tree, "guest", guestUid, 22);
            tree.addChild(tree.getRootNode(), guest);
            guest.details.addId(zone.getUid(), false);
            write(dir.resolve("bob.ready"), "");
            assertTrue(driver.waitFor(180, TimeUnit.SECONDS));
            assertEquals("BOARD", new String(Files.readAllBytes(dir.resolve("result.txt")), StandardCharsets.UTF_8));
        } finally {
            driver.destroyForcibly();
        }
    }

    private static void write(Path file, String text) throws Exception {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private static String await(Path file) throws Exception {
        for (int i = 0; i < 1200 && !Files.exists(file); i++) Thread.sleep(100);
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private static Process start(Path dir, String classPath, String main, String... args) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath, main));
        command.addAll(java.util.Arrays.asList(args));
        return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve(main + ".out").toFile()).start();
    }

    /**
     * Runs the program as a user would; writes what it saw to result.txt, "BOARD" when every step
     * went through. It runs without the test's libraries, so it uses nothing of the test class.
     */
    public static class Driver {
        private static void write(Path file, String text) throws Exception {
            Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        }

        private static void await(Path file) throws Exception {
            for (int i = 0; i < 1200 && !Files.exists(file); i++) Thread.sleep(100);
        }

        public static void main(final String[] args) {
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
            Qnext.main(new String[0]);
        }

        private static String drive(int bobUid) throws Exception {
            SkinControlPanel panel = null;
            for (int i = 0; i < 3000 && panel == null; i++) {
                for (Window w : Window.getWindows())
                    if (w instanceof SkinControlPanel && w.isShowing()) panel = (SkinControlPanel) w;
                Thread.sleep(20);
            }
            SkinWindow pane = panel.getSkinContentPane();
            type(find(pane, "CREATE_ACCOUNT.username"), "guest");
            type(find(pane, "CREATE_ACCOUNT.password1"), "secret123");
            type(find(pane, "CREATE_ACCOUNT.password2"), "secret123");
            for (String id : new String[] {"CREATE_ACCOUNT.next", "CREATE_ACCOUNT_2.next", "CREATE_ACCOUNT_3.next", "CREATE_ACCOUNT_4.next", "CREATE_ACCOUNT.create"})
                press(find(pane, id));
            Qnext main = null;
            for (int i = 0; i < 900 && main == null; i++) {
                for (Frame f : Frame.getFrames())
                    if (f instanceof Qnext && f.isShowing() && ((Qnext) f).getUserTree() != null && ((Qnext) f).getUserTree().isShowing())
                        main = (Qnext) f;
                Thread.sleep(100);
            }
            if (main == null) return "no main window";
            java.lang.reflect.Field field = Qnext.class.getDeclaredField("core");
            field.setAccessible(true);
            QNextServer core = (QNextServer) field.get(main);

            // Bob as a friend, and his zone
            write(new File("guest.uid").toPath(), Integer.toString(core.getActiveUid()));
            await(new File("bob.ready").toPath());
            PeerTreeModel tree = core.getAccounts().getActiveAccount().getPeerTree();
            PeerNodeClient bob = new PeerNodeClient(tree, "bob", bobUid, 22);
            tree.addChild(tree.getRootNode(), bob);
            core.startNodeRefresh(bob);
            for (int i = 0; i < 300 && bob.presence.getMainPipe() == null; i++) Thread.sleep(100);
            if (bob.presence.getMainPipe() == null) return "Bob not reached";
            core.getLiveFrame().openUrl("qn://" + bobUid + "/Backgammon");

            // the board in the main window: the user plays white against the computer
            SkinWindow window = main.getSkinContentPane();
            final InstanceLabel status = (InstanceLabel) find(window, "PLBACKGAMMONCLNT.gameStatus.").getBaseComponent();
            final InstanceLabel black = (InstanceLabel) find(window, "PLBACKGAMMONCLNT.playerBlack.").getBaseComponent();
            if (!until(() -> "Computer".equals(black.getText()))) return "no computer opponent: " + black.getText();
            if (!until(() -> "Click New Game to play".equals(status.getText()))) return "no invitation: " + status.getText();
            click(find(window, "PLBACKGAMMONCLNT.NewGameIcon.").getBaseComponent());
            SkinDialog proposal = null;
            for (int i = 0; i < 100 && proposal == null; i++) {
                for (Window w : Window.getWindows())
                    if (w instanceof SkinDialog && w.isShowing() && ((SkinDialog) w).getSkinContentPane().findComponent("BACKGAMMON_PROPERTY.Button.Ok") != null)
                        proposal = (SkinDialog) w;
                Thread.sleep(100);
            }
            if (proposal == null) return "no new game dialog";
            click(proposal.getSkinContentPane().findComponent("BACKGAMMON_PROPERTY.Button.Ok").getBaseComponent());
            if (!until(() -> "Click Roll to roll the dice".equals(status.getText()))) return "no game: " + status.getText();
            // the checkers stand on the board: the overlay of the board panel places them
            final Container board = (Container) ((Container) find(window, "PLBACKGAMMONCLNT.Main.").getBaseComponent()).getComponent(0);
            if (!until(() -> board.getComponentCount() == 71 && board.getComponent(8).getWidth() > 20 && board.getComponent(8).getX() > 0)) return "no checkers shown";
            return "BOARD";
        }

        /** Waits until the condition holds, asked on the event thread. */
        private static boolean until(Callable<Boolean> condition) throws Exception {
            boolean[] holds = new boolean[1];
            for (int i = 0; i < 150 && !holds[0]; i++) {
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

        /** The component whose id starts so; waits until it comes up. */
        private static InstanceQuery find(SkinWindow window, String id) throws Exception {
            InstanceQuery[] found = new InstanceQuery[1];
            for (int i = 0; i < 300 && found[0] == null; i++) {
                SwingUtilities.invokeAndWait(() -> {
                    for (Object o : window.getInstances()) {
                        InstanceQuery query = (InstanceQuery) o;
                        if (query.getFrameComponent().getID().startsWith(id) && query.getBaseComponent().isShowing()) found[0] = query;
                    }
                });
                if (found[0] == null) Thread.sleep(100);
            }
            if (found[0] == null) throw new AssertionError(id + " did not come up");
            return found[0];
        }

        private static void type(InstanceQuery field, String text) throws Exception {
            SwingUtilities.invokeAndWait(() -> ((JTextComponent) field.getBaseComponent()).setText(text));
        }

        private static void press(InstanceQuery button) throws Exception {
            SwingUtilities.invokeAndWait(() -> ((AbstractButton) button.getBaseComponent()).doClick());
        }

        private static void click(Component c) throws Exception {
            SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
        }
    }
}
