/*
 * Shows a skinned dialog that counts down 30 seconds, then restarts the application. The skin can
 * restart at once or hide the dialog through parseAction. A static flag allows one countdown per
 * process, whichever instance asks. Once the count reaches zero, or the restart action is chosen,
 * the current account is marked encrypted, the dialog is hidden and the server's restart is
 * triggered.
 */
package qnext.client;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.Toolbox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Timer;

import qnext.client.server.QNextServer;
import qnext.services.api.SkinAPI;

public class RestartDialogHandler implements ApplicationCallback
{
    private QNextServer server = null;
    private SkinDialog dialog = null;
    private SkinAPI skinApi = null;
    private InstanceLabel reasonLabel = null;
    private InstanceLabel timeLabel = null;

    /**
     * Static and never cleared, so after the first showRestartDialog call, later calls on any
     * instance do nothing, even if the dialog was hidden.
     */
    private static boolean restartRequested = false;

    private Timer countdownTimer = null;
    /**
     * Not reset after it is used; a stopped countdown cannot be started again with a fresh 30
     * seconds.
     */
    private int secondsRemaining = 30;

    public RestartDialogHandler(QNextServer server)
    {
        this.server			= server;
        this.skinApi		= new SkinAPI(server);
        try {
            this.createDialog();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showRestartDialog(String reason)
    {
        // The dialog fields can be null if createDialog failed in the constructor, so each use
        // checks them first.
        if (!restartRequested)	{
            restartRequested = true;
            if (this.reasonLabel != null) {
                this.reasonLabel.setText(reason);
            }
            AbstractAction action = new AbstractAction()
            {
				// Swing's Timer fires on the event thread once per second. Starting from 30, the
				// label shows 29, 28 and so on down to 0, and the restart runs on the tick that
				// reaches 0. No further ticks come after that because hideDialog stops the timer.
				public void actionPerformed(ActionEvent e) {
                    if (secondsRemaining > 0) {
                        secondsRemaining--;
                        updateTimeLabel();
                        if (secondsRemaining == 0) {
                            restartApplication();
                        }
                    }
                }
            };
            countdownTimer = new Timer(1000, action);
            countdownTimer.start();
            if (dialog!=null)
            {
                dialog.setVisible(true);
            }
        }
    }

    private void restartApplication()
    {
        // Runs before the dialog is hidden and the restart is triggered, so the account carries
        // the encrypted flag into the restart.
        server.getAccounts().getCurrentAccount().setEncrypted(true);
        hideDialog();
        server.nodeListener.applicationRestart();
    }

    public void hideDialog()
    {
        // Stopping and dropping the timer keeps a hidden dialog from still restarting when the
        // count runs out.
        if (countdownTimer != null)	{
            countdownTimer.stop();
            countdownTimer = null;
        }
        if (dialog!=null)
        {
            dialog.setVisible(false);
        }
    }

    public void disposeDialog()
    {
        if (dialog!=null)
        {
            dialog.dispose();
        }
    }

    private void updateTimeLabel()
    {
        // The "restart.Time" skin string has "%1" replaced by the remaining seconds.
        String s = server.skin.findStringTableEntry("restart.Time");
        s = Toolbox.replaceAll(s, "%1", Integer.toString(secondsRemaining));
        if (timeLabel != null) {
            timeLabel.setText(s);
        }
    }

    private void createDialog() throws Exception
    {
        this.dialog = new SkinDialog(server.skin, this, server.getMainFrame(), "RESTART", false, null);
        this.reasonLabel = (InstanceLabel)dialog.getSkinContentPane()
        .findComponent("RESTART.reason", InstanceLabel.class, true);

        this.timeLabel = (InstanceLabel)dialog.getSkinContentPane()
        .findComponent("RESTART.time", InstanceLabel.class, true);
        updateTimeLabel();
    }

    /**
     * Only the third action token is looked at: "restart" skips the countdown and "hide" cancels
     * it. Other values, or fewer than three tokens, do nothing.
     */
    public void parseAction(InstanceQuery component, String[] actionTokens, int len)
    {
        if (len > 2)
        {
            if (actionTokens[2].equalsIgnoreCase("restart"))
            {
               restartApplication();
            }
            else if (actionTokens[2].equalsIgnoreCase("hide"))
            {
                hideDialog();
            }
        }
    }

}
