/*
 * Edits one server entry in a skinned dialog opened from a parent dialog. loadEntry disables the
 * parent, copies the entry into ConnectionEditPanel and shows the form. onConfirm trims and checks
 * the fields; on any failure it shows an error box and keeps the form open. On success it hides
 * the form, re-enables the parent and calls the parent's onConfirm, which reads the values back
 * through the getters. The confirmed flag is shared with the frame listener, so a hide that did
 * not come from a successful confirm goes through onCancel and also gives control back to the
 * parent.
 */
package qnext.external.services.irc.qnext.gui.qnext.connectionedit;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.ComboBoxModel;

import qnext.external.services.common.gui.skin.SkinActionHandler;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinDialogController;
import qnext.external.services.common.gui.skin.SkinThreads;
import qnext.external.services.irc.qnext.data.messages.MessageIds;
import qnext.external.services.irc.qnext.messages.MessageResources;
import qnext.external.services.irc.qnext.data.servers.model.ServerEntry;
import qnext.external.services.irc.qnext.gui.qnext.dialogs.DialogActionHandler;
import qnext.external.services.irc.qnext.gui.qnext.dialogs.DialogActions;
import qnext.external.services.irc.qnext.gui.qnext.dialogs.servers.ServerListDialog;
import qnext.external.services.irc.qnext.util.Validator;
import qnext.services.api.SkinAPI;

public class ConnectionEditDialog extends SkinDialogController implements DialogActions {
    private final ConnectionEditPanel panel = new ConnectionEditPanel();
    private final SkinDialog dialog;
    private final SkinComponent parentActions;
    private SkinFrameAdapter frameAdapter;
    /**
     * Set only by loadEntry and read by pushToPanel and the duplicate-address check in onConfirm,
     * so loadEntry must run before onConfirm or refresh.
     */
    private ServerEntry entry;
    /**
     * Cleared in loadEntry and set just before a confirmed hide; while it is true, hiding the
     * window does not count as a cancel.
     */
    private boolean confirmed;

    /**
     * The parent dialog is both the owner of the new frame and the one that is disabled while
     * editing; parentActions receives the confirm and cancel callbacks.
     */
    public ConnectionEditDialog(SkinAPI api, SkinDialog dialog,
                                SkinComponent parentActions) {
        this.context = this.panel.createContext();
        this.context.setSkinApi(api);
        this.context.setOwner(dialog.getFrame());
        SkinActionHandler handler = new DialogActionHandler() {
            @Override
            protected String getSkinId() {
                return ConnectionEditSkin.getInstance().getId();
            }
        };
        handler.setListener(this);
        this.context.setActionHandler(handler);
        this.dialog = dialog;
        this.parentActions = parentActions;
        setupFrameAdapter();
        // The editor becomes modal only when the parent dialog is modal.
        if (dialog.isModal()) {
            this.getDialog().setModal(true);
        }
    }

    /**
     * Called once from the constructor, after the context has its owner and action handler. It
     * builds the panel and then registers the hide listener on that panel's skin frame.
     */
    private void setupFrameAdapter() {
        this.context.getPanel().build();
        // Hiding the frame by any route other than confirm is treated as cancel, so closing the
        // window still re-enables the parent.
        this.frameAdapter = new SkinFrameAdapter() {
            public void windowHidden() {
                if (!ConnectionEditDialog.this.confirmed) {
                    ConnectionEditDialog.this.onCancel();
                }
            }
        };
        this.context.getSkinFrame().addSkinFrameListener(this.frameAdapter);
    }

    public void setDialogTitle(String title) {
        this.context.getSkinFrame().getSkinContentPane().setTitle(title);
    }

    /**
     * A null size leaves the bounds unchanged. Example: parent bounds (100, 50, 800x600) with size
     * 400x300 give x = 100 + (800 - 400) / 2 = 300 and y = 50 + (600 - 300) / 2 = 200.
     */
    public void setDialogSize(Dimension size) {
        if (size != null) {
            // center the dialog over its parent window
            Rectangle bounds = this.context.getParentWindow().getBounds();
            int x = (int) (bounds.getX() + (bounds.getWidth() - size.getWidth()) / 2.0D);
            int y = (int) (bounds.getY() + (bounds.getHeight() - size.getHeight()) / 2.0D);
            ((SkinDialog) this.context.getSkinFrame()).setBounds(x, y, (int) size.getWidth(), (int) size.getHeight());
        }
    }

    public void onOpen() {
    }

    /**
     * The frame listener is removed on the event thread before the base controller is torn down.
     */
    @Override
    public void destroy() {
        SkinThreads.runInEventThread(new Runnable() {
            public void run() {
                ConnectionEditDialog.this.context.getSkinFrame().removeSkinFrameListener(ConnectionEditDialog.this.frameAdapter);
            }
        });
        super.destroy();
    }

    public void setNetworkModel(ComboBoxModel model) {
        this.panel.setNetworkModel(model);
    }

    /**
     * Each text getter trims its field, so both validation and the parent see the values without
     * surrounding spaces.
     */
    public String getServer() {
        return this.panel.getServer().trim();
    }

    public String getAddress() {
        return this.panel.getAddress().trim();
    }

    public Object getNetwork() {
        return this.panel.getNetwork();
    }

    public String getPort() {
        return this.panel.getPort().trim();
    }

    public String getPassword() {
        return this.panel.getPassword().trim();
    }

    /**
     * The parent stays disabled until onConfirm succeeds or onCancel runs. Calling this again
     * resets confirmed, so the hide-as-cancel rule applies again for each new edit.
     */
    public final void loadEntry(ServerEntry serverinfo) {
        this.dialog.setEnabled(false);
        this.confirmed = false;
        this.entry = serverinfo;
        pushToPanel();
        this.panel.focusServer();
        this.showDialog(true);
    }

    public final void onReset() {
    }

    private void pushToPanel() {
        this.panel.setServer(this.entry.getServer());
        this.panel.setAddress(this.entry.getAddress());
        this.panel.setNetwork(this.entry.getNetwork());
        this.panel.setPort(this.entry.getPort());
        this.panel.setPassword(this.entry.getPassword());
    }

    /**
     * Checks run in this order: network, address, port, then duplicate address. The first one that
     * fails sets the message. An empty server name is checked separately and is only reported when
     * all the later checks pass, because any later failure overwrites its message.
     */
    public void onConfirm() {
        String server = this.getServer();
        String address = this.getAddress();
        String port = this.getPort();
        Object net = this.getNetwork();
        String errorText = null;
        MessageResources resources = MessageResources.create(this.context.getSkinApi().getSkin());
        if (server.length() == 0) {
            errorText = resources.get(MessageIds.EMPTY_SERVER);
        }

        // A missing selection and the entry whose text is "All" are both rejected, so a single
        // concrete network must be chosen.
        if (net == null || net.toString().equals("All")) {
            errorText = resources.get(MessageIds.NO_NETWORK);
        } else if (false == isValidAddress(address)) {
            errorText = resources.get(MessageIds.INVALID_ADDRESS);
        } else if (false == isValidPort(port)) {
            errorText = resources.get(MessageIds.INVALID_PORT);
        } else if (false == address.equals(this.entry.getAddress())
                && this.parentActions instanceof ServerListDialog
                && ((ServerListDialog) this.parentActions).containsAddress(address)) {
            // This check runs only when the address differs from the one loaded and the parent is
            // a ServerListDialog. Keeping the entry's own address never counts as a duplicate;
            // changing it to one already in that list does.
            errorText = resources.get(MessageIds.DUPLICATE_ADDRESS);
        }

        if (null != errorText) {
            CommonDialog errdlg = CommonDialog.createErrorDialog(this.context.getSkinApi(), this.getDialog(), resources.get(MessageIds.ERROR_TITLE), errorText);
            // The error box is shown without a hide listener when the parent is modal, and with an
            // empty hide listener otherwise. In both cases the edit form stays open for
            // correction.
            if (this.dialog.isModal()) {
                errdlg.show(1);
            } else {
                errdlg.show(1, new IHideListener() {
                    public void hidden(AbstractShowable showable) {
                    }
                });
            }

        } else {
            // confirmed must be true before showDialog(false), because the resulting windowHidden
            // event would otherwise treat the hide as a cancel and also call the parent's
            // onCancel.
            this.confirmed = true;
            this.showDialog(false);
            this.dialog.setEnabled(true);
            this.dialog.requestFocus();
            this.parentActions.onConfirm();
        }
    }

    /**
     * Undoes the parent disable done by loadEntry. It runs both from the cancel action and from
     * any unconfirmed hide of the window.
     */
    public void onCancel() {
        this.dialog.setEnabled(true);
        this.dialog.requestFocus();
        this.parentActions.onCancel();
    }

    /**
     * Copies the loaded entry into the fields again, which discards any unconfirmed typing.
     */
    public void refresh() {
        this.pushToPanel();
    }

    private static boolean isValidAddress(String address) {
        return Validator.isValidAddress(address);
    }

    private static boolean isValidPort(String str) {
        return Validator.isValidPort(str);
    }
}
