package com.zalrelix.skin;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JFrame;

/**
 * A skinned-up application frame.  When <code>Skin.useNativeFrames</code>
 * is <code>true</code>, we use native decorations; otherwise the frame is
 * undecorated.
 */
public class SkinApplication extends JFrame implements SkinFrame {


    /**
     * We encapsulate the action functionality here.
     */
    private SkinAction action = new SkinAction(this);

    /**
     * The skinned-up window.
     */
    private SkinWindow skinWindow = null;

    /**
     * A hashtable of state values.
     */
    private Hashtable stateTable = new Hashtable();

    private boolean initialized = false;

    /**
     * A list of SkinFrameListeners.
     */
    private List frameListeners = Collections.synchronizedList(new ArrayList());

    /**
     * Constructor.
     */
    public SkinApplication() {
    }

    /**
     * Initialize the skin.
     *
     * @param skin a skin descriptor
     * @param callback the application instance used to receive callbacks
     * @param windowName the name of the window section
     * @param fitToContent if true, fit the size of the frame to the content of
     *     the application and place it on the screen
     * @param enableGlobalKeyHandler flag passed to the global key handler
     */
    public void initializeSkin(Skin skin, ApplicationCallback callback,
                               String windowName, boolean fitToContent, boolean enableGlobalKeyHandler)
            throws SkinException {

        try {
            // setUndecorated throws once the frame is displayable; the catch then leaves the frame
            // as it is.
            if (! Skin.getUseNativeFrames()) {
                setUndecorated(true);
            }
        }
        catch (Throwable t) {
            // do nothing
        }

        skinWindow = new SkinWindow(this, skin, callback,
                windowName, null);
        setContentPane(skinWindow);
        if (fitToContent) {
            Dimension size = skinWindow.getSize();
            int[] borders = skinWindow.getBorderSizes();
            // Entries 0 and 2 add to the width and 1 and 3 to the height, e.g. content 300 x 200
            // with borders {4, 20, 4, 4} gives a 308 x 224 frame.
            size.width += borders[0] + borders[2];
            size.height += borders[1] + borders[3];
            setSize(size);
        }
        skinWindow.completeInitialization();
        // Keeps the root and layered panes from filling a background of their own around the skin
        // content.
        getLayeredPane().setOpaque(false);
        getRootPane().setOpaque(false);
        SkinWindow.updateSizedWindow(SkinWindow.getSkinFrame(skinWindow), false, false);

        // Install global key handler
        new GlobalKeyHandler(skinWindow, enableGlobalKeyHandler);

        // Window events reach processWindowEvent even when no window listener is registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        // Center the frame horizontally and place it in the upper third of
        // the screen, 20 pixels further down.
        if (fitToContent) {
            Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
            // e.g. a 1280 x 1024 screen and a 400 x 300 frame give x = 880 / 2 = 440 and y = 724 /
            // 3 + 20 = 261, using integer division.
            super.setLocation((size.width - super.getSize().width) / 2,
                    ((size.height - super.getSize().height) / 3) + 20);
        }
        // Set only after every step has finished, so an exception above leaves it false.
        initialized = true;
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
     * Performs an action.
     *
     * @param query the requesting component
     * @param actionString the name of the action
     * @param evt the mouse event that generated this action
     */
    public void performAction(InstanceQuery query, String actionString,
                               MouseEvent evt) {
        performAction(query, actionString, evt, false);
    }

    /**
     * Performs an action.
     *
     * @param query the requesting component
     * @param actionString the name of the action
     * @param evt the mouse event that generated this action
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
        if (skinWindow != null) {
            return skinWindow.skin;
        }
        return null;
    }

    public JFrame getFrame() {
        return this;
    }

    public void dispose() {
        if (skinWindow != null) {
            skinWindow.dispose();
        }
        super.dispose();
    }

    public Window getWindow() {
        return this;
    }

    public void setWindowState(int state) {
        // State 0 closes, 1 iconifies, 2 maximizes and 3 restores, each followed by the skin's
        // matching state action; any other value is ignored.
        switch (state) {
            case 0:
                // Dispatching WINDOW_CLOSING runs the frame's own close handling instead of
                // disposing the frame directly.
                dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
                break;
            case 1:
                setExtendedState(JFrame.ICONIFIED);
                getSkin().performStateAction(this, "window.minimize");
                break;
            case 2:
                // Is there a bounds that we should use?
                Rectangle maxRect = new Rectangle();
                // The bridge may supply a maximize rectangle, which is used only when it reports
                // true.
                boolean useBounds =
                        getSkin().getBridge().getMaximizeRect(maxRect);
                if (useBounds) {
                    // Maximized bounds must be set before the state change so the maximize uses
                    // them.
                    setMaximizedBounds(maxRect);
                }
                setExtendedState(JFrame.MAXIMIZED_BOTH);
                getSkin().performStateAction(this, "window.maximize");
                break;
            case 3:
                setExtendedState(JFrame.NORMAL);
                Rectangle restoreBounds = getBounds();
                int minWidth = skinWindow.getMinFrameSize().width;
                int minHeight = skinWindow.getMinFrameSize().height;
                // A restored window never shrinks below the skin's minimum frame size, e.g. 200 x
                // 150 with a 320 x 240 minimum becomes 320 x 240.
                restoreBounds.width = Math.max(restoreBounds.width, minWidth);
                restoreBounds.height = Math.max(restoreBounds.height, minHeight);
                if (restoreBounds != getBounds()) {
                    setBounds(restoreBounds);
                }
                getSkin().performStateAction(this, "window.restore");
                break;
        }
    }

    public int getWindowState() {
        // The extended state is a bit mask, so any value other than exactly maximized or exactly
        // iconified, including a combination of both, reports 3.
        switch (getExtendedState()) {
            case JFrame.MAXIMIZED_BOTH:
                return 2;
            case JFrame.ICONIFIED:
                return 1;
            default:
                return 3;
        }
    }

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
