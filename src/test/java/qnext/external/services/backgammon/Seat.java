package qnext.external.services.backgammon;

import com.zalrelix.skin.SkinApplication;
import com.zalrelix.skin.SkinDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import qnext.client.Qnext;
import qnext.client.server.QNextServer;
import qnext.client.user.Zone;
import qnext.client.zone.ZoneClientView;
import qnext.client.zone.ZoneContext;

/**
 * A player's board in a backgammon zone: the core gets a main window as the program's start gives
 * it, joins the zone in it, and its backgammon client, loaded from the build's backgammon.jar by
 * the core's own loader, builds the board there. The board's classes are the jar's, so its state
 * is read by name.
 */
public class Seat {
    private ZoneContext zone;
    private Qnext window;
    private Object view;

    /** Joins the zone of host as core, shown in the core's main window; returns the seat once its board is up. */
    static Seat join(final QNextServer core, QNextServer host, Zone zone) throws Exception {
        final Seat seat = new Seat();
        seat.window = (Qnext) sun.reflect.ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(Qnext.class, SkinApplication.class.getConstructor()).newInstance();
        seat.zone = new ZoneContext(core, host.getActiveUid(), zone.getUid(), zone.getName(), null);
        SwingUtilities.invokeAndWait(() -> {
            try {
                seat.window.initializeSkin(core.skin, null, "Default.Sample", false, false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            core.qnextClient = seat.window;
            seat.window.getContentPane().add(seat.zone.getZonePanel(), 0);
            seat.zone.getZonePanel().setBounds(0, 0, 900, 620);
            seat.window.setSize(900, 620);
            seat.window.setVisible(true);
        });
        seat.zone.initialize(true, null);
        await("no board", () -> {
            List views = (List) field(seat.zone, "views");
            seat.view = views.isEmpty() ? null : field(((ZoneClientView) views.get(0)).getClient(), "gameView");
            return seat.view != null && seat.component("overlayPanel").isShowing();
        });
        return seat;
    }

    /** The value at a dotted path of fields from the board's view, e.g. "controller.gameController.whiteScore". */
    Object get(String path) {
        Object o = view;
        for (String name : path.split("\\.")) o = field(o, name);
        return o;
    }

    boolean is(String path) {
        return (Boolean) get(path);
    }

    int num(String path) {
        return ((Number) get(path)).intValue();
    }

    String text(String path) {
        return String.valueOf(get(path));
    }

    /** The result of a method of the object at the path. */
    Object call(String path, String name, Object... args) {
        Object target = get(path);
        for (Class c = target.getClass(); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
        throw new IllegalArgumentException(name);
    }

    private static Object field(Object o, String name) {
        if (o.getClass().isArray()) return Array.get(o, Integer.parseInt(name));
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name + " of " + o.getClass());
    }

    private static final String GAME = "controller.gameController.";

    boolean playing() {
        return num(GAME + "gameState") == 2;
    }

    Component component(String path) {
        return (Component) get("controller." + path);
    }

    /** Waits until the condition holds, asked on the event thread; fails with what when it does not. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        final boolean[] holds = new boolean[1];
        for (int i = 0; i < 600 && !holds[0]; i++) {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    holds[0] = condition.call();
                } catch (Exception e) {
                }
            });
            if (!holds[0]) Thread.sleep(100);
        }
        if (!holds[0]) throw new AssertionError(what);
    }

    /** A mouse event of the given kind on the component, at the point, on the event thread. */
    static void mouse(final Component c, final int id, final Point at) throws Exception {
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(
                new MouseEvent(c, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, at.x, at.y, 1, false, MouseEvent.BUTTON1)));
    }

    static void click(Component c) throws Exception {
        mouse(c, MouseEvent.MOUSE_CLICKED, new Point(2, 2));
    }

    /** Clicks one of the board's icons: newGameIcon, resignIcon, doubleCubeIcon, ... */
    void press(String icon) throws Exception {
        click(component(icon));
    }

    /** Clicks the roll button. */
    void roll() throws Exception {
        await("no roll button", () -> component("boardView.rollButton.0").isShowing());
        click(component("boardView.rollButton.0"));
    }

    /** Plays this board's whole turn, step by step. */
    void playTurn() throws Exception {
        await("not to move", () -> toMove());
        while (toMove() && step())
            Thread.sleep(200);
    }

    /** Clicks the button with the given text in the window of the dialog at the path, once it shows: pressed, released and clicked, as by the mouse. */
    void choose(final String path, String text) throws Exception {
        await(path + " not shown", () -> {
            Object dialog = get(path);
            return dialog != null && ((SkinDialog) field(dialog, "dialog")).isShowing();
        });
        AbstractButton button = find(((SkinDialog) field(get(path), "dialog")).getContentPane(), text);
        if (button == null) throw new AssertionError("no " + text + " in " + path);
        mouse(button, MouseEvent.MOUSE_PRESSED, new Point(2, 2));
        mouse(button, MouseEvent.MOUSE_RELEASED, new Point(2, 2));
        click(button);
    }

    private static AbstractButton find(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
            if (child instanceof Container && find((Container) child, text) != null) return find((Container) child, text);
        }
        return null;
    }

    /** This board proposes a new game with the settings of its dialog; the human opponents agree. */
    void newGame(Seat... opponents) throws Exception {
        press("newGameIcon");
        choose("controller.newGameDialog", "OK");
        for (Seat s : opponents) s.choose(GAME + "messageDialog", "OK");
        await("no game", () -> playing());
    }

    /** Whether this board may move now, with dice to play. */
    boolean toMove() {
        return playing() && (Boolean) call("controller.gameController", "isLocalTurn") && (Boolean) call("controller.gameController", "isDiceRolled")
                && text("controller.autoMove").isEmpty() && !is(GAME + "rollPending");
    }

    boolean white() {
        return is(GAME + "whiteTurn");
    }

    int pips(boolean white) {
        return (Integer) call(GAME + "moveLogic", "countAllMoves", white);
    }

    static Point center(Component c) {
        return new Point(c.getX() + c.getWidth() / 2, c.getY() + c.getHeight() / 2);
    }

    /** Plays one legal step of this board's side by the mouse, and waits until the board shows it; false when none is left. */
    boolean step() throws Exception {
        final boolean white = white();
        final int[] move = {-1, -1};
        final Point[] at = new Point[2];
        // the move is found and its checker looked up in one turn of the event thread, and
        // looked for again while the board is still settling after the other side's move
        for (int tries = 0; tries < 600 && at[0] == null; tries++) {
            if (tries > 0) Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                move[0] = move[1] = -1;
                boolean[] movable = ((boolean[]) get(GAME + "moveLogic.movable")).clone();
                boolean[] reachable = (boolean[]) get(GAME + "moveLogic.reachable");
                boolean[] marked = (boolean[]) get(GAME + "moveLogic.marked");
                for (int p = 27; p >= 0 && move[1] < 0; p--)
                    if (movable[p]) {
                        call(GAME + "moveLogic", "countPossible", white, (byte) p);
                        for (int q = 0; q < 28 && move[1] < 0; q++)
                            if (reachable[q] && !marked[q]) {
                                move[0] = p;
                                move[1] = q;
                            }
                    }
                if (move[1] < 0) return;
                byte checker = (Byte) call("controller.boardView", "findCheckerIndex", (byte) move[0]);
                Object images = get("controller.boardView.checkerImages");
                if (checker < 0 || checker >= Array.getLength(images)) return;
                at[0] = center((Component) Array.get(images, checker));
                at[1] = center((Component) Array.get(get("controller.boardView.pointStones"), move[1]));
            });
            if (move[1] < 0) return false;
        }
        if (at[0] == null) throw new AssertionError("no checker found on point " + move[0]);
        final int pips = pips(white);
        mouse(component("overlayPanel"), MouseEvent.MOUSE_PRESSED, at[0]);
        mouse(component("overlayPanel"), MouseEvent.MOUSE_PRESSED, at[1]);
        await("move " + move[0] + "-" + move[1] + " not played", () -> pips(white) != pips);
        return true;
    }

    /** Leaves the zone: the board closes as the program closes a zone. */
    void close() throws Exception {
        zone.close();
        window.dispose();
    }
}
