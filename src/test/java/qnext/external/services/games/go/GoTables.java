package qnext.external.services.games.go;

import static org.junit.Assert.assertNotNull;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinApplication;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;

import qnext.client.Qnext;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;
import qnext.client.zone.ZoneContext;

/**
 * Cores with the Go plug-ins of the build's go.jar: a host whose Go zone the players join, each
 * player with a main window that shows the joined zone's board. The tests play through the board
 * and the buttons, as a user does.
 */
public class GoTables extends ExternalResource {
    private PeerCores cores;
    private ZoneContext[] joined = new ZoneContext[0];
    private JFrame[] windows = new JFrame[0];

    public GoTables(PeerCores cores) {
        this.cores = cores;
    }

    protected void after() {
        for (ZoneContext zone : joined) zone.close();
        for (JFrame window : windows) window.dispose();
    }

    public QNextServer start(String name) throws Exception {
        return cores.start(name, "go.jar", "commondialogs.jar");
    }

    /** Hosts a Go zone with these settings and joins the players in that order, each once its board is up. */
    public Zone seat(QNextServer host, String settings, QNextServer... players) throws Exception {
        Account account = host.getAccounts().getActiveAccount();
        Zone zone = new Zone();
        zone.setName("Go");
        zone.setUid(account.getZoneList().allocateId());
        ServiceConnection service = new ServiceConnection(host, zone);
        service.setName("Go");
        service.setClientName("PLGOCLNT");
        service.setLocalId(1);
        service.setData(settings);
        service.setService(host.createPeerService("PLGOSRV"));
        zone.addService(service);
        account.getZoneList().addZone(zone);
        host.sessionRegistry.findSession(host.getConfigStore().getPort()).refreshPeers();
        zone.startServices();
        for (QNextServer player : players) {
            cores.befriend(host, player);
            PeerCores.nodeOf(host, player).details.addId(zone.getUid(), false);
        }
        for (QNextServer player : players) join(player, host, zone);
        return zone;
    }

    /** The player joins the host's zone later, once its board is up. */
    public void join(final QNextServer player, QNextServer host, Zone zone) throws Exception {
        if (PeerCores.nodeOf(host, player) == null) {
            cores.befriend(host, player);
            PeerCores.nodeOf(host, player).details.addId(zone.getUid(), false);
        }
        final Qnext window = (Qnext) sun.reflect.ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(Qnext.class, SkinApplication.class.getConstructor()).newInstance();
        final ZoneContext context = new ZoneContext(player, host.getActiveUid(), zone.getUid(), zone.getName(), null);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    window.initializeSkin(player.skin, null, "Default.Sample", false, false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                player.qnextClient = window;
                window.getContentPane().add(context.getZonePanel(), 0);
                context.getZonePanel().setBounds(0, 0, 780, 460);
                window.setSize(780, 460);
                window.setVisible(true);
            }
        });
        windows = java.util.Arrays.copyOf(windows, windows.length + 1);
        windows[windows.length - 1] = window;
        joined = java.util.Arrays.copyOf(joined, joined.length + 1);
        joined[joined.length - 1] = context;
        context.initialize(true, null);
        assertNotNull(waitFor(new Callable<Object>() {
            public Object call() throws Exception {
                return canvas(player) != null && canvas(player).getWidth() > 0 ? Boolean.TRUE : null;
            }
        }));
    }

    /** The component of the player's Go form with this tag. */
    public static Component component(QNextServer player, String tag) {
        InstanceQuery query = player.qnextClient.getSkinContentPane().findComponent("PLGOCLNT." + tag);
        return query == null ? null : query.getBaseComponent();
    }

    /** The board canvas: the only child of the form's paint panel. */
    static Component canvas(QNextServer player) {
        Container paint = (Container) component(player, "Panel.Paint");
        return paint == null || paint.getComponentCount() == 0 ? null : paint.getComponent(0);
    }

    /** The value of a point of the player's board: 0 empty, 2 the first player's stone, 1 the second's. */
    public static int stoneAt(QNextServer player, int x, int y) throws Exception {
        Component canvas = canvas(player);
        java.lang.reflect.Method stoneAt = canvas.getClass().getMethod("stoneAt", int.class, int.class);
        stoneAt.setAccessible(true);
        return ((Integer) stoneAt.invoke(canvas, x, y)).intValue();
    }

    /** Clicks a point of the player's 9x9 board: its lines lie 24 px in and 41 px apart. */
    public static void play(QNextServer player, int x, int y) throws Exception {
        final Component canvas = canvas(player);
        final int px = 24 + 41 * x, py = 24 + 41 * y;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, px, py, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    /** Waits until the point shows this value on the player's board. */
    public static boolean waitForStone(final QNextServer player, final int x, final int y, final int stone) throws Exception {
        return waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return stoneAt(player, x, y) == stone;
            }
        });
    }

    /** Presses a button of the player's form once it is enabled. */
    public static void press(QNextServer player, String tag) throws Exception {
        final AbstractButton button = (AbstractButton) component(player, tag);
        assertNotNull(tag, waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return button.isEnabled();
            }
        }));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Clicks the button with this text in a shown dialog, once one shows. */
    public static void pressInDialog(final String text) throws Exception {
        final AbstractButton button = waitFor(new Callable<AbstractButton>() {
            public AbstractButton call() {
                for (java.awt.Window window : java.awt.Window.getWindows())
                    if (window.isShowing() && window instanceof java.awt.Dialog) {
                        AbstractButton found = find(window, text);
                        if (found != null) return found;
                    }
                return null;
            }
        });
        assertNotNull(text, button);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    private static AbstractButton find(Container container, String text) {
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton found = find((Container) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String text(final QNextServer player, final String tag) throws Exception {
        return PeerCores.edt(new Callable<String>() {
            public String call() {
                return ((InstanceLabel) component(player, tag)).getText();
            }
        });
    }

    /** Waits until the label with this tag reads the text; returns what it reads then. */
    public static String waitForText(final QNextServer player, final String tag, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return expected.equals(text(player, tag));
            }
        });
        return text(player, tag);
    }

    /**
     * Polls until the answer is neither null nor false, up to 60 s; returns the last answer. The
     * condition is asked on the event thread, and one that throws (a form being built) is asked again.
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        T value = null;
        for (int i = 0; i < 600; i++) {
            try {
                value = PeerCores.edt(condition);
            } catch (RuntimeException e) {
                value = null;
            }
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(100);
        }
        return value;
    }
}
