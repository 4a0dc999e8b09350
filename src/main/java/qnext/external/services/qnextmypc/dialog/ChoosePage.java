/*
 * Drives the Choose page of the plugin dialog: it shows an HTML status summary built from the page
 * model and turns skin tokens into the add wizard, the account or client editors and the settings
 * page. The status pane and the four colours are set in initComponents and read by updateStatus,
 * which dispatchEvent calls with the model's enabled flag and three counters. While the add wizard
 * is open it disables the dialog passed to it, and applyToken ignores tokens until the dialog is
 * enabled again. onDispose disposes the wizard and status pane, then hands over to the base class.
 */
package qnext.external.services.qnextmypc.dialog;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinException;

import java.awt.Font;
import java.text.MessageFormat;

import qnext.external.services.common.gui.skinsupport.ComponentLayouts;
import qnext.external.services.common.gui.skinsupport.SkinDefaults;
import qnext.external.services.debug.Debug;
import qnext.external.services.debug.Debug.ErrorLevel;
import qnext.external.services.qnextmypc.accounts.AccountManagerPanel;
import qnext.external.services.qnextmypc.messages.MyPCResource;
import qnext.services.api.SkinAPI;

/**
 * Controller for the Choose page.
 */
class ChoosePage extends BaseWindow {
    /** Status token. */
    private static final String statusToken = "Status";

    /** Add token. */
    private static final String addToken = "Add";

    /** Edit token. */
    private static final String editToken = "Edit";

    /** Settings token. */
    private static final String settingsToken = "Settings";

    /** View token. */
    private static final String viewToken = "View";

    /** Normal color. */
    private String normalColor;

    /** Empty color. */
    private String emptyColor;

    /** Added color. */
    private String addedColor;

    /** Warning color. */
    private String warningColor;

    /** Status pane. */
    private InstanceTextPane statusPane;

    /** User properties wizard. */
    private UserPropertiesWizard wizard;

    /**
     * Constructor.
     *
     * @param skin skin invoker.
     * @param model page model.
     *
     * @throws SkinException exception.
     * @throws NullPointerException exception.
     */
    public ChoosePage(SkinAPI skin, PageModel model) throws SkinException,
            NullPointerException {
        super(skin, null, model);
        /** Update the status information. */
        postEvent(PageModel.KEY_ENABLED, null);
    }

    /**
     * {@inheritDoc}
     */
    protected final String getWindowName() {
        return "PLHTTPMYPCCFGChoose";
    }

    /**
     * {@inheritDoc}
     */
    protected void initComponents() throws SkinException {
        // The pane is switched to HTML because updateStatus sets markup text built for it.
        statusPane = findTextPane(statusToken);
        statusPane.setContentType("text/html");

        ComponentLayouts.removeEditMenuListeners(skinApi.getSkin(), statusPane);

        // The four colours are looked up once by index here and reused on every status refresh.
        // normalColor is written after a '#' in the font tag, so it is expected as bare hex
        // digits.
        normalColor = MyPCResource.getColorHex(0);
        emptyColor = MyPCResource.getColorHex(1);
        addedColor = MyPCResource.getColorHex(2);
        warningColor = MyPCResource.getColorHex(3);
    }

    /**
     * {@inheritDoc}
     */
    protected final void dispatchEvent(int key, Object item) {
        // Key and item are ignored, so any event re-reads all four values and redraws the whole
        // status. The casts unbox into updateStatus's primitive parameters, so a missing (null)
        // value throws NullPointerException and a value of another type throws ClassCastException.
        updateStatus((Boolean) model.getValue(PageModel.KEY_ENABLED), (Integer) model
                .getValue(PageModel.KEY_ENABLED_ACCOUNTS), (Integer) model.getValue(PageModel.KEY_DISABLED_ACCOUNTS),
                (Integer) model.getValue(PageModel.KEY_NEW_CLIENTS));
    }

    /**
     * {@inheritDoc}
     */
    protected void applyToken(InstanceQuery query, String token)
            throws IllegalArgumentException {
        // The add wizard disables this dialog in reloadSelection, and its hide listener enables it
        // again, so while the wizard is open every token is dropped silently.
        if (false == dialog.isEnabled()) {
            return;
        }

        try {
            // Tokens match case-insensitively, so "add" and "ADD" both open the wizard. Edit opens
            // the account panel and View opens the client panel.
            if (addToken.equalsIgnoreCase(token)) {
                openAddWizard();
            } else if (editToken.equalsIgnoreCase(token)) {
                openEditor(false);
            } else if (settingsToken.equalsIgnoreCase(token)) {
                openSettings();
            } else if (viewToken.equalsIgnoreCase(token)) {
                openEditor(true);
            } else {
                // Only SkinException is caught below, so this exception reaches the caller of
                // applyToken.
                throw new IllegalArgumentException("Unknown token: " + token);
            }
        } catch (SkinException e) {
            // A skin failure while opening an editor or the settings page is logged as a warning,
            // and the page stays as it is.
            Debug.logExceptionAt(e, ErrorLevel.WARN);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void onDispose() {
        if (null != wizard) {
            // The field is cleared before dispose runs, so anything reached during disposal finds
            // no wizard to dispose again.
            final UserPropertiesWizard wiz = wizard;

            wizard = null;
            wiz.dispose();
        }

        if (null != statusPane) {
            statusPane.close();
            statusPane = null;
        }

        normalColor = null;
        emptyColor = null;
        addedColor = null;
        warningColor = null;

        // The base class is disposed last, after this page has released its own wizard, pane and
        // colours.
        super.onDispose();
    }

    /**
     * Open the wizard to add user to the plugin.
     */
    private final synchronized void openAddWizard() {
        // Only one add wizard exists at a time: an open one is disposed before a fresh one
        // replaces it. The method is synchronized together with the editor and settings openers on
        // this page.
        if (null != wizard) {
            wizard.dispose();
            wizard = null;
        }

        wizard = new UserPropertiesWizard(skinApi, model, dialog);
        // A null selection starts the wizard with no account to edit, which is the add case. This
        // call also disables the dialog.
        wizard.reloadSelection(null);
    }

    /**
     * Open the wizard to edit user from the plugin.
     *
     * @param isBillableSignature is billable signature request.
     *
     * @throws SkinException exception.
     */
    private final synchronized void openEditor(boolean isBillableSignature)
            throws SkinException {
        AccountManagerPanel managerPanel;
        // true comes from the View token and opens the client panel; false comes from Edit and
        // opens the account panel.
        if ( true == isBillableSignature) {
            managerPanel = AccountManagerPanel.newClientPanel(skinApi, this, model);
        } else {
            managerPanel = AccountManagerPanel.newAccountPanel(skinApi, this, model);
        }
        managerPanel.setVisible(true);
    }

    /**
     * Open the settings dialog.
     *
     * @throws SkinException exception.
     */
    private final synchronized void openSettings() throws SkinException {
        // A new server page is built on each Settings token and shown at once.
        MyPcServerPage.create(skinApi, this, model).setVisible(true);
    }

    /**
     * Update status information.
     *
     * @param enabled enabled state.
     * @param enabledAccounts number of enabled accounts.
     * @param disabledAccounts number of disabled accounts.
     * @param newClients number of new clients.
     */
    private final void updateStatus(boolean enabled, int enabledAccounts, int disabledAccounts,
            int newClients) {
        final String status = enabled ? MyPCResource
                .getString(MyPCResource.CHOOSEDLG_STATUS_ENABLE) : MyPCResource
                .getString(MyPCResource.CHOOSEDLG_STATUS_DISABLE);

        final Font font = SkinDefaults.getLabelFont(skinApi.getSkin());

        final String description = MyPCResource
                .getString(MyPCResource.CHOOSEDLG_STATUS_DESCRIPTION);

        // The font tag carries the skin label font's size and family and the normal colour. The
        // localized description inside it is the MessageFormat pattern whose placeholders receive
        // the arguments below.
        final String formatter = "<html><body><font style=\""
                + "font-size: " + font.getSize() + ";" + " font-family: "
                + font.getFamily() + ";"
                + "\"" + " color=\"#" + normalColor  + "\"" + ">"
                + description + "</font></body></html>";

        // Both account counts share one colour. For example, 0 enabled and 3 disabled show both
        // counts in the normal colour.
        boolean hasCounters = enabledAccounts > 0 || disabledAccounts > 0;

        // Arguments go in this order: status colour, status text, enabled-count colour, enabled
        // count, disabled-count colour, disabled count, new-clients colour, new-clients count.
        // Example: enabled with 2 enabled, 0 disabled and 1 new client gives the status in the
        // added colour, both counts in the normal colour and the new-clients count in the warning
        // colour. Counts pass through String.valueOf, so MessageFormat applies no locale number
        // grouping to them.
        final String text = MessageFormat.format(formatter, enabled ? addedColor
                : emptyColor, status, hasCounters ? normalColor : emptyColor,
                String.valueOf(enabledAccounts), hasCounters ? normalColor
                        : emptyColor, String.valueOf(disabledAccounts), newClients > 0 ? warningColor
                        : normalColor, String.valueOf(newClients));

        // Any failure while setting the text is logged, and the previous status stays shown.
        try {
            statusPane.setText(text);
        } catch (Exception e) {
            Debug.logExceptionAt(e, ErrorLevel.WARN);
        }
    }
}
