package qnext.client.url;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.StatusControl;

import qnext.client.server.QNextServer;

public class OpenUrlDialog implements ApplicationCallback, URLResolver.ResolveCallback {
    private QNextServer server;


    /**
     * A dialog that allows the user to enter a PeerLink URL to navigate to.
     */
    private SkinDialog dialog = null;
    private InstanceTextField urlField = null;
    private InstanceLabel statusLabel = null;
    private StatusControl statusControl = null;

    /**
     * Creates a new open url dialog
     */
    public OpenUrlDialog(QNextServer server) {
        this.server = server;
        try {
            buildDialog();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show the dialog
     */
    public void open() { show(); }

    /**
     * The status and field are reset only when the dialog was hidden, so showing an already
     * visible dialog keeps the text of a resolve in progress.
     */
    public void show() {
        if (dialog != null) {
            if (!dialog.isVisible()) {
                showStatus("");
                resetUrlField();
            }
            dialog.setVisible(true);
        }
    }

    /**
     * Hide the dialog
     */
    public void hide() {
        if (dialog != null) {
            dialog.setVisible(false);
        }
    }

    /**
     * Dispose the dialog resources
     */
    public void disposeDialog() {
        if (dialog != null) {
            dialog.dispose();
        }
    }

    private void resetUrlField() {
        urlField.setEnabled(true);
        urlField.setText("");
        urlField.requestFocusInWindow();
    }

    private void disableUrlField() {
        urlField.setEnabled(false);
    }

    /**
     * Clears the steady status first. The 2 is the same identity that buildDialog registers as
     * "error" with the error colour.
     */
    public void showError(String error) {
        if (statusControl != null) {
            statusControl.setStatus("");
            statusControl.setTimedStatus(2, error);
        }
    }

    public void showStatus(String status) {
        if (statusControl != null) {
            statusControl.setStatus(status);
        }
    }

    /**
     * Executed when an action is executed from skin opening.
     * @param component
     * @param events
     * @param modifiers
     */
    public void parseAction(InstanceQuery component, String[] events, int modifiers) {
        // Events with modifiers of 2 or less are ignored. Actions are also ignored while the field
        // is disabled, which stops a second resolve from starting while one is running.
        if (modifiers <= 2) {
            return;
        }
        if (!urlField.isEnabled()) {
            return;
        }
        if (events[2].equalsIgnoreCase("open")) {
            String url = QNURL.paramDecode(urlField.getText().trim().toLowerCase());
            if (url.length() > 0) {
                if (!url.startsWith("qn://")) {
                    url = "qn://" + url;
                }
                try {
                    showStatus(server.skin.findStringTableEntry("openurl.Connecting") + url);
                    server.urlHandler.startResolve(url, this);
                    // The field is disabled only if startResolve returns normally. A malformed URL
                    // makes the QNURL constructor throw UrlException, and the field is reset
                    // instead.
                    disableUrlField();
                }
                catch (UrlException e) {
                    showError(e.getMessage());
                    resetUrlField();
                }
            }
        }
    }

    private void buildDialog() throws Exception {
        dialog = new SkinDialog(server.skin, this, server.getMainFrame(), "OPEN_URL", false, null);

        urlField = (InstanceTextField)dialog.getSkinContentPane().findComponent(
            "OPEN_URL.url", InstanceTextField.class, true);

        statusLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent(
            "OPEN_URL.status", InstanceLabel.class);

        // Without a status label, statusControl stays null and both showStatus and showError do
        // nothing.
        if (statusLabel != null) {
            statusControl = new StatusControl(statusLabel);
            java.awt.Color colorError = server.skin.resolveColor("ControlPanel.Status.Error.Color", new java.awt.Color(128, 0, 0));

            statusControl.registerIdentity(2, "error", colorError);
        }
    }

    public void onResolved(QNURL url) {
        hide();
    }

    public void onFailed(QNURL url, int error) {
        // For uid 332 and zone "text zone", the message is the skin's error text followed by "332
        // - text zone".
        showError(server.skin.findStringTableEntry("openurl.Error") + url.getUID() + " - " + url.getZone());
        resetUrlField();
    }

    public void onStateChanged(QNURL url, int state) {
        // Intermediate states are not shown.
    }
}
