/*
 * Manages the notify list, a table of nicknames with notes and sound and whois flags. The table
 * shows a NotifyTableModel, and add and edit open one NotifyEditDialog that is reused for every
 * edit. That editor calls back into onConfirm or onCancel, and the selected field remembers
 * whether the confirm adds a new entry or replaces an existing one. Registered NotifyHandler
 * listeners receive the NotifyState settings on registration and again whenever settings are
 * applied.
 */
package qnext.external.services.irc.qnext.gui.qnext.notify;

import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinDialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.common.gui.skin.SkinActionHandler;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinThreads;
import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.irc.qnext.gui.qnext.config.BaseGui;
import qnext.external.services.irc.qnext.gui.qnext.dialogs.notify.edit.NotifyEditDialog;
import qnext.external.services.irc.qnext.gui.qnext.views.notify.NotifyView;
import qnext.external.services.irc.qnext.gui.qnext.views.notify.NotifyViewHandler;
import qnext.services.api.SkinAPI;

public class NotifyDialog extends BaseGui implements NotifyActions, SkinComponent {
    /**
     * Contains only NotifyHandler instances; applySettings casts it on that basis.
     */
    private LinkedList listeners;
    private InstanceTable table;
    private NotifyTableModel model;
    private ListSelectionListener selectionListener;
    private MouseAdapter mouseListener;
    /**
     * Null means the next confirm adds a new entry. Otherwise it is the entry being edited, which
     * the confirm replaces in place.
     */
    private NotifyEntry selected;
    /**
     * Created lazily by the first add or edit and destroyed together with this dialog.
     */
    private NotifyEditDialog editor;

    public NotifyDialog(SkinAPI api) {
        super(api);

        // Any failure while building the view, context or model is logged rather than rethrown, so
        // the object can exist with those fields unset.
        try {
            this.view = new NotifyView();
            this.context = this.view.createContext();
            this.context.setSkinApi(api);
            SkinActionHandler handler = new NotifyViewHandler();
            handler.setListener(this);
            this.context.setActionHandler(handler);
            this.model = new NotifyTableModel();
            this.listeners = new LinkedList<>();
        } catch (Exception e) {
            ErrorLogger.log("KIRCNotifyGui not initialized", ErrorLogger.Level.ERROR, true);
            ErrorLogger.log(e, ErrorLogger.Level.ERROR);
        }

    }

    /**
     * Wires the table after the base init has built the view. Columns cannot be reordered and only
     * one row can be selected at a time (mode 0 is single selection).
     */
    @Override
    public void init() throws Exception {
        super.init();
        this.table = ((NotifyView) this.view).getTable();
        this.table.getTableHeader().setReorderingAllowed(false);
        this.table.setModel(this.model);
        this.table.getSelectionModel().setSelectionMode(0);
        this.mouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click on an enabled table opens the editor on the row under the
                // selection.
                if (e.getClickCount() == 2 && NotifyDialog.this.table.isEnabled()) {
                    NotifyDialog.this.onEdit();
                }

            }
        };
        this.selectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // The edit and delete actions are enabled only when a row is selected, and only
                // once the selection has settled, not while it is still being adjusted.
                if (false == e.getValueIsAdjusting()) {
                    boolean selected = NotifyDialog.this.table.getSelectedRow() != -1;
                    ((NotifyView) NotifyDialog.this.view).setSelectionActionsEnabled(selected);
                }

            }
        };
        this.table.getSelectionModel().addListSelectionListener(this.selectionListener);
        this.table.addMouseListener(this.mouseListener);
    }

    @Override
    public void destroy() {
        SkinThreads.runInEventThread(new Runnable() {
            public void run() {
                NotifyDialog.this.table.getSelectionModel().removeListSelectionListener(NotifyDialog.this.selectionListener);
                NotifyDialog.this.table.removeMouseListener(NotifyDialog.this.mouseListener);
                if (null != NotifyDialog.this.editor) {
                    NotifyDialog.this.editor.destroy();
                }

            }
        });
        super.destroy();
    }

    /**
     * After the base class applies the settings, every listener receives the same settings object
     * from NotifyState.
     */
    @Override
    public void applySettings() throws IllegalStateException {
        super.applySettings();
        for (NotifyHandler listener : (LinkedList<NotifyHandler>) this.listeners) {
            listener.settingsChanged(((NotifyState) this.configuration).getSettings());
        }

    }

    /**
     * A new listener is given the current settings at once, so it does not wait for the next
     * applySettings. Null is ignored.
     */
    public void addListener(NotifyHandler listener) {
        if (listener != null) {
            this.listeners.add(listener);
            listener.settingsChanged(((NotifyState) this.configuration).getSettings());
        }

    }

    public void removeListener(NotifyHandler listener) {
        this.listeners.remove(listener);
    }

    private NotifyEditDialog createEditor() {
        return new NotifyEditDialog(this.skinApi, (SkinDialog) this.context.getSkinFrame(), this);
    }

    /**
     * Clearing selected makes the next confirm add the entry rather than replace one.
     */
    public void onAdd() {
        if (null == this.editor) {
            this.editor = this.createEditor();
        }

        this.selected = null;
        this.editor.showNew();
    }

    /**
     * Remembers the selected entry so onConfirm can find its row again by index lookup.
     */
    public void onEdit() {
        if (null == this.editor) {
            this.editor = this.createEditor();
        }

        int index = this.table.getSelectedRow();
        this.selected = this.model.getEntry(index);
        if (this.selected != null) {
            this.editor.showEntry(this.selected);
        }

    }

    /**
     * When the last row is removed, the edit and delete actions are disabled because nothing is
     * left to select.
     */
    public void onDelete() {
        this.model.removeRow(this.table.getSelectedRow());
        if (this.model.isEmpty()) {
            ((NotifyView) this.view).setSelectionActionsEnabled(false);
        }

    }

    /**
     * The nick and note are trimmed. A blank nick changes nothing and leaves selected as it was.
     * In edit mode the row is found by indexOf, which matches on nick, so the new entry replaces
     * the row whose nick equals the edited entry's nick.
     */
    public void onConfirm() {
        String nick = this.editor.getNick().trim();
        String note = this.editor.getNote().trim();
        boolean soundOnline = this.editor.isSoundOnline();
        boolean soundOffline = this.editor.isSoundOffline();
        boolean whois = this.editor.isPerformWhois();
        if (nick.length() != 0) {
            NotifyEntry entry = new NotifyEntry(nick, note, soundOnline, soundOffline, whois);
            if (null == this.selected) {
                this.model.addEntry(entry);
            } else {
                int index = this.model.indexOf(this.selected);
                this.model.updateEntry(entry, index);
            }

            this.selected = null;
        }
    }

    public void onCancel() {
        this.selected = null;
    }
}
