package qnext.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.splash.SplashDialog;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.central.CentralServer;

/**
 * The start of the program from a copy of the install folder the build assembles, with the
 * central server stand-in: the first run detects the media formats and asks for its restart,
 * the second shows the splash, registers a new account on the create-account pane, shows the main
 * window (the options window's status line cleared after the log on) and the panes its menus and
 * control panel open, the news page of the stand-in among them, and closes through File, Close.
 */
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void firstRunRegistersAnAccountAndTheStartShowsTheMainWindow() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File classes = new File(StartTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path install = new File(classes.getParentFile(), "install").toPath();
        Path dir = folder.newFolder("qnext").toPath();
        try (Stream<Path> files = Files.walk(install)) {
            for (Path p : (Iterable<Path>) files::iterator)
                if (!p.equals(install)) Files.copy(p, dir.resolve(install.relativize(p).toString()));
        }
        CentralServer central = new CentralServer(0, folder.newFolder("central"));
        central.start();
        Process driver = null;
        try {
            Files.write(dir.resolve("qnext.properties"),
                    ("server=http://localhost:" + central.getPort() + "/usermanager/usermanager\n").getBytes(StandardCharsets.UTF_8));
            // the restart after the detection runs ./qnext: here it only leaves a mark
            Files.write(dir.resolve("qnext"), "#!/bin/sh\ntouch restarted\n".getBytes(StandardCharsets.UTF_8));
            dir.resolve("qnext").toFile().setExecutable(true);

            Process first = start(dir, "qnext.jar:lib/jmf.jar", "qnext.client.Qnext");
            assertTrue(first.waitFor(120, TimeUnit.SECONDS));
            assertTrue(Files.exists(dir.resolve("config.xml")));
            assertTrue(Files.exists(dir.resolve("formats.xml")));
            for (int i = 0; i < 600 && !Files.exists(dir.resolve("restarted")); i++) Thread.sleep(100);
            assertTrue(Files.exists(dir.resolve("restarted")));

            driver = start(dir, "qnext.jar:lib/jmf.jar:" + classes, "qnext.client.StartTest$Driver");
            assertTrue(driver.waitFor(300, TimeUnit.SECONDS));
            assertEquals("MAIN", new String(Files.readAllBytes(dir.resolve("result.txt")), StandardCharsets.UTF_8));
            assertEquals(0, driver.exitValue());
        } finally {
            if (driver != null) driver.destroyForcibly();
            central.stop();
        }
    }

    private static Process start(Path dir, String classPath, String main) throws Exception {
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath, main)
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("run.out").toFile()).start();
    }

    /**
     * Runs the program in the install folder as a user would: the new account "tester" on the
     * create-account pane, through its five pages; then the main window with its menus and trees,
     * the panes, and File, Close. Writes what it saw to result.txt; only the close exits with 0.
     */
    public static class Driver {
        /** The control panel's panes that the menus and the control panel open. */
        private static final String[] PANES = { "ABOUT", "SETTINGS", "PROXY", "CONNECTION", "THROTTLE", "HARDWARE",
                "DICTIONARY_SELECT", "SKIN_PICKER", "SEARCH", "ADD_PEER", "NEWS", "FEEDBACK", "TELL_A_FRIEND" };

        public static void main(String[] args) throws Exception {
            Thread user = new Thread() {
                public void run() {
                    String result;
                    try {
                        result = drive();
                    } catch (Throwable t) {
                        result = t.toString();
                    }
                    try {
                        Files.write(new File("result.txt").toPath(), result.getBytes(StandardCharsets.UTF_8));
                    } catch (Exception e) {
                    }
                    if (result.equals("MAIN")) close();
                    System.exit(3);
                }
            };
            user.setDaemon(true);
            user.start();
            Qnext.main(args);
        }

        private static String drive() throws Exception {
            SkinControlPanel panel = null;
            boolean splash = false;
            for (int i = 0; i < 3000 && panel == null; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof SplashDialog && w.isShowing()) splash = true;
                    if (w instanceof SkinControlPanel && w.isShowing()) panel = (SkinControlPanel) w;
                }
                Thread.sleep(20);
            }
            if (!splash) return "no splash";
            SkinWindow pane = panel.getSkinContentPane();
            type(pane, "CREATE_ACCOUNT.username", "tester");
            type(pane, "CREATE_ACCOUNT.password1", "secret123");
            type(pane, "CREATE_ACCOUNT.password2", "secret123");
            String[] buttons = { "CREATE_ACCOUNT.next", "CREATE_ACCOUNT_2.next", "CREATE_ACCOUNT_3.next", "CREATE_ACCOUNT_4.next", "CREATE_ACCOUNT.create" };
            for (String id : buttons) {
                AbstractButton button = (AbstractButton) find(pane, id).getBaseComponent();
                SwingUtilities.invokeAndWait(() -> button.doClick());
            }
            Qnext main = null;
            for (int i = 0; i < 900 && main == null; i++) {
                for (Frame f : Frame.getFrames())
                    // the program's start makes the trees one after another, the layout tree last
                    if (f instanceof Qnext && f.isShowing() && ((Qnext) f).getUserTree() != null && ((Qnext) f).getUserTree().isShowing()
                            && ((Qnext) f).getLocalZoneTree() != null)
                        main = (Qnext) f;
                Thread.sleep(100);
            }
            if (main == null) return "no main window";
            String status = ((com.zalrelix.skin.InstanceLabel) panel.getSkinContentPane().findComponent("ControlPanel.Status")).getText();
            if (status.length() > 0) return "the options window still says " + status;
            final Qnext window = main;
            for (int i = 0; i < 600 && (window.getMainMenu().getMenuCount() != 4 || !window.getServiceTree().isShowing()); i++)
                Thread.sleep(100);
            if (window.getMainMenu().getMenuCount() != 4 || !window.getServiceTree().isShowing() || window.getLocalZoneTree().isShowing())
                return "menus or trees missing";
            SwingUtilities.invokeAndWait(() -> window.getMainMenu().handleAction(MainMenuBar.ITEM_LAYOUT, null));
            for (int i = 0; i < 600 && (!window.getLocalZoneTree().isShowing() || window.getUserTree().isShowing()); i++)
                Thread.sleep(100);
            if (!window.getLocalZoneTree().isShowing() || window.getUserTree().isShowing()) return "no layout tree";
            final SkinControlPanel panes = panel;
            for (String name : PANES) {
                boolean[] up = new boolean[1];
                SwingUtilities.invokeAndWait(() -> up[0] = panes.activateRequest(name) && panes.findControlPaneBridge(name) != null);
                if (!up[0]) return name + " did not come up";
            }
            JTextComponent[] text = new JTextComponent[1];
            SwingUtilities.invokeAndWait(() -> {
                panes.activateRequest("NEWS");
                text[0] = (JTextComponent) pane.findComponent("NEWS.text").getBaseComponent();
            });
            JTextComponent news = text[0];
            for (int i = 0; i < 300 && !text(news).contains("No news"); i++) Thread.sleep(100);
            if (!text(news).contains("No news")) return "no news page";
            return "MAIN";
        }

        /** File, Close, and OK in the dialog it asks with: the program exits. */
        private static void close() {
            try {
                SwingUtilities.invokeLater(() -> {
                    for (Frame f : Frame.getFrames())
                        if (f instanceof Qnext) ((Qnext) f).getMainMenu().handleAction(MainMenuBar.ITEM_CLOSE, null);
                });
                for (int i = 0; i < 600; i++) {
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            InstanceQuery ok = w instanceof SkinDialog && w.isShowing() ? ((SkinDialog) w).getSkinContentPane().findComponent("SHUTDOWN.ok") : null;
                            if (ok != null) SwingUtilities.invokeLater(() -> ((AbstractButton) ok.getBaseComponent()).doClick());
                        }
                    });
                    Thread.sleep(100);
                }
            } catch (Exception e) {
            }
        }

        /** The component of the pane shown now; waits until it comes up. */
        private static InstanceQuery find(SkinWindow pane, String id) throws Exception {
            InstanceQuery[] found = new InstanceQuery[1];
            for (int i = 0; i < 600; i++) {
                SwingUtilities.invokeAndWait(() -> found[0] = pane.findComponent(id));
                if (found[0] != null && found[0].getBaseComponent().isShowing()) return found[0];
                Thread.sleep(100);
            }
            throw new AssertionError(id + " did not come up");
        }

        /** The pane's text, read while the loader of its page cannot change it. */
        private static String text(JTextComponent pane) {
            String[] text = new String[1];
            pane.getDocument().render(() -> text[0] = pane.getText());
            return text[0];
        }

        private static void type(SkinWindow pane, String id, String text) throws Exception {
            JTextComponent field = (JTextComponent) find(pane, id).getBaseComponent();
            SwingUtilities.invokeAndWait(() -> field.setText(text));
        }
    }
}
