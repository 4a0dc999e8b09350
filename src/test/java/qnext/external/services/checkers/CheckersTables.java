package qnext.external.services.checkers;

import static org.junit.Assert.assertNotNull;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinApplication;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
import qnext.client.zone.ZoneClientView;
import qnext.client.zone.ZoneContext;

/**
 * Cores with the plug-ins of the build's checkers.jar: a host whose checkers zone the players
 * join, each player with a main window that shows the joined zone. The plug-in classes come from
 * the jar's own loader, so the tests drive them as a user does, through the skin components.
 */
public class CheckersTables extends ExternalResource {
    private PeerCores cores;
    private Map<QNextServer, ZoneContext> joined = new LinkedHashMap<QNextServer, ZoneContext>();

    /** Runs inside the rule of the cores, so that its zones and windows close before them. */
    public CheckersTables(PeerCores cores) {
        this.cores = cores;
    }

    protected void after() {
        for (Map.Entry<QNextServer, ZoneContext> zone : joined.entrySet()) {
            zone.getValue().close();
            zone.getKey().qnextClient.dispose();
        }
    }

    public QNextServer start(String name) throws Exception {
        return cores.start(name, "checkers.jar");
    }

    /**
     * Gives the core a main window as the program's start does; here only the skinned frame that
     * the services build their panels on and that shows the zones.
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
        Field server = Qnext.class.getDeclaredField("core");
        server.setAccessible(true);
        server.set(window, core);
        core.qnextClient = window;
    }

    /** A zone of the host with the checkers service and these settings, shared with the players. */
    public Zone hostZone(QNextServer host, String settings, QNextServer... players) throws Exception {
        Account account = host.getAccounts().getActiveAccount();
        Zone zone = new Zone();
        zone.setName("Checkers");
        zone.setUid(account.getZoneList().allocateId());
        ServiceConnection service = new ServiceConnection(host, zone);
        service.setName("Qnext Checkers");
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
     * The player joins the host's zone, shown in its main window; returns once every board joined
     * so far has heard the roster of this join, as read from its own labels: each names the first
     * player white and the second black (the computer while one plays alone), and only a watcher's
     * board is read-only. So the next join comes only once the boards before have answered this
     * one, and no late answer reaches its board. A join whose connection the peers' main-pipe
     * exchange of the join closes again (the host then counts fewer players) is made again.
     */
    public void join(final QNextServer player, QNextServer host, final Zone zone) throws Exception {
        for (int attempt = 0; attempt < 3; attempt++) {
            joinOnce(player, host, zone);
            if (Boolean.TRUE.equals(waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return ((ServiceConnection) zone.getServiceArray()[0]).getThreadCount() >= joined.size() && seated();
                }
            }))) return;
            leave(player);
            player.qnextClient.dispose();
        }
    }

    /** Whether each joined board names the first two players, and is read-only only past them. */
    private boolean seated() throws Exception {
        QNextServer[] players = joined.keySet().toArray(new QNextServer[0]);
        for (int i = 0; i < players.length; i++)
            if (!text(players[i], "playerWhite").startsWith(name(players[0]))
                    || !text(players[i], "playerBlack").startsWith(players.length > 1 ? name(players[1]) : "Computer")
                    || (Boolean) field(view(players[i]), "finished") != i > 1) return false;
        return true;
    }

    private static String name(QNextServer player) {
        return player.getAccounts().getActiveAccount().getName();
    }

    private void joinOnce(final QNextServer player, QNextServer host, Zone zone) throws Exception {
        mainWindow(player);
        final ZoneContext context = new ZoneContext(player, host.getActiveUid(), zone.getUid(), zone.getName(), null);
        joined.put(player, context);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame frame = player.qnextClient;
                frame.getContentPane().add(context.getZonePanel(), 0);
                context.getZonePanel().setBounds(0, 0, 760, 500);
                frame.setSize(780, 540);
                frame.setVisible(true);
            }
        });
        context.initialize(true, null);
        assertNotNull(waitFor(new Callable<Object>() {
            public Object call() throws Exception {
                Container main = (Container) component(player, "Main");
                return main != null && main.getComponentCount() > 0 && main.getComponent(0).getWidth() > 0
                        && text(player, "playerBlack").length() > 0 ? main : null;
            }
        }));
    }

    /** Leaves the zone. */
    public void leave(QNextServer player) {
        joined.remove(player).close();
    }

    /** The player's checkers view, the object behind the board. */
    public Object view(QNextServer player) throws Exception {
        List views = (List) field(joined.get(player), "views");
        return field(((ZoneClientView) views.get(0)).getClient(), "window", "game");
    }

    /** The value of a field path of an object, whatever the field's access. */
    public static Object field(Object object, String... path) throws Exception {
        for (String name : path) {
            Field field = null;
            for (Class c = object.getClass(); field == null; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if (f.getName().equals(name)) field = f;
            field.setAccessible(true);
            object = field.get(object);
        }
        return object;
    }

    /** The component of the checkers panel with this tag in the player's main window. */
    public static Component component(QNextServer player, String tag) {
        for (Object instance : player.qnextClient.getSkinContentPane().getInstances()) {
            String id = ((InstanceQuery) instance).getFrameComponent().getID();
            if (id.startsWith("PLCHECKCLNT." + tag + ".") && id.substring(13 + tag.length()).matches("\\d+"))
                return ((InstanceQuery) instance).getBaseComponent();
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

    /** The moves of a row of the move history table, or null when not shown. */
    public static String history(QNextServer player, int row) throws Exception {
        return history(player, row, 1);
    }

    /** The text of the move history table at row and column, or null when not shown. */
    public static String history(QNextServer player, final int row, final int column) throws Exception {
        return PeerCores.edt(new Callable<String>() {
            public String call() {
                InstanceTable table = (InstanceTable) component(player, "moveHistory");
                return table.isVisible() && row < table.getModel().getRowCount() ? String.valueOf(table.getModel().getValueAt(row, column)) : null;
            }
        });
    }

    /** Waits until the label shows the text; returns what it shows last. */
    public static String waitForText(final QNextServer player, final String tag, String expected) throws Exception {
        return waitFor(expected, new Callable<String>() {
            public String call() throws Exception {
                return text(player, tag);
            }
        });
    }

    /** Waits until the value is the one expected; returns the last value. */
    public static String waitFor(final String expected, final Callable<String> value) throws Exception {
        final String[] last = new String[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                last[0] = value.call();
                return expected.equals(last[0]);
            }
        });
        return last[0];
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
     * the board's holder, looked up and clicked in one turn of the event thread.
     */
    public static void clickSquare(final QNextServer player, final int row, final int col) throws Exception {
        assertNotNull(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Container holder = (Container) ((Container) component(player, "Main")).getComponent(0);
                Component square = holder.getComponent(1 + col * 8 + row);
                holder.dispatchEvent(new MouseEvent(holder, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        square.getX() + square.getWidth() / 2, square.getY() + square.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
                return Boolean.TRUE;
            }
        }));
    }

    /** Moves by clicking the piece, then the square it goes to. */
    public static void move(QNextServer player, int row, int col, int toRow, int toCol) throws Exception {
        clickSquare(player, row, col);
        clickSquare(player, toRow, toCol);
    }

    /** Clicks the button with this text of the showing dialog that has one. */
    public static void clickDialogButton(final String text) throws Exception {
        final AbstractButton button = waitFor(new Callable<AbstractButton>() {
            public AbstractButton call() {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && !(w instanceof Qnext)) {
                        AbstractButton b = find(w, text);
                        if (b != null) return b;
                    }
                return null;
            }
        });
        assertNotNull(text, button);
        // pressed and released as well, as a real click comes: the button answers on its action
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                    button.dispatchEvent(new MouseEvent(button, id, System.currentTimeMillis(),
                            id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0, 2, 2, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    private static AbstractButton find(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
            if (c instanceof Container) {
                AbstractButton b = find((Container) c, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /**
     * Starts a game: white clicks Play and confirms the settings, black (when not the computer)
     * agrees in the message that comes up.
     */
    public static void startGame(final QNextServer white, QNextServer black) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return component(white, "NewGameIcon").isEnabled();
            }
        });
        click(white, "NewGameIcon");
        clickDialogButton("OK");
        if (black != null) clickDialogButton("OK");
        waitForText(white, "gameStatus", "White to move");
    }

    /**
     * Polls until the answer is not null or false, up to 60 s; returns the last answer. The
     * condition is asked on the event thread, and one that throws (a panel being built) is asked again.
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
