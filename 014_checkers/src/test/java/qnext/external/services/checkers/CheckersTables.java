package qnext.external.services.checkers;

import static org.junit.Assert.assertNotNull;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinApplication;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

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
 * Cores with the checkers plug-ins of the build's checkers.jar: a host whose checkers zone the
 * players join, each player with a main window and the joined zone shown in a window of its own.
 * The plug-in classes come from the jar's own loader, so the tests drive them as a user does,
 * through the skin components of the main window.
 */
public class CheckersTables extends ExternalResource {
    private PeerCores cores;
    private ZoneContext[] joined = new ZoneContext[0];
    private static JFrame[] windows = new JFrame[0];

    /** Runs inside the rule of the cores, so that its zones and windows close before them. */
    public CheckersTables(PeerCores cores) {
        this.cores = cores;
    }

    protected void after() {
        for (ZoneContext zone : joined) zone.close();
        for (JFrame window : windows) window.dispose();
        windows = new JFrame[0];
    }

    public QNextServer start(String name) throws Exception {
        return cores.start(name, "checkers.jar");
    }

    /**
     * Gives the core a main window, as the program's start does, here only the skinned frame that
     * the services build their panels on.
     */
    public static void mainWindow(final QNextServer core) throws Exception {
        final Qnext window = (Qnext) sun.reflect.ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(Qnext.class, SkinApplication.class.getConstructor()).newInstance();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    window.initializeSkin(core.skin, null, "Default.Sample", false, false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        core.qnextClient = window;
        windows = append(windows, window);
    }

    /** A zone of the host with the checkers service and these settings, shared with the players. */
    public Zone hostZone(QNextServer host, String settings, QNextServer... players) throws Exception {
        Account account = host.getAccounts().getActiveAccount();
        Zone zone = new Zone();
        zone.setName3("Checkers");
        zone.setUid(account.getZoneList().allocateId());
        ServiceConnection service = new ServiceConnection(host, zone);
        service.setName2("Qnext Checkers");
        service.setClientName("PLCHECKCLNT");
        service.setLocalId(1);
        service.setData(settings);
        service.setService(host.createPeerService("PLCHECKSRV"));
        zone.addService(service);
        account.getZoneList().addZone(zone);
        host.sessionRegistry.findSession(host.getConfigStore().getPort()).refreshPeers();
        zone.startServices();
        for (QNextServer player : players) {
            cores.befriend(host, player);
            PeerCores.nodeOf(host, player).details.addId(zone.getUid(), false);
        }
        return zone;
    }

    /**
     * The player joins the host's zone, shown in its main window as the program shows a zone;
     * returns once its board is up.
     */
    public void join(final QNextServer player, QNextServer host, Zone zone) throws Exception {
        mainWindow(player);
        final ZoneContext context = new ZoneContext(player, host.getActiveUid(), zone.getUid(), zone.getName3(), null);
        joined = append(joined, context);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame frame = player.qnextClient;
                frame.getContentPane().add(context.getZonePanel(), 0);
                context.getZonePanel().setBounds(0, 0, 760, 520);
                frame.setSize(760, 520);
                frame.setVisible(true);
            }
        });
        context.initialize(true, null);
        assertNotNull(waitFor(new Callable<Object>() {
            public Object call() {
                Container main = (Container) component(context.getServer(), "Main"); System.err.println("DBG " + main + " " + (main == null ? "" : main.getComponentCount() + " " + (main.getComponentCount() > 0 ? main.getComponent(0).getBounds() : null)));
                return main != null && main.getComponentCount() > 0 && main.getComponent(0).getWidth() > 0 ? main : null;
            }
        }));
    }

    /** The component of the checkers panel with this tag in the player's main window. */
    public static Component component(QNextServer player, String tag) {
        InstanceQuery query = player.qnextClient.getSkinContentPane().findComponent("PLCHECKCLNT." + tag + ".100");
        return query == null ? null : query.getBaseComponent();
    }

    public static String text(QNextServer player, String tag) throws Exception {
        final Component label = component(player, tag);
        final String[] text = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                text[0] = ((InstanceLabel) label).getText();
            }
        });
        return text[0];
    }

    /** Clicks a component with the first button, as the user does. */
    public static void click(final Component component, final int x, final int y) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                long now = System.currentTimeMillis();
                component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    public static void click(QNextServer player, String tag) throws Exception {
        click(component(player, tag), 2, 2);
    }

    /**
     * Clicks the square (row, col) of the 2D board; its image is the child 1 + col * 8 + row of
     * the board's holder.
     */
    public static void clickSquare(QNextServer player, int row, int col) throws Exception {
        Container holder = (Container) ((Container) component(player, "Main")).getComponent(0);
        Component square = holder.getComponent(1 + col * 8 + row);
        click(holder, square.getX() + square.getWidth() / 2, square.getY() + square.getHeight() / 2);
    }

    /** Polls until the answer is not null or false, up to 20 s; returns the last answer. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        T value = null;
        for (int i = 0; i < 200; i++) {
            value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(100);
        }
        return value;
    }

    public static void shot(final QNextServer player, final String file) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame f = player.qnextClient;
                java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(f.getWidth(), f.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
                f.paint(b.getGraphics());
                try { javax.imageio.ImageIO.write(b, "png", new java.io.File(file)); } catch (Exception e) { throw new RuntimeException(e); }
            }
        });
    }

    private static <T> T[] append(T[] array, T item) {
        T[] longer = java.util.Arrays.copyOf(array, array.length + 1);
        longer[array.length] = item;
        return longer;
    }
}
