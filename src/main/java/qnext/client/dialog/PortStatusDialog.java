/*
 * Wraps a non-modal skin dialog named "PORT_STATUS", owned by the client's main frame. It is built
 * once in the constructor and then shown, hidden or disposed on demand. If building it throws, the
 * error is printed and the field stays null, so every later show, hide or dispose call does
 * nothing.
 */
package qnext.client.dialog;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;

import qnext.client.server.QNextServer;

/**
 *  Skin dialog showing the client's port status.
 */
public class PortStatusDialog implements ApplicationCallback {


    /**
     * Null until createDialog succeeds; each public method checks it before use.
     */
    private SkinDialog portStatusDialog = null;
    private QNextServer clientContext = null;

    /**
     *  Construct the Port Status dialog class.
     */
    public PortStatusDialog(QNextServer appContext) {
        this.clientContext = appContext;
        try {
            createDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     *  Show the port status dialog
     */
    public void showDialog() {
        if (portStatusDialog != null) {
            portStatusDialog.setVisible(true);
        }
    }

    /**
     *  Hide the port status dialog
     */
    public void hideDialog() {
        if (portStatusDialog != null) {
            portStatusDialog.setVisible(false);
        }
    }

    public void disposeDialog() {
        if (portStatusDialog != null) {
            portStatusDialog.dispose();
        }
    }

    public void parseAction(InstanceQuery source, String[] parsedAction, int parsedLength) {

    }

    private void createDialog() throws Exception{

        // Reads the skin and main frame from clientContext, so the context must be set first,
        // which the constructor does before calling this.
        portStatusDialog = new SkinDialog(
                clientContext.skin,
                this,
                clientContext.getMainFrame(),
                "PORT_STATUS",
                false,
                null);
    }
}
