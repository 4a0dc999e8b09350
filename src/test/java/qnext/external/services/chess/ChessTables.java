package qnext.external.services.chess;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinApplication;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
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
import qnext.client.zone.ZoneClientView;
import qnext.client.zone.ZoneContext;

/**
 * Cores with the chess plug-ins of the build's chess.jar, each loaded by the core's own jar loader:
 * a host whose chess zone the players join, each player with a main window that shows the joined
 * zone. The tests drive the boards through the skin components, as a user does.
 */
public class ChessTables extends ExternalResource {
    private PeerCores cores;
    private ZoneContext[] joined = new ZoneContext[0];
    private JFrame[] windows = new JFrame[0];

    public ChessTables(PeerCores cores) {
        this.cores = cores;
    }

    protected void after() {
        for (ZoneContext zone : joined) zone.close();
        for (JFrame window : windows) window.dispose();
    }

    /** The player leaves the zone: its board closes as the program closes a zone. */
    public void leave(QNextServer player) {
        for (ZoneContext zone : joined) if (zone.getServer() == player) zone.close();
    }

    public QNextServer start(String name) throws Exception {
        return cores.start(name, "chess.jar");
    }

    /** A zone of the host with the chess service and these settings, shared with the players. */
    public Zone hostZone(QNextServer host, String settings, QNextServer... players) throws Exception {
        Account account = host.getAccounts().getActiveAccount();
        Zone zone = new Zone();
        zone.setName("Chess");
        zone.setUid(account.getZoneList().allocateId());
        ServiceConnection service = new ServiceConnection(host, zone);
        service.setName("Chess");
        service.setClientName("PLCHESSCLNT");
        service.setLocalId(1);
        service.setData(settings);
        service.setService(host.createPeerService("PLCHESSSRV"));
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

    /** The player joins the zone in its main window, as the program shows a zone; returns once its board is up. */
    public void join(final QNextServer player, QNextServer host, Zone zone) throws Exception {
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
                context.getZonePanel().setBounds(0, 0, 760, 520);
                window.setSize(760, 520);
                window.setVisible(true);
            }
        });
        windows = append(windows, window);
        joined = append(joined, context);
        context.initialize(true, null);
        assertNotNull(waitFor(new Callable<Object>() {
            public Object call() {
                Component square = square(player, 0, 0);
                return square != null && square.getWidth() > 0 ? Boolean.TRUE : null;
            }
        }));
    }

    /**
     * Hosts a zone with these settings and joins white, then black, each once the boards before
     * have heard the roster of the last join (so no late answer of white's board to its own join
     * reaches black's), as read from each board's own labels and lock: each names white and black
     * (the computer while white is alone), and neither board is locked as a watcher's is: its New
     * Game icon is enabled.
     */
    public Zone seat(QNextServer host, String settings, final QNextServer white, final QNextServer black) throws Exception {
        Zone zone = hostZone(host, settings, white, black);
        join(white, host, zone);
        assertTrue("white not seated", waitFor(() -> seated(white, "Computer", white)));
        join(black, host, zone);
        assertTrue("not seated", waitFor(() -> seated(white, name(black), white, black)));
        return zone;
    }

    private boolean seated(QNextServer white, String black, QNextServer... players) throws Exception {
        for (QNextServer player : players) {
            ZoneContext context = null;
            for (ZoneContext zone : joined) if (zone.getServer() == player) context = zone;
            Object client = ((ZoneClientView) ((java.util.List) field(context, "views")).get(0)).getClient();
            if (!text(player, "playerWhite").startsWith(name(white)) || !text(player, "playerBlack").startsWith(black)
                    || (Boolean) field(field(field(client, "controller"), "chessBoard"), "locked") || !component(player, "NewGameIcon").isEnabled()) return false;
        }
        return true;
    }

    /** The value of an object's field, whatever its access. */
    private static Object field(Object object, String name) throws Exception {
        for (Class c = object.getClass(); ; c = c.getSuperclass())
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(object);
                }
    }

    /** White proposes a game with the settings of its dialog and black, when there is one, agrees. */
    public static void startGame(final QNextServer white, final QNextServer black) throws Exception {
        click(white, "NewGameIcon");
        press("Chess Settings", "OK");
        if (black != null) press("New Game", "OK");
        for (final QNextServer player : black == null ? new QNextServer[] {white} : new QNextServer[] {white, black})
            waitForText(player, "gameStatus", "White to move");
    }

    static String name(QNextServer player) {
        return player.getAccounts().getActiveAccount().getName();
    }

    /** Clicks the button with this text in the shown window whose title holds the given words, once one shows. */
    public static void press(final String title, final String text) throws Exception {
        final AbstractButton button = waitFor(new Callable<AbstractButton>() {
            public AbstractButton call() {
                for (Window window : Window.getWindows()) {
                    if (!window.isShowing() || !(window instanceof Dialog ? ((Dialog) window).getTitle() : ((Frame) window).getTitle()).contains(title)) continue;
                    AbstractButton found = find(window, text);
                    if (found != null) return found;
                }
                return null;
            }
        });
        assertNotNull(title + ": " + text, button);
        click(button);
    }

    static AbstractButton find(Container container, String text) {
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton found = find((Container) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Plays moves such as "e2e4" by clicks, the player to move first and the players taking turns;
     * each move is made once the other player's board shows the one before.
     */
    public static void play(QNextServer mover, QNextServer other, String... moves) throws Exception {
        for (String move : moves) {
            int file = move.charAt(2) - 'a', rank = move.charAt(3) - '1';
            final QNextServer from = mover;
            final String at = move;
            char piece = waitFor(new Callable<Character>() {
                public Character call() {
                    return square(from, at.charAt(0) - 'a', at.charAt(1) - '1').getName().charAt(2);
                }
            });
            clickSquare(mover, move.charAt(0) - 'a', move.charAt(1) - '1');
            clickSquare(mover, file, rank);
            assertTrue(move, waitForPiece(other, file, rank, piece));
            QNextServer next = other;
            other = mover;
            mover = next;
        }
    }

    /** The text of a cell of the move history table: row per move number, white's move in column 2, black's in 4. */
    public static String history(final QNextServer player, final int row, final int column) throws Exception {
        return PeerCores.edt(new Callable<String>() {
            public String call() {
                javax.swing.JTable table = (javax.swing.JTable) component(player, "moveHistory");
                return row < table.getRowCount() ? String.valueOf(table.getValueAt(row, column)).trim() : "";
            }
        });
    }

    /** Drags the piece of one square of the player's 2D board onto another. */
    public static void drag(final QNextServer player, final int file, final int rank, final int toFile, final int toRank) throws Exception {
        // the board and both squares of one board, looked up in one turn of the event thread
        Object[] found = waitFor(new Callable<Object[]>() {
            public Object[] call() {
                Container board = board(player);
                Component from = square(player, file, rank), to = square(player, toFile, toRank);
                return new Object[] {board, from.getX() + from.getWidth() / 2, from.getY() + from.getHeight() / 2,
                        to.getX() + to.getWidth() / 2, to.getY() + to.getHeight() / 2};
            }
        });
        Container board = (Container) found[0];
        int x = (Integer) found[1], y = (Integer) found[2], tx = (Integer) found[3], ty = (Integer) found[4];
        mouse(board, MouseEvent.MOUSE_MOVED, x, y);
        mouse(board, MouseEvent.MOUSE_PRESSED, x, y);
        mouse(board, MouseEvent.MOUSE_DRAGGED, (x + tx) / 2, (y + ty) / 2);
        mouse(board, MouseEvent.MOUSE_DRAGGED, tx, ty);
        mouse(board, MouseEvent.MOUSE_RELEASED, tx, ty);
    }

    /** Waits until a square of the player's board shows this piece symbol ('e' for empty). */
    public static boolean waitForPiece(final QNextServer player, final int file, final int rank, final char piece) throws Exception {
        return waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String name = square(player, file, rank).getName();
                return name != null && name.equals("" + file + rank + piece);
            }
        });
    }

    /** The component of the player's chess panel with this tag. */
    public static Component component(QNextServer player, String tag) {
        InstanceQuery query = player.qnextClient.getSkinContentPane().findComponent("PLCHESSCLNT." + tag + ".100");
        return query == null ? null : query.getBaseComponent();
    }

    /** The board host in the panel's main area: the 2D board holds 153 images and labels. */
    public static Container board(QNextServer player) {
        Container main = (Container) component(player, "Main");
        return main == null || main.getComponentCount() == 0 ? null : (Container) main.getComponent(0);
    }

    /** The image of a square of the 2D board: file and rank from 0, a1 is (0, 0). */
    public static Component square(QNextServer player, int file, int rank) {
        Container board = board(player);
        return board == null || board.getComponentCount() < 153 ? null : board.getComponent(1 + rank * 8 + file);
    }

    public static String text(final QNextServer player, final String tag) throws Exception {
        return PeerCores.edt(new Callable<String>() {
            public String call() {
                return ((InstanceLabel) component(player, tag)).getText();
            }
        });
    }

    /** Sends a mouse event of the first button to a component, as the user's hand does. */
    public static void mouse(final Component component, final int id, final int x, final int y) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                int down = id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
                component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), down, x, y, 1, false,
                        id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
            }
        });
    }

    public static void click(Component component) throws Exception {
        mouse(component, MouseEvent.MOUSE_PRESSED, 2, 2);
        mouse(component, MouseEvent.MOUSE_RELEASED, 2, 2);
        mouse(component, MouseEvent.MOUSE_CLICKED, 2, 2);
    }

    public static void click(QNextServer player, String tag) throws Exception {
        click(component(player, tag));
    }

    /**
     * Clicks the middle of a square of the player's 2D board: the square is looked up and clicked
     * in one turn of the event thread, once the board (rebuilt when a game starts) is up.
     */
    public static void clickSquare(final QNextServer player, final int file, final int rank) throws Exception {
        assertNotNull(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Component square = square(player, file, rank);
                Container board = board(player);
                int x = square.getX() + square.getWidth() / 2, y = square.getY() + square.getHeight() / 2;
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                    board.dispatchEvent(new MouseEvent(board, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
                            x, y, 1, false, MouseEvent.BUTTON1));
                return Boolean.TRUE;
            }
        }));
    }

    /**
     * Polls until the answer is neither null nor false, up to 60 s; returns the last answer. The
     * condition is asked on the event thread, and one that throws (a board being rebuilt) is asked again.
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

    /**
     * Waits until the label with this tag reads the text; returns what it read last (a later read may
     * find the next message's text, such as a name set again before its rating comes).
     */
    public static String waitForText(final QNextServer player, final String tag, final String expected) throws Exception {
        final String[] read = {null};
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return expected.equals(read[0] = text(player, tag));
            }
        });
        return read[0];
    }

    private static <T> T[] append(T[] array, T item) {
        T[] longer = java.util.Arrays.copyOf(array, array.length + 1);
        longer[array.length] = item;
        return longer;
    }
}
