/*
 * Runs a window's resizeComponents on the Swing event dispatch thread, directly when already
 * there, and otherwise queued with invokeLater so the caller doesn't wait.
 */
package qnext.external.services.file.common.gui;

import com.zalrelix.skin.SkinWindow;

import javax.swing.SwingUtilities;

public class ResizeUtil {
    public static void resizeSafely(final SkinWindow window) {
        if (SwingUtilities.isEventDispatchThread()){
            window.resizeComponents();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    window.resizeComponents();
                }
            });
        }
    }
}
