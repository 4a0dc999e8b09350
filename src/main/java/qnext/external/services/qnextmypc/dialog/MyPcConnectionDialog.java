/*
 * Asks on the event thread while the caller's thread blocks. showAndWait resets the answer,
 * schedules show, then waits on this object's monitor until answer clears waiting or the deadline
 * passes. Buttons reach answer through parseAction; closing the window and requestClose reach it
 * with 0. Only the first answer given while waiting is kept. The window is built once and reused
 * until requestClose disposes it.
 */
package qnext.external.services.qnextmypc.dialog;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

import qnext.external.services.common.gui.skinsupport.ComponentLayouts;
import qnext.external.services.qnextmypc.messages.MyPCResource;
import qnext.services.api.SkinAPI;

/**
 * Asks the local user whether a remote viewer may connect: accept (1), always accept without
 * asking (2) or deny (3). Closing the window, or no answer within 30 seconds, answers 0.
 */
public class MyPcConnectionDialog implements ApplicationCallback {
    public static final String FRAME_NAME = "MyPCConnection";
    /**
     * In milliseconds: 30 * 1000 is the 30 seconds a question waits.
     */
    private static final long ANSWER_TIMEOUT = 30 * 1000;
    /**
     * The order gives the answers: parseAction answers index + 1, so Accept is 1, Always 2 and
     * Deny 3.
     */
    private static final String[] ANSWERS = { "Accept", "Always", "Deny" };

    private final SkinAPI skin;
    private SkinDialog dialog;
    /**
     * Guarded by this object's monitor; it is true only while showAndWait waits, so answers that
     * come later are dropped.
     */
    private boolean waiting;
    private int answer;

    /**
     * Reads the frame of the question, mypcconnection.xml beside the service's classes, unless the
     * skin has it; owner is an object of the service.
     */
    public static void ensureFrameLoaded(SkinAPI skin, Object owner) {
        if (false == skin.getUtility().frameExists(FRAME_NAME)
                && null == skin.loadSkinExtension(owner, MyPCResource.CONFIG_XML_PATH, MyPCResource.PACKAGE_PATH)) {
            throw new IllegalStateException("Cannot read the skin extension " + MyPCResource.CONFIG_XML_PATH);
        }
    }

    public MyPcConnectionDialog(SkinAPI skin) {
        this.skin = skin;
    }

    /**
     * Shows the question and waits for the answer; called off the event thread.
     */
    public int showAndWait(final String text) {
        // Set before show is scheduled, so an answer that comes at once still finds waiting true.
        synchronized (this) {
            answer = 0;
            waiting = true;
        }
        ComponentLayouts.invokeLater(new Runnable() {
            public void run() {
                show(text);
            }
        });
        synchronized (this) {
            long end = System.currentTimeMillis() + ANSWER_TIMEOUT;
            try {
                long left;
                // Loops because wait can return early; left is worked out again each turn, and
                // once it reaches 0 the question ends with answer still 0.
                while (waiting && (left = end - System.currentTimeMillis()) > 0) {
                    wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Cleared here too, so an answer after a timeout or an interrupt no longer changes the
            // result.
            waiting = false;
        }
        // Hides the window on the event thread, whatever ended the wait.
        ComponentLayouts.invokeLater(new Runnable() {
            public void run() {
                if (null != dialog) {
                    dialog.setVisible(false);
                }
            }
        });
        return answer;
    }

    private void show(String text) {
        // With HIDE_ON_CLOSE the window survives a close and is reused for the next question.
        if (null == dialog) {
            dialog = skin.getUtility().createSkinDialog(this, skin.getFrame(SkinAPI.FRAME_MAIN), FRAME_NAME, false, null);
            dialog.setTitle(MyPCResource.getString(MyPCResource.SERVER_NAME));
            dialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            dialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    answer(0);
                }
            });
        }
        InstanceQuery message = dialog.getSkinContentPane().findComponent(FRAME_NAME + ".Text");
        // The text goes into a text component or a label; any other component leaves it unchanged.
        if (message instanceof JTextComponent) {
            ((JTextComponent) message).setText(text);
        } else if (message instanceof JLabel) {
            ((JLabel) message).setText(text);
        }
        ComponentLayouts.centerOnScreen(dialog);
        dialog.setVisible(true);
        dialog.toFront();
    }

    private synchronized void answer(int choice) {
        if (waiting) {
            answer = choice;
            waiting = false;
            notifyAll();
        }
    }

    /**
     * Ends a pending question with no answer; with dispose set the window goes too.
     */
    public void requestClose(final boolean dispose) {
        // Answers before the hide is scheduled, so a waiting thread is released even when the
        // window was never shown.
        answer(0);
        ComponentLayouts.invokeLater(new Runnable() {
            public void run() {
                if (null != dialog) {
                    dialog.setVisible(false);
                    if (dispose) {
                        dialog.dispose();
                        dialog = null;
                    }
                }
            }
        });
    }

    public void parseAction(InstanceQuery query, String[] tokens, int count) {
        for (int i = 0; i < ANSWERS.length; i++) {
            // Only the last token is compared, ignoring case; an action that matches no answer is
            // ignored.
            if (ANSWERS[i].equalsIgnoreCase(tokens[count - 1])) {
                answer(i + 1);
            }
        }
    }
}
