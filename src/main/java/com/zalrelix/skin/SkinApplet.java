package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JApplet;
import javax.swing.JFrame;

/**
 * A skinned-up applet whose window is displayed by a JFrame.
 */
public class SkinApplet extends JApplet implements SkinFrame {

    private SkinAction action = new SkinAction(this);
    private JFrame frame = null;

    /**
     * The skinned-up window.
     */
    private SkinWindow skinWindow = null;

    /**
     * A hashtable of state values.
     */
    private Hashtable stateTable = new Hashtable();

    /**
     * A list of SkinFrameListeners.
     */
    private List frameListeners = Collections.synchronizedList(new ArrayList());

    /**
     * Constructor.
     */
    public SkinApplet() {
    }

    /**
     * Initialize the skin.
     *
     * @param skin a skin descriptor
     * @param callback the application instance used to receive callbacks
     * @param frame the JFrame used to display this window
     * @param windowName the name of the window section
     */
    public void initializeSkin(Skin skin, ApplicationCallback callback, JFrame frame,
                               String windowName)
            throws SkinException {
        // The frame must not be null; it is sized here and used later for the title and window
        // state.
        this.frame = frame;
        skinWindow = new SkinWindow(this, skin, callback, windowName, null);

        // The skin window becomes the content pane before it is measured, so the frame is sized
        // from its settled size.
        setContentPane(skinWindow);
        Dimension size = skinWindow.getSize();
        int[] borders = skinWindow.getBorderSizes();
        // Entries 0 and 2 add to the width and 1 and 3 to the height, e.g. content 300 x 200 with
        // borders {4, 20, 4, 4} gives a 308 x 224 frame.
        size.width += borders[0] + borders[2];
        size.height += borders[1] + borders[3];
        frame.setSize(size);
        frame.setBackground(getBackground());
        skinWindow.completeInitialization();

        SkinWindow.updateSizedWindow(SkinWindow.getSkinFrame(skinWindow), false, false);

        new GlobalKeyHandler(skinWindow, false);
    }

    /**
     * Returns the state table for this frame, which plug-ins can use to store
     * frame-specific state information.
     *
     * @return the state table for this frame
     */
    public Hashtable getStateTable() {
        return stateTable;
    }

    /**
     * Performs an action.
     *
     * @param query the requesting component
     * @param actionString the name of the action
     */
    public void performAction(InstanceQuery query, String actionString) {
        performAction(query, actionString, null, false);
    }

    /**
     * Performs an action
     *
     * @param query the requesting component
     * @param actionString the name of the action
     * @param evt a mouse event
     */
    public void performAction(InstanceQuery query, String actionString,
                               MouseEvent evt) {
        performAction(query, actionString, evt, false);
    }

    /**
     * Performs an action
     *
     * @param query the requesting component
     * @param actionString the name of the action
     * @param evt a mouse event
     * @param cast flag passed on to the action parser
     */
    public void performAction(InstanceQuery query, String actionString,
                               MouseEvent evt, boolean cast) {
        if (actionString != null) {
            action.setMouseEvent(evt);
            action.parseAction(query, actionString, cast);
        }
    }

    /**
     * Returns the contentPane associated with this frame.
     *
     * @return the content pane
     */
    public SkinWindow getSkinContentPane() {
        return skinWindow;
    }

    /**
     * Returns the skin associated with this contentPane.
     *
     * @return the skin
     */
    public Skin getSkin() {
        // Null until initializeSkin has run.
        if (skinWindow != null) {
            return skinWindow.skin;
        }
        return null;
    }

    public JFrame getFrame() {
        return frame;
    }

    public void dispose() {
        // Only the skin window is disposed; the JFrame showing the applet is left as it is.
        if (skinWindow != null) {
            skinWindow.dispose();
        }
    }

    /**
     * The displaying JFrame is returned, not the applet.
     */
    public Window getWindow() {
        return frame;
    }

    public void setTitle(String argTitle) {
        frame.setTitle(argTitle);
    }

    public String getTitle() {
        return frame.getTitle();
    }

    public void setWindowState(int state) {
        // State 0 closes, 1 iconifies, 2 maximizes and 3 restores; any other value is ignored.
        switch (state) {
            case 0:
                // Dispatching WINDOW_CLOSING runs the frame's own close handling instead of
                // disposing the frame directly.
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
                break;
            case 1:
                frame.setExtendedState(JFrame.ICONIFIED);
                break;
            case 2:
                frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
                // After maximizing or restoring, the skin components are resized to the new frame
                // size.
                getSkinContentPane().resizeComponents();
                break;
            case 3:
                frame.setExtendedState(JFrame.NORMAL);
                getSkinContentPane().resizeComponents();
                break;
        }
    }

    public int getWindowState() {
        // The extended state is a bit mask, so any value other than exactly maximized or exactly
        // iconified, including a combination of both, reports 3.
        switch (frame.getExtendedState()) {
            case JFrame.MAXIMIZED_BOTH:
                return 2;
            case JFrame.ICONIFIED:
                return 1;
            default:
                return 3;
        }
    }

    /**
     * Shows or hides the applet, notifying the frame listeners before and
     * after the change.
     */
    public void setVisible(boolean key) {

        // Listeners hear windowShow or windowHide before the visibility change and windowShown or
        // windowHidden after it.
        if (key) {
            notifyWindowShow();
        } else {
            notifyWindowHide();
        }

        super.setVisible(key);

        if (key) {
            notifyWindowShown();
        } else {
            notifyWindowHidden();
        }
    }

    private void notifyWindowHide() {
        // Holding the list's lock keeps other threads from adding or removing listeners during the
        // loop.
        synchronized (frameListeners) {
            for (int i = 0; i < frameListeners.size(); i += 1) {
                ((SkinFrameListener) frameListeners.get(i)).windowHide();
            }
        }
    }

    private void notifyWindowHidden() {
        synchronized (frameListeners) {
            for (int i = 0; i < frameListeners.size(); i += 1) {
                ((SkinFrameListener) frameListeners.get(i)).windowHidden();
            }
        }
    }

    private void notifyWindowShow() {
        synchronized (frameListeners) {
            for (int i = 0; i < frameListeners.size(); i += 1) {
                ((SkinFrameListener) frameListeners.get(i)).windowShow();
            }
        }
    }

    private void notifyWindowShown() {
        synchronized (frameListeners) {
            for (int i = 0; i < frameListeners.size(); i += 1) {
                ((SkinFrameListener) frameListeners.get(i)).windowShown();
            }
        }
    }

    public void addSkinFrameListener(SkinFrameListener listener) {
        // A listener already in the list is not added again, so each event reaches it once.
        if (! frameListeners.contains(listener)) {
            frameListeners.add(listener);
        }
    }

    public void removeSkinFrameListener(SkinFrameListener listener) {
        if (frameListeners.contains(listener)) {
            frameListeners.remove(listener);
        }
    }

}
