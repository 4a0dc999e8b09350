package qnext.external.services.backgammon;

import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinParser;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.backgammon.board.MatchController;
import qnext.services.api.BroadcastNode;

/**
 * The backgammon client of a joined zone, as BackgammonClient starts it, with one difference: the
 * board goes into a window of its own instead of the main window, which a core of the tests does
 * not have. The board's skin files are read from the build's backgammon.jar as SkinAPI reads a
 * service jar's.
 */
public class Seat extends BackgammonClient {
    static List<Seat> seats = Collections.synchronizedList(new ArrayList<Seat>());
    SkinDialog window;

    public boolean initializeClient(final BroadcastNode node, final JPanel panel, final PeerServiceDescriptor service) {
        broadcastNode = node;
        component = panel;
        descriptor = service;
        try {
            Skin skin = api.skin.getSkin();
            String jar = new File(new File(Seat.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile(),
                    "install/services/backgammon.jar").getPath();
            String folder = "qnext/external/services/backgammon";
            if (!skin.frameExists("PLBACKGAMMONCLNT")) {
                for (String file : new String[] {"frameBackgammon.xml", "property.xml", "resign_dlg.xml"})
                    new SkinParser(skin, jar, folder + "/" + file, folder, false, true, false);
                new SkinParser(skin, Seat.class.getClassLoader(), folder + "/seat.xml", folder, false, true, false);
            }
            window = new SkinDialog(skin, null, null, "BACKGAMMON_SEAT", false, new Dimension(900, 620));
            Toolbox.invokeAndWait(new Runnable() {
                public void run() {
                    JPanel zone = (JPanel) ((InstancePanel) window.getSkinContentPane().findComponent("BACKGAMMON_SEAT.zone")).getBaseComponent();
                    zone.setLayout(new BorderLayout());
                    zone.add(panel);
                    window.show();
                }
            });
            gameView = new GameView(api, window, panel, api.skin, node, service.getData(), false);
            seats.add(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    BackgammonPanel board() {
        return gameView.controller;
    }

    MatchController game() {
        return gameView.controller.gameController;
    }

    /** Waits until the condition holds, asked on the event thread. */
    static boolean until(final Callable<Boolean> condition) throws Exception {
        final boolean[] holds = new boolean[1];
        for (int i = 0; i < 300 && !holds[0]; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        holds[0] = condition.call();
                    } catch (Exception e) {
                    }
                }
            });
            if (!holds[0]) Thread.sleep(100);
        }
        return holds[0];
    }

    /** A mouse event of the given kind on the component, at the point, on the event thread. */
    static void mouse(final Component c, final int id, final Point at) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, at.x, at.y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    static void click(Component c) throws Exception {
        mouse(c, MouseEvent.MOUSE_CLICKED, new Point(2, 2));
    }

    void close() throws Exception {
        closeClient();
        window.dispose();
    }
}
