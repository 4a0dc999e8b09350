/*
 * Runs the DCC file-filter editor page. The constructor builds the FileFiltersPanel skin view,
 * routes its skin actions back to this object and creates the table model. initialize must run
 * before any action, because it binds that model to the panel's table, enforces single selection
 * and adds the click and selection listeners. The action methods change the model through a lazily
 * created editor dialog. selectedFilter is shared state: addFilter or editFilter sets it, and
 * saveFilter reads it and then clears it. applySettings and addListener pass the page's
 * FileFiltersSettings to registered listeners.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor;

import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinDialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinHandler;
import qnext.external.services.common.gui.skin.SkinThreads;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.DccFileFiltersPage;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.DccSettingsListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.DccSettingsNotifier;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor.dialog.FileFilterEditorDialog;
import qnext.external.services.irc.qnext.gui.qnext.panels.dcc.FileFiltersPanel;
import qnext.external.services.irc.qnext.gui.qnext.panels.dcc.FileFiltersSkinHandler;
import qnext.external.services.util.logging.ErrorLogger;
import qnext.services.api.SkinAPI;

public class FileFiltersGui extends DccSettingsNotifier implements FileFiltersActions, SkinComponent {

    /**
     * Created on the first add or edit by createEditor and closed in dispose.
     */
    private FileFilterEditorDialog editorDialog;
    /**
     * Passed to the dialog only when it is created, so it must be set before the first addFilter
     * or editFilter to have any effect.
     */
    private FileFilterItem.Replacer variableReplacer;
    /**
     * When null, saveFilter appends a new filter. Otherwise saveFilter replaces the row whose
     * types equal this item's.
     */
    private FileFilterItem selectedFilter;
    private MouseAdapter tableMouseListener;
    private ListSelectionListener selectionListener;

    private FileFiltersTableModel tableModel;
    private InstanceTable table;

    /**
     * Create a new instance of this class
     *
     * @param skin  the skin service
     */
    public FileFiltersGui(SkinAPI skin) {
        super(skin);

        // Construction failures are logged and not rethrown, so panel, skinView or tableModel may
        // stay null.
        try {
            panel = new FileFiltersPanel();
            skinView = panel.createSkinView();

            skinView.setSkinApi(skin);

            // Initialize skin handler
            SkinHandler sh = new FileFiltersSkinHandler();
            sh.setListener(this);
            skinView.setHandler(sh);

            tableModel = new FileFiltersTableModel();
        } catch (Exception ex) {
            ErrorLogger.log("KIRCDCCFileFiltersGui not initialized",
                    ErrorLogger.LogLevel.ERROR, true);
            ErrorLogger.log(ex, ErrorLogger.LogLevel.ERROR);
        }
    }

    @Override
    public void initialize() throws Exception {
        super.initialize();

        table = ((FileFiltersPanel)panel).getTable();

        table.getTableHeader().setReorderingAllowed(false);
        // This is the model that DccFileFiltersPage.syncFilterTable reads back by casting the
        // table's model.
        table.setModel(tableModel);
        // With single selection, getSelectedRow names the one row that edit, remove and move act
        // on.
        table.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);

        tableMouseListener = new MouseAdapter() {
            /**
             * Opens the editor for the double-clicked filter
             * if the table is enabled.
             *
             * @param       e       The mouse event related to the click action
             */
            @Override
            public void mouseClicked(MouseEvent e) {
                if ((e.getClickCount() == 2) && (table.isEnabled())) {
                    editFilter();
                } // if two clicks
            } // mouseClicked
        };

        selectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Waits until the selection has settled, so that a drag fires this only once.
                if (false == e.getValueIsAdjusting()) {
                    int row = table.getSelectedRow();
                    boolean anySelected = (row != -1);

                    ((FileFiltersPanel)panel).setEditEnabled(anySelected);

                    // Row 0 is the default filter, which can be edited but not removed. Selecting
                    // row 0 turns remove off, and selecting row 2 turns it on. With no selection
                    // only editing is turned off.
                    if (anySelected)
                        ((FileFiltersPanel)panel).setRemoveEnabled(row != 0);
                }
            }
        };

        // Add the listeners to the filter table
        table.getSelectionModel().addListSelectionListener(selectionListener);
        table.addMouseListener(tableMouseListener);
    } // initialize

    @Override
    public void dispose() {
        // Listener removal and closing the dialog are queued on the skin thread, while
        // super.dispose runs at once, before they do.
        SkinThreads.invokeLater(new Runnable() {
            public void run() {
                // Remove the listeners from the filter table
                table.getSelectionModel().removeListSelectionListener(selectionListener);
                table.removeMouseListener(tableMouseListener);

                if (null != editorDialog)
                    editorDialog.close();
            }
        });

        super.dispose();
    } // dispose

    @Override
    public void applySettings() throws IllegalStateException {
        super.applySettings();

        // send out gui settings data
        notifyListeners(((DccFileFiltersPage)configuration).getSettings().getFileFilters());
    } // applySettings

    @Override
    public void addListener(DccSettingsListener l) {
        super.addListener(l);

        // A new listener receives the current filter settings at once instead of waiting for the
        // next apply.
        l.fileFiltersChanged(((DccFileFiltersPage)configuration).getSettings().getFileFilters());
    } // addListener

    ////////////////////////////////
    // Actions
    ////////////////////////////////

    private void createEditor() {
        if (null == editorDialog) {
            // The dialog is owned by the skin view's window, which must be a SkinDialog.
            editorDialog = new FileFilterEditorDialog(skinApi, (SkinDialog)skinView.getWindow(), this);
            editorDialog.setVariableReplacer(variableReplacer);
        } // if gui not instantiated
    } // createEditor

    public void setVariableReplacer(FileFilterItem.Replacer impl) {
        variableReplacer = impl;
    } // setVariableReplacer

    public void addFilter() {
        createEditor();
        // Clearing the selection makes the next saveFilter append instead of replace.
        selectedFilter = null;
        editorDialog.showAdd();
    } // addFilter

    public void editFilter() {
        createEditor();
        int row = table.getSelectedRow();
        selectedFilter = tableModel.getFilterAt(row);
        if (selectedFilter != null)
            editorDialog.showEdit(selectedFilter, (row != 0));
    } // editFilter

    public void removeFilter() {
        // The model ignores row 0, so the default filter survives.
        tableModel.removeRow(table.getSelectedRow());

        if (tableModel.isEmpty())
            ((FileFiltersPanel)panel).setEditEnabled(false);
        else if (tableModel.getRowCount() == 1)
            ((FileFiltersPanel)panel).setRemoveEnabled(false);
    } // removeFilter

    public void moveFilterDown() {
        int row = table.getSelectedRow();
        if (row >= 0)
            tableModel.moveDown(row);
    } // moveFilterDown

    public void moveFilterUp() {
        int row = table.getSelectedRow();
        // moveUp accepts only rows 2 and higher, so row 1 never moves above the default filter.
        if (row >= 0)
            tableModel.moveUp(row);
    } // moveFilterUp

    public void saveFilter() {
        String types = editorDialog.getTypes().trim();
        String path = editorDialog.getPath().trim();
        int behavior = editorDialog.getBehavior();

        // A new item is always built, and its priority stays NO_PRIORITY until
        // FileFiltersSettings.writeXml assigns list positions.
        FileFilterItem item = new FileFilterItem(types, path, behavior);

        if (null == selectedFilter) { // New filter
            tableModel.appendFilter(item);
        } else { // Filter Modification
            // Matches on types without regard to case, so the original row is still found even if
            // the edited types differ.
            int row = tableModel.indexOfFilter(selectedFilter);

            // A filter row is taken out and inserted again, so new types that match another row
            // overwrite that row, as in insertFilter, instead of leaving two equal items.
            if (row == 0)
                tableModel.setFilterAt(item, row);
            else {
                tableModel.removeRow(row);
                // Reinserting at the same index restores the position. For example, editing row 3
                // removes list entry 2 and inserts at row 3 again, and types of "*.*" land in row
                // 0 instead.
                tableModel.insertFilter(item, row);
            }
        }

        selectedFilter = null;
    } // saveFilter

    /**
     * Leaves the table unchanged, and selectedFilter keeps its value until the next add or edit
     * sets it.
     */
    public void cancelFilter() {
    } // cancelFilter
}
