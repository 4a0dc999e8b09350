/*
 * Starts an owner's core with the remote PC service, replaces its settings with one account and
 * two switches chosen per test, and logs a RemoteViewer on to it through the portal. A small
 * undecorated red frame with an AWT button sits at a fixed screen position; the viewer's picture
 * should show it, and a click at the button's screen coordinates should press it only when the
 * account has control. The other tests cover the owner denying a viewer and the portal refusing a
 * wrong password and guessed sessions.
 */
package qnext.external.services.qnextmypc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;

import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.implement.HTTPApplication;
import qnext.client.server.QNextServer;
import qnext.client.zone.PeerCores;
import qnext.external.services.qnextmypc.messages.Account;
import qnext.external.services.qnextmypc.messages.AccountManager;
import qnext.external.services.qnextmypc.messages.AccountManagerConfig;
import qnext.external.services.qnextmypc.messages.ControlRights;
import qnext.external.services.qnextmypc.messages.SharedApplication;

/**
 * A core on this machine with the remote PC service of the build's jar, its settings as an owner
 * saved them; a remote browser logs on to it through the web and runs the viewer against the
 * screen of this machine, where a red window with a button stands.
 */
public class RemoteViewerTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    private Frame target;
    /**
     * Set on the AWT event thread by the button's listener and read by the test thread, hence
     * volatile.
     */
    private volatile boolean pressed;
    private RemoteViewer viewer;

    @Before
    public void showTarget() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(() -> {
            target = new Frame("target");
            target.setUndecorated(true);
            target.setLayout(null);
            target.setBackground(Color.red);
            Button button = new Button("press");
            // The frame sits at 20,20, so the button covers screen x 30 to 110 and y 60 to 90, and
            // the click at 50,75 lands on it.
            button.setBounds(10, 40, 80, 30);
            button.addActionListener(e -> pressed = true);
            target.add(button);
            target.setBounds(20, 20, 120, 90);
            target.setVisible(true);
        });
        // Puts the pointer somewhere known and away from the frame, so the view-only test can
        // check it never moved.
        new Robot().mouseMove(900, 700);
    }

    @After
    public void close() throws Exception {
        if (viewer != null) viewer.close();
        // Disposed on the event thread, where it was created.
        if (target != null) SwingUtilities.invokeAndWait(() -> target.dispose());
    }

    /** A core whose remote PC service starts with the owner's saved settings and one account. */
    private QNextServer share(boolean control, boolean acceptNoAsk) throws Exception {
        AccountManager accounts = new AccountManager();
        accounts.addAccount(new Account("viewer1", "secret1", "secret1", control ? ControlRights.DENIED : ControlRights.ALLOWED,
                "", Arrays.asList(SharedApplication.EMPTY_APP)));
        AccountManagerConfig config = new AccountManagerConfig();
        // setLaunch is turned on for each test before the core starts.
        config.setLaunch(true);
        config.setAcceptNoAsk(acceptNoAsk);
        // The owner's core gets the remote PC service from the build's jar.
        QNextServer core = cores.start("owner", "qnextmypc.jar");
        HTTPApplication mypc = (HTTPApplication) core.getHttpApplications().lookup("PLQNEXTMYPCHTTPAPPL");
        // The service is closed and started again with the XML built here, so it runs with exactly
        // these settings.
        mypc.close();
        mypc.initialize(config.toXml(accounts));
        assertTrue(mypc.isActive());
        return core;
    }

    private boolean seesRed() throws Exception {
        for (int i = 0; i < 600; i++) {
            java.awt.image.BufferedImage picture = viewer.picture();
            // Screen point 30,30 falls inside the frame but above the button, so when the picture
            // maps the screen one to one it shows plain red there; up to 60 seconds are allowed.
            if (picture != null && picture.getWidth() > 30 && picture.getHeight() > 30 && picture.getRGB(30, 30) == Color.red.getRGB()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void aViewerLogsOnFromTheWebSeesThisScreenAndUsesIt() throws Exception {
        QNextServer core = share(true, true);
        viewer = RemoteViewer.logOn(core.getActiveUid(), "viewer1", "secret1");
        // The page the portal sent the browser to must carry a session id.
        assertTrue(viewer.browser.page.contains("sessionID"));
        assertTrue(seesRed());
        viewer.click(50, 75);
        for (int i = 0; i < 600 && !pressed; i++) Thread.sleep(100);
        assertTrue(pressed);
        // The pointer ends at the clicked point, so the viewer's coordinates match the screen's.
        assertEquals(new Point(50, 75), MouseInfo.getPointerInfo().getLocation());
    }

    @Test
    public void aViewOnlyAccountSeesButCannotControl() throws Exception {
        QNextServer core = share(false, true);
        viewer = RemoteViewer.logOn(core.getActiveUid(), "viewer1", "secret1");
        assertTrue(seesRed());
        viewer.click(50, 75);
        // Nothing should happen, so a fixed wait stands in for polling before checking the button
        // and the pointer.
        Thread.sleep(1500);
        assertFalse(pressed);
        // The pointer is still where showTarget left it.
        assertEquals(new Point(900, 700), MouseInfo.getPointerInfo().getLocation());
    }

    @Test
    public void theOwnerAsksAndDeniesAViewer() throws Exception {
        // With accept-without-asking off, the owner's side shows a dialog with a Deny button.
        QNextServer core = share(true, false);
        viewer = RemoteViewer.logOn(core.getActiveUid(), "viewer1", "secret1");
        InstanceQuery deny = null;
        for (int i = 0; i < 600 && deny == null; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof SkinDialog && w.isShowing())
                    deny = ((SkinDialog) w).getSkinContentPane().findComponent("MyPCConnection.Deny");
            Thread.sleep(100);
        }
        assertTrue("the owner was not asked", deny != null);
        final AbstractButton button = (AbstractButton) deny.getBaseComponent();
        SwingUtilities.invokeAndWait(() -> button.doClick());
        // The viewer is expected to be sent to the error page with message id 1005.
        assertTrue(viewer.redirectedWith(1005));
    }

    @Test
    public void wrongPasswordsAndSessionsAreRefusedAndTheirHostLockedOut() throws Exception {
        QNextServer core = share(true, true);
        int uid = core.getActiveUid();
        assertTrue(RemoteViewer.portalLogOn(uid, "viewer1", "wrong12").toString().endsWith("/mypc.php?messageId=1008"));
        URL page = RemoteViewer.portalLogOn(uid, "viewer1", "secret1");
        // Splits a page address ending in ".123/" into everything up to the dot and the number
        // 123.
        Matcher session = Pattern.compile("(.*\\.)(\\d+)/$").matcher(page.toString());
        assertTrue(page.toString(), session.matches());
        for (int i = 1; i <= 5; i++) {
            // Tries the next five session numbers, 124 to 128 in that example; each must be
            // refused.
            URL reject = RemoteViewer.redirect(new URL(session.group(1) + (Long.parseLong(session.group(2)) + i) + "/"), null);
            assertTrue(reject.toString(), reject.toString().startsWith("http://www.main-portal.example/mypc.php?messageId=1015&"));
        }
        // After those guesses even the real session page is refused, with message id 1011.
        assertTrue(RemoteViewer.redirect(page, null).toString().contains("mypc.php?messageId=1011&"));
    }
}
