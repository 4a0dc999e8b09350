package qnext.client.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinControlPanel;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.PublicKey;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.client.Launcher;
import qnext.client.Qnext;
import qnext.client.server.QNextServer;
import stubs.central.CentralServer;

/**
 * The version check of the start against the central stand-in: a service jar of a higher
 * Jar-Version in the stand-in's update folder is listed on the updates page, Update downloads it
 * from the update base, and a download that came damaged (cut short) is refused and the install
 * keeps its jar.
 */
public class VersionUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aNewerServiceJarIsListedAndADamagedDownloadIsRefused() throws Exception {
        // The updates page is a real Swing window, so the test is skipped when no display is
        // available.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File build = new File(VersionUpdateTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        File data = folder.newFolder("central");
        File offered = new File(data, "www/update/services/chat.jar");
        offered.getParentFile().mkdirs();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        manifest.getMainAttributes().putValue("Jar-Version", "1.0.0.1");
        // try-with-resources closes the jar, so it is complete on disk before the server can list
        // it.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(offered), manifest)) {
            jar.putNextEntry(new JarEntry("qnext/external/services/chat/news.txt"));
            jar.write(new byte[4096]);
        }
        File home = folder.newFolder("qnext");
        File installed = new File(home, "services/chat.jar");
        installed.getParentFile().mkdirs();
        Files.copy(new File(build, "install/services/chat.jar").toPath(), installed.toPath());

        CentralServer central = new CentralServer(0, data);
        central.start();
        // Set before the core is built; finally clears it so later tests start without it.
        System.setProperty(QNextServer.CENTRAL_SERVER_SETTING, "http://localhost:" + central.getPort() + "/usermanager/usermanager");
        try {
            java.lang.reflect.Field strings = Qnext.class.getDeclaredField("stringTable");
            strings.setAccessible(true);
            // Fills Qnext's static string table only while it is null, so a table loaded earlier
            // is kept.
            if (strings.get(null) == null) strings.set(null, new com.zalrelix.skin.SkinLanguage().loadLanguage("base"));
            QNextServer core = new QNextServer(null, new PublicKey[0], home.getPath() + "/", new File(build, "classes").getPath());
            java.lang.reflect.Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            // allocateInstance gives a Qnext without running any constructor, so its fields start
            // at defaults; publicKeys is then set to an empty array through reflection.
            Qnext client = (Qnext) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(Qnext.class);
            java.lang.reflect.Field keys = Qnext.class.getDeclaredField("publicKeys");
            keys.setAccessible(true);
            keys.set(client, new PublicKey[0]);
            // Both client fields of the core refer to the same instance.
            core.qnextClient = core.client = client;
            core.skin = core.stringTable = new Skin(core.nodeListener, new File(build, "install/skins/brockton.jar").getPath(), false, false);
            // The control panel is built and initialized on the event thread; a checked exception
            // is rethrown unchecked so invokeAndWait passes it on to the test.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    core.skinControlPanel = new SkinControlPanel(core.skin, null, "CONTROL.PANEL", false, null);
                    core.skinControlPanel.initialize();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            SkinControlPanel panel = core.skinControlPanel;
            panel.setAccessibleState(1);
            // One-element array so the start thread's lambda can hand back the check's result; it
            // starts true, so a check that never returns fails the last assertion.
            boolean[] goOn = { true };
            // The check runs on its own thread so the test can drive the updates page while the
            // check is still running.
            Thread start = new Thread(() -> goOn[0] = new Launcher().checkVersionUpdates(core));
            start.start();

            // Waits until the proceed button shows before reading the page's entries.
            InstanceQuery proceed = showing(panel, "VERSION.proceed");
            VersionUpdateBridge updates = (VersionUpdateBridge) panel.findControlPaneBridge("VERSION");
            assertEquals(1, updates.entries.size());
            UpdateEntry entry = (UpdateEntry) updates.entries.get(0);
            assertEquals("services/chat.jar", entry.getUpdate().getName());
            assertEquals("1.0.0.1", entry.getUpdate().getSource().toString());

            // the download comes cut short
            try (RandomAccessFile cut = new RandomAccessFile(offered, "rw")) {
                // Halving the offered file after it was listed makes the download arrive damaged
                // while the listing still names it.
                cut.setLength(offered.length() / 2);
            }
            long before = installed.length();
            // invokeLater returns at once, so the test thread is free to poll for the error note
            // while the click is handled.
            SwingUtilities.invokeLater(() -> ((AbstractButton) proceed.getBaseComponent()).doClick());
            showing(panel, "VERSION_ERROR.note");
            assertEquals(UpdateEntry.STATE_BAD_SIGNATURE, entry.getState());
            // The installed jar keeps its length, and no update.tmp is left in the working
            // directory.
            assertEquals(before, installed.length());
            assertFalse(new File("update.tmp").exists());

            // Hiding the panel lets the check return; join waits at most 10 seconds for it.
            SwingUtilities.invokeAndWait(() -> panel.setVisible(false));
            start.join(10000);
            assertFalse("the start goes no further after the updates page", goOn[0]);
        } finally {
            System.clearProperty(QNextServer.CENTRAL_SERVER_SETTING);
            central.stop();
        }
    }

    /** The component of the options window once it shows. */
    private static InstanceQuery showing(SkinControlPanel panel, String id) throws Exception {
        // One-element holder so the event-thread lambda can pass its lookup back.
        InstanceQuery[] found = new InstanceQuery[1];
        // Up to 600 polls 100 ms apart, about 60 seconds; each lookup runs on the event thread,
        // and a component counts only once isShowing is true.
        for (int i = 0; i < 600; i++) {
            SwingUtilities.invokeAndWait(() -> found[0] = panel.getSkinContentPane().findComponent(id));
            if (found[0] != null && found[0].getBaseComponent().isShowing()) return found[0];
            Thread.sleep(100);
        }
        // Fails with the id when the component never shows; the return below is not reached after
        // a failure.
        assertTrue(id + " did not come up", false);
        return null;
    }
}
