/*
 * Shows a skinned dialog that offers three exit choices: shut down, log out and restart, or plain
 * restart. Its combo box selects one, and its description label follows the selection. The skin's
 * "ok" action sets confirmed and runs the selected choice; performSelectedAction only hides the
 * dialog when confirmed is false. The item labels and descriptions have "%1" replaced by the
 * current account's name.
 */
package qnext.client;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.FrameItem;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.Toolbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import qnext.client.server.QNextServer;
import qnext.services.api.SkinAPI;

public class ShutdownDialogHandler implements ApplicationCallback
{
    /**
     * These values are compared with the combo box's selected index, so the skin's item order must
     * match them. Any other index runs nothing.
     */
    private static final int ACTION_SHUT_DOWN = 0;
    private static final int ACTION_LOG_OUT_RESTART = 1;
    private static final int ACTION_RESTART = 2;

    private QNextServer server = null;
    private SkinDialog dialog = null;
    private SkinAPI skinApi = null;
    private InstanceComboBox actionBox = null;
    private InstanceLabel descriptionLabel = null;
    /**
     * Public and never set back to false in this class, so once "ok" has been received, later
     * performSelectedAction calls act on the current selection without a new confirmation.
     */
    public boolean confirmed = false;

    public ShutdownDialogHandler(QNextServer server, JFrame parentFrame)
    {
        this.server			= server;
        this.skinApi		= new SkinAPI(server);
        try {
            this.createDialog(parentFrame);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showDialog() { show(); }

    public void show()
    {
        if (dialog!=null)
        {
            dialog.setVisible(true);
        }
    }

    public void performSelectedAction()
    {
        if (dialog!=null)
        {
             dialog.setVisible(false);
        }
        // The dialog is hidden first on every path, so a cancelled dialog is also closed.
        if (confirmed)
        {
            int itemNum = actionBox.getFrameItemSelected(0);
            switch(itemNum)
            {
                case ACTION_SHUT_DOWN:
                    server.qnextClient.setShutDown();
                    // Marks the client as shutting down, then sends a WINDOW_CLOSING event to the
                    // main frame so that the frame's normal close handling runs.
                    server.getMainFrame().dispatchEvent(new WindowEvent(server.getMainFrame(), WindowEvent.WINDOW_CLOSING));
                    break;
                case ACTION_LOG_OUT_RESTART:
                    // Clearing the saved password before the restart is the only difference from a
                    // plain restart.
                    server.getAccounts().getCurrentAccount().setPasswordSaved(false);
                    server.nodeListener.applicationRestart();
                    break;
                case ACTION_RESTART:
                    server.nodeListener.applicationRestart();
                    break;
            }
        }
    }

    public void disposeDialog()
    {
        if (dialog!=null)
        {
            dialog.dispose();
        }
    }

    private void updateDescription()
    {
        int itemNum 	= actionBox.getFrameItemSelected(0);
        // For example, selected index 1 reads the string entry "shutdown.Description.1".
        String itemKey 	= new StringBuffer()
        .append("shutdown.Description.")
        .append(itemNum).toString();

        String s = server.skin.findStringTableEntry(itemKey);
        s = Toolbox.replaceAll(s, "%1", server.getAccounts().getCurrentAccount().getName());
        descriptionLabel.setText(s);
    }

    void createDialog(JFrame parentFrame) throws Exception
    {
        this.dialog = new SkinDialog(server.skin, this, parentFrame, "SHUTDOWN", true, null);

        this.actionBox = (InstanceComboBox)dialog.getSkinContentPane()
        .findComponent("SHUTDOWN.action", InstanceComboBox.class, true);

        this.descriptionLabel = (InstanceLabel)dialog.getSkinContentPane()
        .findComponent("SHUTDOWN.description", InstanceLabel.class, true);

        // Item labels are rewritten one by one, and an item that is not a FrameItem or cannot be
        // changed is skipped without stopping the rest.
        for (int i = 0; i < actionBox.getItemCount(); i++) {
            try {
                FrameItem fi = (FrameItem)actionBox.getItemAt(i);
                String s = fi.getLabel();
                s = Toolbox.replaceAll(s, "%1", server.getAccounts().getCurrentAccount().getName());
                fi.setLabel(s);
            } catch (Throwable t) {
            }
        }

        actionBox.addActionListener(
        new ActionListener()
        {
			public void actionPerformed(ActionEvent e)
            {
                updateDescription();
            }
        });

        // Called once after the listener is added, so the label matches the initial selection
        // before any change event.
        updateDescription();
    }

    public void parseAction(InstanceQuery component, String[] actionTokens, int len)
    {
        // Only "ok" in the third token is handled; other actions leave the dialog and confirmed
        // flag alone.
        if (len > 2) {
            if (actionTokens[2].equalsIgnoreCase("ok")) {
                confirmed = true;
                performSelectedAction();
            }
        }
    }
}
