/*
 * Starts a central server on a temporary folder and a core with a skin from the build's install
 * folder. The core's live HTTP wrapper then opens the welcome page, and the test waits for the
 * browser to show its title. Loading a command URL in the same browser must then show the new-zone
 * wizard while the browser stays on the welcome page with its parameters. The test is skipped
 * without a display, and the central server is stopped whatever happens.
 */
package qnext.client.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melralix.IBrowserCanvas;
import com.zalrelix.skin.Skin;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.security.PublicKey;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import stubs.central.CentralServer;

/**
 * The web tab as the start opens it: the welcome page of the central stand-in in the browser that
 * BaseAPI hands out (the plain canvas, the native engine can't load here), and a command link of it
 * done by the tab's HTTPCommandParser instead of loaded.
 */
public class LiveHTTPWrapperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void welcomePageShowsAndItsCommandLinkOpensTheZoneWizard() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The build folder is the parent of the place the test classes were loaded from; the
        // classes folder and the skin jar are found under it.
        File build = new File(LiveHTTPWrapperTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        // Created with port 0; the port actually used is read back with getPort.
        CentralServer central = new CentralServer(0, folder.newFolder("central"));
        central.start();
        try {
            QNextServer core = new QNextServer(null, new PublicKey[0], folder.newFolder("qnext").getPath() + "/", new File(build, "classes").getPath());
            // The same Skin serves as both skin and string table.
            core.skin = core.stringTable = new Skin(core.nodeListener, new File(build, "install/skins/brockton.jar").getPath(), false, false);
            LiveHTTPWrapper wrapper = core.getLiveHttpWrapper();
            String welcome = "http://localhost:" + central.getPort() + "/urlwl.html";
            wrapper.setParams("?uid=1000");
            wrapper.setURL(core, welcome, "", "Welcome", false);
            wrapper.display();
            // The browser is the zone panel's first component.
            IBrowserCanvas browser = (IBrowserCanvas) wrapper.getZonePanel().getComponent(0);
            // Polls up to about a minute for the page title.
            for (int i = 0; i < 600 && !browser.getTitle().equals("Welcome"); i++) Thread.sleep(100);
            assertEquals("Welcome", browser.getTitle());

            browser.loadURL("http://qncmd/startcreatezone?type=gtc.jar");
            Dialog wizard = null;
            for (int i = 0; i < 600 && wizard == null; i++) {
                // Looks for a showing dialog titled with the skin's wizard.newzone.title entry,
                // every 100 ms for up to about a minute.
                for (Window w : Window.getWindows())
                    if (w instanceof Dialog && w.isShowing() && core.skin.findStringTableEntry("wizard.newzone.title").equals(((Dialog) w).getTitle()))
                        wizard = (Dialog) w;
                Thread.sleep(100);
            }
            assertTrue(wizard != null);
            // The command link did not replace the page: the URL is still the welcome address with
            // the parameters set before it was opened.
            assertEquals(welcome + "?uid=1000", browser.getURL());
            wizard.dispose();
        } finally {
            central.stop();
        }
    }
}
