/*
 * Copies the assembled install folder into a temporary folder, runs the program there once so it
 * sets itself up, then runs it again with Driver as the main class, which clicks through account
 * creation and the remote PC dialog in that child process. The test and the driver talk only
 * through files in the copied folder, in a fixed order: the driver writes shared.uid once both
 * accounts exist, the test logs both viewers on and writes viewer.connected, the driver writes
 * viewers.listed once two rows show, the test disconnects one viewer, and the driver writes its
 * verdict to result.txt. Driver.write moves each file in whole so neither side reads it half
 * written.
 */
package qnext.external.services.qnextmypc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTab;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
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
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.Qnext;
import qnext.client.implement.HTTPApplication;
import qnext.client.server.QNextServer;
import qnext.client.zone.PeerCores;

/**
 * The program, started from a copy of the install folder the build assembles: its Tools menu
 * opens the remote PC dialog; there the owner allows remote access and adds an account that may
 * control the PC and one that sees only the main window, chosen from the list of applications;
 * viewers log on with them from a browser, see what they may and show in the connections tab;
 * one leaves, and the tab disconnects the other.
 */
public class MyPCProgramTest {
    /**
     * The folder is the outer rule, so it exists before the cores start and is removed only after
     * they stop.
     */
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    @Test
    public void theOwnerSharesThisPCWithAnAccountAndSeesItsViewer() throws Exception {
        // The program and the viewers need real windows, so the test is skipped on a headless
        // machine.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The test classes folder; its parent holds the install folder the build assembles.
        File classes = new File(MyPCProgramTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path install = new File(classes.getParentFile(), "install").toPath();
        Path dir = folder.newFolder("qnext").toPath();
        // Files.walk lists each directory before its contents, so copying in walk order creates
        // every directory before the files inside it.
        try (Stream<Path> files = Files.walk(install)) {
            for (Path p : (Iterable<Path>) files::iterator)
                if (!p.equals(install)) Files.copy(p, dir.resolve(install.relativize(p).toString()));
        }
        // Points the copied program at the same central server the test run was given.
        Driver.write(dir.resolve("qnext.properties"), "server=" + System.getProperty(QNextServer.CENTRAL_SERVER_SETTING) + "\n");
        // the first run detects the media formats and restarts through ./qnext: here it leaves a mark
        Driver.write(dir.resolve("qnext"), "#!/bin/sh\ntouch restarted\n");
        // Without the execute bit the program could not run the script, and the restarted mark
        // would never appear.
        dir.resolve("qnext").toFile().setExecutable(true);
        // The first run has to end by itself within two minutes, or the test fails here.
        assertTrue(start(dir, "qnext.jar:lib/jmf.jar", Qnext.class.getName()).waitFor(120, TimeUnit.SECONDS));
        // Waits up to 600 × 100 ms, that is 60 seconds, for the script's mark; if it never comes,
        // the test goes on regardless.
        for (int i = 0; i < 600 && !Files.exists(dir.resolve("restarted")); i++) Thread.sleep(100);
        // Binding port 0 makes the system pick a free port; it is written into config.xml and the
        // socket is closed at once so the program can bind that port itself.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        // Only the first "<port>0</port>" in the file is replaced with the chosen port.
        Driver.write(dir.resolve("config.xml"), Driver.read(dir.resolve("config.xml")).replaceFirst("<port>0</port>", "<port>" + port + "</port>"));
        socket.close();

        // The test classes go on the class path so the child JVM can load Driver, which then
        // starts the program itself.
        Process driver = start(dir, "qnext.jar:lib/jmf.jar:" + classes, Driver.class.getName());
        try {
            // The driver writes the owner's uid only after both accounts are listed; await gives
            // up early with the driver's reason if result.txt appears first.
            int uid = Integer.parseInt(Driver.await(dir.resolve("shared.uid")));
            // remote viewers log on with the accounts the owner made, and connect
            RemoteViewer viewer = RemoteViewer.logOn(uid, "guestviewer", "secret12");
            // Blocks until the applet's desktop picture shows, and fails if the browser was sent
            // elsewhere first.
            viewer.desktop();
            // This account has the whole desktop, so its task bar shows no application buttons.
            assertEquals(Arrays.asList(), viewer.sharedApplications());
            RemoteViewer windowViewer = RemoteViewer.logOn(uid, "windowviewer", "secret34");
            // Polls for up to 300 × 100 ms, 30 seconds, because the task bar fills only after the
            // viewer connects.
            for (int i = 0; i < 300 && windowViewer.sharedApplications().isEmpty(); i++) Thread.sleep(100);
            assertEquals(Arrays.asList("Qnext"), windowViewer.sharedApplications());
            // Tells the driver both viewers are in, so it can open the connections tab.
            Driver.write(dir.resolve("viewer.connected"), "");
            // listed by the owner, one viewer leaves, and the owner disconnects the other
            Driver.await(dir.resolve("viewers.listed"));
            // Only after the driver has listed both viewers; the driver then waits for the list to
            // shrink to one.
            windowViewer.disconnect();
            assertTrue(windowViewer.redirectedWith(10001));
            // The driver writes "MYPC" only if every step went through; otherwise result.txt holds
            // its reason or the exception it hit.
            assertEquals("MYPC", Driver.await(dir.resolve("result.txt")));
            // This viewer was still connected, so it can only have been sent away by the owner's
            // disconnect-all.
            assertTrue(viewer.redirectedWith(30003));
            // After writing result.txt the driver calls System.exit, so its process should end
            // soon.
            assertTrue(driver.waitFor(60, TimeUnit.SECONDS));
        } finally {
            // Runs even when an assertion fails, so no program window outlives the test.
            driver.destroyForcibly();
        }
    }

    /**
     * Runs a new JVM from the same java.home in the copied folder, so relative paths such as
     * lib/jmf.jar, result.txt and shared.uid resolve there.
     */
    private static Process start(Path dir, String classPath, String main) throws Exception {
        // The class path is given as a colon-separated string, in the Unix form.
        List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath, main));
        // Both output streams go to one file named after the main class, for example
        // qnext.client.Qnext.out.
        return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve(main + ".out").toFile()).start();
    }

    /**
     * Runs the program as its owner would: the new account "guest", then the main window and the
     * remote PC dialog; writes "MYPC" to result.txt when every step went through.
     */
    public static class Driver {
        /**
         * Qnext.main takes this thread, so the scripted user runs on a second thread that watches
         * the windows the program opens.
         */
        public static void main(final String[] args) {
            Thread user = new Thread() {
                public void run() {
                    // Holds either "MYPC", a short reason from drive, or the toString of whatever
                    // it threw, so the test can report it.
                    String result;
                    try {
                        result = drive();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        result = t.toString();
                    }
                    try {
                        // A failed write is dropped; the test then fails at its own await with no
                        // result text.
                        write(new File("result.txt").toPath(), result);
                    } catch (Exception e) {
                    }
                    // Ends the JVM even while the program's windows are still open.
                    System.exit(0);
                }
            };
            // As a daemon thread it does not by itself keep the JVM alive.
            user.setDaemon(true);
            user.start();
            Qnext.main(new String[0]);
        }

        /**
         * Each step that fails to come up returns a short reason at once, so the first failing
         * step is what the test sees in result.txt.
         */
        private static String drive() throws Exception {
            com.zalrelix.skin.SkinControlPanel panel = null;
            // Waits up to 3000 × 20 ms, 60 seconds, for the account panel the program shows at
            // start.
            for (int i = 0; i < 3000 && panel == null; i++) {
                for (Window w : Window.getWindows())
                    if (w instanceof com.zalrelix.skin.SkinControlPanel && w.isShowing()) panel = (com.zalrelix.skin.SkinControlPanel) w;
                Thread.sleep(20);
            }
            SkinWindow pane = panel.getSkinContentPane();
            type(find(pane, "CREATE_ACCOUNT.username"), "guest");
            type(find(pane, "CREATE_ACCOUNT.password1"), "secret123");
            type(find(pane, "CREATE_ACCOUNT.password2"), "secret123");
            // The wizard pages are clicked in this order; find waits for each button to show and
            // be enabled before clicking it.
            for (String id : new String[] { "CREATE_ACCOUNT.next", "CREATE_ACCOUNT_2.next", "CREATE_ACCOUNT_3.next", "CREATE_ACCOUNT_4.next", "CREATE_ACCOUNT.create" })
                click(find(pane, id));
            Qnext main = null;
            // The main window counts as up once its user tree is showing, which the loop allows up
            // to 900 × 100 ms, 90 seconds, for.
            for (int i = 0; i < 900 && main == null; i++) {
                for (Frame f : Frame.getFrames())
                    if (f instanceof Qnext && f.isShowing() && ((Qnext) f).getUserTree() != null && ((Qnext) f).getUserTree().isShowing())
                        main = (Qnext) f;
                Thread.sleep(100);
            }
            if (main == null) return "no main window";
            // The core is read from a private field through reflection so the driver can ask the
            // remote PC service for its state.
            java.lang.reflect.Field field = Qnext.class.getDeclaredField("core");
            field.setAccessible(true);
            QNextServer core = (QNextServer) field.get(main);
            final HTTPApplication mypc = (HTTPApplication) core.getHttpApplications().lookup("PLQNEXTMYPCHTTPAPPL");

            // Tools, Extensions: the remote PC's item opens its dialog
            // the remote PC's plug-in puts its item in the menu once the program has loaded it
            final Qnext window = main;
            // The result is not checked here, because until returns false on timeout rather than
            // failing; the item is checked again just below.
            until(() -> findItem(window.getMainMenu(), "Menu.HTTP.Application.PLQNEXTMYPCHTTPAPPL") != null
                    && findItem(window.getMainMenu(), "Menu.HTTP.Application.PLQNEXTMYPCHTTPAPPL").isEnabled());
            final JMenuItem item = findItem(main.getMainMenu(), "Menu.HTTP.Application.PLQNEXTMYPCHTTPAPPL");
            if (item == null || !item.isEnabled()) return "no remote PC menu item";
            // the item does nothing until the plug-in has its settings
            if (!until(() -> String.valueOf(mypc.getConfigurationData()).contains("<AccountManager"))) return "remote PC not initialized";
            // doClick runs on the event thread, like a user's click.
            SwingUtilities.invokeAndWait(() -> item.doClick());
            SkinDialog dialog = null;
            // The dialog is found by its title, with up to 60 seconds allowed for it to open.
            for (int i = 0; i < 600 && dialog == null; i++) {
                for (Window w : Window.getWindows())
                    if (w instanceof SkinDialog && w.isShowing() && "Remote PC".equals(((SkinDialog) w).getTitle())) dialog = (SkinDialog) w;
                Thread.sleep(100);
            }
            if (dialog == null) return "no remote PC dialog";
            SkinWindow tabs = dialog.getSkinContentPane();

            // the settings: remote access on, viewers accepted without asking
            click(find(tabs, "PLHTTPMYPCCFGServer.Enable."));
            // Each setting is confirmed in the service itself before the next click, since the
            // clicks take effect asynchronously.
            if (!until(() -> mypc.isActive())) return "remote access not on";
            click(find(tabs, "PLHTTPMYPCCFGServer.AcceptNoAsk."));
            if (!until(() -> mypc.getConfigurationData().contains("<AcceptNoAsk>true</AcceptNoAsk>"))) return "accept without asking not kept";

            // the accounts: a new one for the whole desktop, with control
            final InstanceTab tab = (InstanceTab) find(tabs, "PLCOMMONCFGTabbedConfigurationDialog.Panel.Tab").getBaseComponent();
            // Tab 1 of the dialog is the accounts tab; tab 2, selected later, is the connections
            // tab.
            SwingUtilities.invokeAndWait(() -> tab.setSelectedIndex(1));
            click(find(tabs, "PLHTTPMYPCCFGEditUser.Add."));
            // The Add button opens a separate dialog; its steps are used for the new account.
            SkinWindow steps = awaitWizard();
            type(find(steps, "PLHTTPMYPCCFGAccount.TextEdit.UserName"), "guestviewer");
            type(find(steps, "PLHTTPMYPCCFGAccount.TextEdit.PassEnter"), "secret12");
            type(find(steps, "PLHTTPMYPCCFGAccount.TextEdit.PassConfirm"), "secret12");
            // Turns on control for this account; the check at 361 then expects the status cell to
            // read "View and control".
            click(find(steps, "PLHTTPMYPCCFGAccount.EnableControl"));
            click(find(steps, "WIZARD.finish"));
            final JTable accounts = (JTable) find(tabs, "PLHTTPMYPCCFGEditUser.TableAccounts.").getBaseComponent();
            // Column 0 holds the account name and column 2 its status.
            if (!until(() -> accounts.getRowCount() == 1 && accounts.getValueAt(0, 0).equals("guestviewer")
                    && accounts.getValueAt(0, 2).toString().equals("View and control"))) return "account not listed";
            // The stored XML must record the account with a ControlRights value of 2.
            if (!mypc.getConfigurationData().contains("<UID>guestviewer</UID><Rights><ControlRights>2</ControlRights>")) return "account not kept";
            // the status cell shows its value alone, however often the table paints it
            if (!until(() -> {
                // Preparing the renderer twice would show two items if the status combo box kept
                // adding values each time it paints.
                accounts.prepareRenderer(accounts.getCellRenderer(0, 2), 0, 2);
                return ((JComboBox) accounts.prepareRenderer(accounts.getCellRenderer(0, 2), 0, 2)).getItemCount() == 1;
            })) return "status cell keeps earlier values";

            // and one that sees the main window alone, chosen in the list of this PC's applications
            click(find(tabs, "PLHTTPMYPCCFGEditUser.Add."));
            steps = awaitWizard();
            type(find(steps, "PLHTTPMYPCCFGAccount.TextEdit.UserName"), "windowviewer");
            type(find(steps, "PLHTTPMYPCCFGAccount.TextEdit.PassEnter"), "secret34");
            type(find(steps, "PLHTTPMYPCCFGAccount.TextEdit.PassConfirm"), "secret34");
            click(find(steps, "PLHTTPMYPCCFGAccount.AppAccess"));
            click(find(steps, "WIZARD.next"));
            // The applications table fills over time, so the row is searched for again on each try
            // of until.
            final JTable apps = (JTable) find(steps, "PLHTTPMYPCCFGSharedApps.Table.Applications").getBaseComponent();
            if (!until(() -> {
                for (int row = 0; row < apps.getRowCount(); row++)
                    if ("Qnext".equals(apps.getValueAt(row, 1))) apps.setRowSelectionInterval(row, row);
                return apps.getSelectedRowCount() == 1;
            })) return "main window not listed";
            click(find(steps, "PLHTTPMYPCCFGSharedApps.ShareThis"));
            click(find(steps, "WIZARD.finish"));
            // Either row may be the new account, so column 1 of both rows is searched for the
            // shared application.
            if (!until(() -> accounts.getRowCount() == 2 && (accounts.getValueAt(0, 1) + "," + accounts.getValueAt(1, 1)).contains("Qnext")))
                return "window account not listed";

            // the viewers connect with them: the connections tab lists them and disconnects them
            write(new File("shared.uid").toPath(), Integer.toString(core.getActiveUid()));
            // Blocks until the test's viewers have connected, or fails if result.txt already
            // exists.
            await(new File("viewer.connected").toPath());
            SwingUtilities.invokeAndWait(() -> tab.setSelectedIndex(2));
            JTable viewers = null;
            // More than one component's id can start with this prefix; the one showing on the
            // connections tab, now selected, is taken.
            for (InstanceQuery q : findAll(tabs, "PLHTTPMYPCCFGEditUser.TableAccounts."))
                if (q.getBaseComponent().isShowing()) viewers = (JTable) q.getBaseComponent();
            final JTable connected = viewers;
            if (connected == null || !until(() -> connected.getRowCount() == 2))
                return "viewers not listed";
            // Tells the test both viewers are listed, so it disconnects one of them.
            write(new File("viewers.listed").toPath(), "");
            if (!until(() -> connected.getRowCount() == 1)) return "leaving viewer still listed";
            // With one viewer left, the disconnect-all button should empty the list.
            click(find(tabs, "PLHTTPMYPCCFGEditUser.DisconnectAll."));
            if (!until(() -> connected.getRowCount() == 0)) return "viewers not disconnected";
            return "MYPC";
        }

        /** The steps of the account wizard, once it shows. */
        private static SkinWindow awaitWizard() throws Exception {
            // Up to 600 × 100 ms, 60 seconds; the AssertionError is caught by Driver's thread and
            // written as the result.
            for (int i = 0; i < 600; i++) {
                for (Window w : Window.getWindows())
                    if (w instanceof SkinDialog && w.isShowing() && "Remote PC account".equals(((SkinDialog) w).getTitle()))
                        return ((SkinDialog) w).getSkinContentPane();
                Thread.sleep(100);
            }
            throw new AssertionError("no account wizard");
        }

        static void write(Path file, String text) throws Exception {
            // written aside and moved in whole, so the other process never reads it half written
            Path part = file.resolveSibling(file.getFileName() + ".part");
            Files.write(part, text.getBytes(StandardCharsets.UTF_8));
            // REPLACE_EXISTING lets the same call rewrite config.xml in place.
            Files.move(part, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        }

            /**
             * Reads the whole file as UTF-8, the encoding write uses.
             */
            static String read(Path file) throws Exception {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        }

        /** The text of the file once it is written, unless the driver ended first. */
            static String await(Path file) throws Exception {
            // The driver's result file sits beside the awaited file, so a driver that ended early
            // stops the wait instead of letting it run its full length.
            Path result = file.resolveSibling("result.txt");
            // Waits up to 1800 × 100 ms, three minutes.
            for (int i = 0; i < 1800 && !Files.exists(file) && !Files.exists(result); i++) Thread.sleep(100);
            // The message carries the driver's reason, such as "shared.uid not written: no main
            // window".
            if (!Files.exists(file)) throw new AssertionError(file + " not written" + (Files.exists(result) ? ": " + read(result) : ""));
            return read(file);
        }

        /**
         * Depth-first search of the menu tree for the first item with this action command.
         */
        private static JMenuItem findItem(MenuElement menu, String command) {
            for (MenuElement child : menu.getSubElements()) {
                // A JMenu is itself a JMenuItem, so submenus are never matched, only searched
                // below.
                if (child instanceof JMenuItem && !(child instanceof JMenu) && command.equals(((JMenuItem) child).getActionCommand()))
                    return (JMenuItem) child;
                JMenuItem found = findItem(child, command);
                if (found != null) return found;
            }
            return null;
        }

        /** Waits until the condition holds, asked on the event thread. */
        private static boolean until(Callable<Boolean> condition) throws Exception {
            // A one-element array, because the lambda cannot assign a local variable.
            boolean[] holds = new boolean[1];
            // Asks up to 600 times, 100 ms apart, so about 60 seconds plus the time the checks
            // take.
            for (int i = 0; i < 600 && !holds[0]; i++) {
                SwingUtilities.invokeAndWait(() -> {
                    try {
                        // The condition runs on the event thread so it sees the Swing components
                        // in a consistent state.
                        holds[0] = condition.call();
                    } catch (Exception e) {
                    }
                });
                // An exception leaves holds false, so a check that throws, for example on a table
                // row not there yet, simply counts as not holding yet.
                if (!holds[0]) Thread.sleep(100);
            }
            return holds[0];
        }

        /**
         * Collects every skin instance whose frame id starts with the given prefix, on the event
         * thread, in the order getInstances gives them.
         */
        private static List<InstanceQuery> findAll(SkinWindow window, String id) throws Exception {
            List<InstanceQuery> found = new ArrayList<InstanceQuery>();
            SwingUtilities.invokeAndWait(() -> {
                for (Object o : window.getInstances())
                    if (((InstanceQuery) o).getFrameComponent().getID().startsWith(id)) found.add((InstanceQuery) o);
            });
            return found;
        }

        /** The enabled component showing whose id starts so; waits until it comes up. */
        private static InstanceQuery find(SkinWindow window, String id) throws Exception {
            // Waits up to 300 × 100 ms, 30 seconds, for a match that is both showing and enabled,
            // and returns the first one.
            for (int i = 0; i < 300; i++) {
                for (InstanceQuery query : findAll(window, id)) {
                    Component c = query.getBaseComponent();
                    if (c.isShowing() && c.isEnabled()) return query;
                }
                Thread.sleep(100);
            }
            throw new AssertionError(id + " did not come up");
        }

        /**
         * Sets the whole text at once on the event thread; the component must be a text component,
         * or the cast fails.
         */
        private static void type(InstanceQuery field, String text) throws Exception {
            SwingUtilities.invokeAndWait(() -> ((JTextComponent) field.getBaseComponent()).setText(text));
        }

        /**
         * The component must be a button, or the cast fails.
         */
        private static void click(InstanceQuery button) throws Exception {
            SwingUtilities.invokeAndWait(() -> ((AbstractButton) button.getBaseComponent()).doClick());
        }
    }
}
