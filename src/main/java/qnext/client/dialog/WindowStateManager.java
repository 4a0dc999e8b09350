/*
 * Keeps the client's skinned window in step with its frame's state. It listens for frame state
 * changes, relays window focus as skin state actions, and maps three numeric states (1 minimized,
 * 2 maximized, 3 restored) to frame calls and back. The constructor registers the state listener
 * at once. The focus listener is added only when registerFocusListener is called, and each call
 * adds another one.
 */
package qnext.client.dialog;

import com.zalrelix.skin.SkinWindow;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowStateListener;

import javax.swing.JFrame;

import qnext.client.Qnext;
import qnext.client.server.QNextServer;

public class WindowStateManager implements WindowStateListener {

    private QNextServer clientContext = null;
    private Qnext client = null;
    /**
     * Prefix of the skin state key; focus changes publish "<focusTag>=focus.gain" or
     * "<focusTag>=focus.lose".
     */
    private String focusTag = null;

    public WindowStateManager(Qnext client,
                           QNextServer clientContext,
                           String focusTag) {

        this.client = client;
        this.clientContext = clientContext;
        this.focusTag = focusTag;

        client.getFrame().addWindowStateListener(this);
    }

    public void windowStateChanged(WindowEvent e) {
        // Leaving either the maximized or the normal state re-sizes the skin window to the frame
        // and shows the window again if it was hidden; changes from any other old state are not
        // handled here.
        if (e.getOldState() == Frame.MAXIMIZED_BOTH) {
           SkinWindow.updateSizedWindow(client, true, true);
           if (!client.getWindow().isVisible()) {
               client.getWindow().setVisible(true);
           }
        }
        else if (e.getOldState() == Frame.NORMAL) {
           SkinWindow.updateSizedWindow(client, true, true);
           if (!client.getWindow().isVisible()) {
               client.getWindow().setVisible(true);
           }
        }
    }

    public void registerFocusListener() {
        client.getWindow().addWindowFocusListener(new WindowFocusListener () {
            public void windowGainedFocus(WindowEvent e) {
                clientContext.skin.
                       performStateAction(focusTag+"=focus.gain");
            }
            public void windowLostFocus(WindowEvent e) {
                clientContext.skin.
                    performStateAction(focusTag+"=focus.lose");
            }

        });
    }

    /*
    * Applies a window state: 1 minimizes, 2 maximizes, 3 restores.
    */
    public void applyWindowState(int state) {


        switch(state) {
        case 1:
            // Minimizing hides the window instead of iconifying the frame; getWindowState then
            // reports 1 through its visibility check.
            client.getWindow().setVisible(false);
            break;
        case 2:
            if (getWindowState() != 2) {
                Rectangle maxRect = new Rectangle();
                // getMaximizeRect fills maxRect and reports success; only then are the frame's
                // maximized bounds set, before maximizing, so the maximize uses them.
                if (clientContext.nativeLink.getMaximizeRect(maxRect)) {
                    client.getFrame().setMaximizedBounds(maxRect);
                }
                client.getFrame().setExtendedState(JFrame.MAXIMIZED_BOTH);
            }
            break;
        case 3:
            client.getFrame().setExtendedState(JFrame.NORMAL);
            if (!client.getWindow().isVisible()) {
                client.getWindow().setVisible(true);
            }
            break;
        default:
            break;
        }

    }

    public int getWindowState() {

        // The checks run in order, so an iconified frame reports 1 even when maximized bits are
        // also set; a visible window in neither state reports 3, a hidden one reports 1.
        if (client.getWindow() == null) {
            return 1;
        }

        if ((client.getFrame().getExtendedState() & JFrame.ICONIFIED) != 0) {
            return 1;
        }

        if ((client.getFrame().getExtendedState() & JFrame.MAXIMIZED_BOTH) != 0) {
            return 2;
        }

        return client.getWindow().isVisible() ?
            3 :
            1;

    }

    /**
     * Any value other than 1 or 2, including 0 or a negative number, is named "restored".
     */
    public static String stateName(int state) {
        String s = "";
        switch(state) {
        case 1:
            s="minimized";
            break;
        case 2:
            s="maximized";
            break;
        case 3:
        default:
            s="restored";
        }

        return s;
    }

}
