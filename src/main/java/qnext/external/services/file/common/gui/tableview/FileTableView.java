package qnext.external.services.file.common.gui.tableview;

import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.SkinUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

import qnext.external.services.util.log.Logger;
import qnext.external.services.common.gui.InlineCellEditor;
import qnext.external.services.common.gui.dnd.TableDropHandler;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.common.gui.table.TableSelection;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.file.client.UploadItem;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.operations.ResourceStatistics;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.FileResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.gui.browse.FileModelCallbacks;
import qnext.external.services.file.common.gui.browse.FileSystemModel;
import qnext.external.services.file.common.gui.browse.LocalFileModel;
import qnext.external.services.file.common.gui.browse.RemoteFileModel;
import qnext.external.services.file.common.gui.render.DateCellRenderer;
import qnext.external.services.file.common.gui.render.LabelCellRenderer;
import qnext.external.services.common.gui.table.renderer.TextCellRenderer;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.lib.resource.analysis.ResourceAnalyzer;

/**
 * Base class for file table views.
 */
public abstract class FileTableView implements Disposable {

    public static final DataFlavor componentFlavor = new DataFlavor(javax.swing.JComponent.class, "JComponent class");

    /** Table model. */
    private FileTableModel tableModel;

    /** Current view mode. */
    private int viewMode = 3;

    /** Reference to the data source to extract allFiles and current directory path.  */
    FileSystemModel dataSource = null;

    /** Default high for the one-lined cell. */
    private int defaultRowHeight = 0;

    /** Logic to enable buttons etc. when user does some changes. */
    protected ClientCommand clientLogic;

    /** Extended JTable. */
    protected CellSelectionTable table;

    /** Skin. */
    private SkinContext skin;

    /** This value is added to the cell height in the large icons mode. */
    private int rowPadding;

    /** Handles a rename request: user again edited the name of its file. */
    private FileTableCallback renameHandler;

    /**
     * JTable renderers.
     */
    private LabelCellRenderer labelRenderer;
    private RenameCellEditor labelEditor;
    private TextCellRenderer stringRenderer;
    private DateCellRenderer dateRenderer;

    private JScrollBar verticalScrollBar;

    /** It is a pointer to the screen area, where file and folder object can be dropped. */
    protected FileModelCallbacks dropAcceptor;
    /** It is a pointer to the screen area, where file and folder object can be dragged. */

    protected FileModelCallbacks dragAcceptor;

    /**
     * Listeners.
     */
    private KeyAdapter keyListener;
    private HeaderMouseHandler headerMouseListener;
    private TableColumnModelListener columnModelListener;

    /**
     * Creates table view.
     * @param dataSource Table data source.
     * @param skin Skin used.
     * @param table Table to view.
     */
    public FileTableView(FileSystemModel dataSource, SkinToolbarBase skin, CellSelectionTable table) {
        super();
        this.skin = skin.getContext();
        this.table = table;
        // Captured before any mode changes the row height, so that modes 1 to 3 can return to it.
        defaultRowHeight = this.table.getRowHeight();
        this.dataSource = dataSource;
        // The model must exist before setDataSource, which forwards the source to it.
        tableModel = new FileTableModel(skin.getContext());
        this.table.setModel(tableModel);
        setDataSource(dataSource);
        initHeader(skin);

        initRenderers();
        this.table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        // The table starts sorted by column 0.
        tableModel.setSortColumn(0, true);
        selectDefaultColumns();
        // The scroll bar is found only if the table already sits in an InstanceScrollPane viewport
        // at construction time. Otherwise it stays null and scrollToSelected only logs a warning.
        Container parent = table.getParent();
        if (null != parent) {
            if (parent instanceof JViewport) {
                Container frame = ((JViewport) parent).getParent();
                if (null != frame && frame instanceof InstanceScrollPane) {
                    InstanceScrollPane scrollPane = (InstanceScrollPane) frame;
                    if (null != scrollPane) {
                        verticalScrollBar = scrollPane.getVerticalScrollBar();
                    }
                }
            }
        }
        // The initial mode is 3, which uses column 0 for selection, as the mode switch does.
        this.table.setSelectionColumn(0);
    }

    
    /**
     * Initializes renderers.
     */
    private void initRenderers() {
        SkinUtility skinUtility = skin.getSkinApi().getUtility();
        dateRenderer = new DateCellRenderer(skinUtility);
        labelRenderer = new LabelCellRenderer(skinUtility);
        stringRenderer = new TextCellRenderer(skin.getSkinApi().getUtility(),
        		SwingConstants.RIGHT);
        labelEditor = new RenameCellEditor(skin);
        // A click count this high means clicks practically never start an edit. Together with
        // autoStartsEdit being off, renaming only starts when it is requested explicitly.
        labelEditor.setClickCountToStart(100);
        table.setDefaultRenderer(Date.class, dateRenderer);
        table.setDefaultRenderer(JLabel.class, labelRenderer);
        table.setDefaultRenderer(String.class, stringRenderer);
        table.setDefaultEditor(JLabel.class, labelEditor);
    }

    /**
     * Set the handler that shall be called after item name was changed by the user.
     * @param handler Rename handler.
     */
    public void setRenameHandler(FileTableCallback handler) {
        renameHandler = handler;
    }

    /**
     * Adjust header, sorting and other configurations.
     */
    private void initHeader(SkinToolbarBase skin) {
        JTableHeader header = table.getTableHeader();
        header.setFont(SkinToolbarBase.getTableHeaderFont());
        // A single TableSelection serves as the header renderer for every column and is also
        // handed to the sort handler.
        final TableSelection headerRenderer = new TableSelection(skin.getContext());
        headerMouseListener = new HeaderMouseHandler(header, headerRenderer);
        header.addMouseListener(headerMouseListener);
        header.setReorderingAllowed(false);
        // The header height is fixed at 15 pixels.
        header.setPreferredSize(new Dimension(0, 15));
        final TableColumnModel columnModel = header.getColumnModel();
        columnModelListener = new TableColumnModelListener() {
            @Override
            public void columnAdded(TableColumnModelEvent event) {
                columnModel.getColumn(event.getToIndex()).setHeaderRenderer(headerRenderer);
                
            }
            @Override
            public void columnRemoved(TableColumnModelEvent arg0) {
            }
            @Override
            public void columnMarginChanged(ChangeEvent arg0) {
            }
            @Override
            public void columnSelectionChanged(ListSelectionEvent arg0) {
            }
            @Override
            public void columnMoved(TableColumnModelEvent arg0) {
            }                    
        };
        columnModel.addColumnModelListener(columnModelListener);
        // Column 1 is right-aligned and columns 0 and 2 are left-aligned.
        headerRenderer.setHeaderAlignment(0, SwingUtilities.LEFT);
        headerRenderer.setHeaderAlignment(1, SwingUtilities.RIGHT);
        headerRenderer.setHeaderAlignment(2, SwingUtilities.LEFT);
    }

    public void setControlsEnabled(boolean value) {
        table.setEnabled(value);
        table.getTableHeader().setEnabled(value);
        // The renderers keep their own enabled state, so they must follow the table's state for
        // cells to paint as disabled.
        stringRenderer.setEnabled(value);
        dateRenderer.setEnabled(value);
        labelRenderer.setEnabled(value);
    }
    
    public void setDataSource(FileSystemModel source) {
        tableModel.setDataSource(source);
    }

    /**
     * Listen to keyboard events and redirect them to skin hotkey manager.
     */
    private void initKeyListener() {
        keyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                skin.getLayout().getEventListener().processKeyEvent(e);
            }
        };
        table.addKeyListener(keyListener);
    }

    /**
     * Refreshes the table if the model exists.
     */
    public void refreshModel() {
        if (tableModel == null) {
            Logger.log("Table model is null", Logger.LogLevel.ERROR, true);
            return;
        }
        refreshTable();
    }

    /**
     * When transfer modifies something, update UI.
     */
    synchronized
    public void applyTransferResult(UploadItem item) {
        // Only remote models are updated here; for any other model the call does nothing.
        if (dataSource instanceof RemoteFileModel) {
            Vector allFiles = dataSource.getFiles();
            SystemPath systemPath = item.getSourcePath();
            VirtualPath2 virtualPath = item.getTargetPath();
            String fileName = virtualPath.getItemName();
            File localObject = systemPath.toFile();
            int percent = item.getPercent();
            // Only the first file entry whose name matches case-insensitively, and whose folder
            // flag equals that of the local source, is updated. The method then returns after a
            // single refresh.
            for (int i = 0; i < allFiles.size(); ++i) {
                PersistentFile file = (PersistentFile) allFiles.elementAt(i);
                if (null != file) {
                    if (file.isFile()) {
                        if (file.getName().equalsIgnoreCase(fileName)) {
                            if (file.isDirectory() == localObject.isDirectory()) {
                                // Progress is shown by growing the entry's length. Multiplying
                                // before dividing keeps integer division from cutting small values
                                // to zero, and it is done in long. For example, a 2000-byte source
                                // at 50 percent gives 2000*50/100 = 1000.
                                file.setLength(localObject.length()*percent/100L);
                                file.setLastModified(System.currentTimeMillis());
                                refreshTable();
                                return;
                            }
                        }
                    }
                }
            }

            // No existing entry matched, so a new entry is added under the root name of the target
            // path's reminder relative to the current directory.
            VirtualPath2 currentDir = (VirtualPath2)dataSource.getCurrentPath();
            KPath reminder = item.getTargetPath().getReminder(currentDir);
            VirtualPath2 root = new VirtualPath2(currentDir, reminder.getRootName());
            FileResource data = (FileResource) ResourceFactory.create(new VirtualPath2(virtualPath, systemPath.getItemName()));
            if (data.isFile()) {
                // New file entries start at length 0, and progress updates grow them from there.
                data.setLength(0L);
            }
            dataSource.addNewFile(data, root);
        }
    }

    /**
     * If user has selected only one item in the folder contents, retrieve the item.
     */
    public Object getSingleSelection() {
        Vector selection = getSelectedFiles();
        if (selection.size() == 1) {
            // Each call builds a fresh vector, so removing from it affects nothing else.
            return selection.remove(0);
        }
        return null;
    }

    /**
     * Get all selected files.
     * @return Vector of the file objects.
     */
    public Vector getSelectedFiles() {
        // With no model, null is returned instead of an empty vector.
        if (tableModel == null) {
            return null;
        }
        Vector selData = new Vector();

        // Actual number of the rows and columns are different (valuable to icon view only).
        int rows = table.getRowCount();
        int columns = table.getColumnCount();
        int selMaxIndex = getVisibleCount();

        // Modes 0 and 1 select individual cells; the other modes select whole rows.
        boolean iconContext = (viewMode == 0 ||
                viewMode == 1);
        if (iconContext) {
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    // Icon modes lay files out row by row, so the file index is i*columns+j. With
                    // 4 columns, row 2, column 1 is file 9. Cells at or past the file count hold
                    // no file and are skipped even if selected.
                    if ((i*columns+j) < selMaxIndex && table.isCellSelected(i, j)) {
                        Object oneSelection = tableModel.getItemAt(i, j);
                        if (null != oneSelection) {
                            selData.add(oneSelection);
                        } else {
                            if (DebugFlags.buildFlag) {
                                Logger.log("Selected elemement is null on row: "+i+
                                    " and column "+j,
                                    Logger.LogLevel.WARN, true);
                            }
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < rows; i++) {
                // Rows at or past the file count hold no file.
                if (i < getVisibleCount()) {
                    // A row counts as selected if either its first cell or the whole row is
                    // selected, so both selection styles are covered.
                    if (table.isCellSelected(i, 0) || table.isRowSelected(i)) {
                        Object oneSelection = tableModel.getItemAt(i, 0);
                        if (null != oneSelection) {
                            selData.add(oneSelection);
                        } else {
                            if (DebugFlags.buildFlag) {
                                Logger.log("Selected elemement is null on row: "+i,
                                    Logger.LogLevel.WARN, true);
                            }
                        }
                    }
                }
            }
        }

        return selData;
    }

    /**
     * Selects the given files again in the table.
     * @param selection Selection objects: PersistentFile instances.
     */
    public void restoreSelection(Vector selection) {
        // An empty selection returns before any adjusting flag is touched.
        if (selection.isEmpty()) {
            return;
        }
        // Selection is matched by path rather than by object: the absolute path for local files
        // and the virtual path for remote ones. This lets entries re-created by a refresh still
        // match.
        HashSet newSel = new HashSet();
        for (int i = 0; i < selection.size(); ++i) {
            PersistentFile obj = (PersistentFile) selection.elementAt(i);
            if (obj.isLocal()) {
                newSel.add(obj.getAbsolutePath());
            } else {
                newSel.add(obj.getVirtualPath());
            }
        }
        int rows = table.getRowCount();
        int columns = table.getColumnCount();
        boolean scrolled = false;
        // Both adjusting flags are raised so that the many single selections below arrive as one
        // change.
        table.setCellSelectionAdjusting(true);
        table.getSelectionModel().setValueIsAdjusting(true);
        boolean listContext = (viewMode != 1 &&
                viewMode != 0);
        // In list modes the inner loop revisits row i once per column, because getFile(i) is
        // indexed by row. In icon modes the break leaves the row at the first index past the file
        // count.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                Object oneSelObject = null;
                PersistentFile sel = null;
                if (listContext) {
                    sel = tableModel.getFile(i);
                } else {
                    if (i*columns+j >= getVisibleCount()) {
                        break;
                    }
                    sel = tableModel.getFile(i*columns+j);
                }
                if (sel instanceof PersistentFile) {
                    boolean trueSelection = false;
                    PersistentFile selFile = (PersistentFile)sel;
                    if (selFile.isLocal()) {
                        if (newSel.contains(selFile.getAbsolutePath())) {
                            trueSelection = true;
                        }
                    } else {
                        if (newSel.contains(selFile.getVirtualPath())) {
                            trueSelection = true;
                        }
                    }
                    if (trueSelection) {
                        if (listContext) {
                            // The first match replaces any old selection, and in list modes it
                            // also scrolls to that row. Later matches are added to the selection.
                            if (!scrolled) {
                                table.setRowSelectionInterval(i, i);
                                scrollToSelected();
                                scrolled = true;
                            } else {
                                table.addRowSelectionInterval(i, i);
                            }
                        } else {
                            if (!scrolled) {
                                table.setCellSelection(i, j);
                                scrolled = true;
                            } else {
                                table.addCellSelection(i, j);
                            }
                        }
                    }
                }
            }
        }
        // Both flags raised above are lowered here.
        table.getSelectionModel().setValueIsAdjusting(false);
        table.setCellSelectionAdjusting(false);
        CollectionUtil.release(newSel);
    }

    /**
     * Scrolls item to be visible.
     */
    protected void scrollToSelected() {
        // Scrolling is skipped while the scroll bar is not displayable.
        if (null != verticalScrollBar) {
            if (true == verticalScrollBar.isDisplayable()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The offset is the selected row times the row height. For example, row 10
                        // at 24 pixels gives 240. It runs later on the event thread, after the
                        // selection set in the current event has been applied.
                        int totalYPos = table.getSelectedRow() * table.getRowHeight();
                        verticalScrollBar.setValue(totalYPos);
                    }
                });
            }
        } else {
            Logger.log("TableViewCommon : vertical scroll is null!", Logger.LogLevel.WARN, true);
        }
    }

    /**
     * Since view can be of different mode, row count may vary.
     * @return Number of the table rows.
     */
    public int getRowCount() {
        if (tableModel == null) {
            // -1 signals that there is no model.
            return -1;
        }
        return tableModel.getRowCount();
    }

    /**
     * Determine number of the columns in the list.
     * @return Number of the table columns.
     */
    public int getColumnCount() {
        if (tableModel == null) {
            return -1;
        }
        return tableModel.getColumnCount();
    }

    /**
     * Retrieve size of the all items loaded into the table.
     * @return Count of items.
     */
    public int getVisibleCount() {
        return tableModel.getFileCount();
    }

    /**
     * Creates the transfer handler for drag and drop.
     */
    public abstract TransferHandler createTransferHandler();

    /**
     * Initialize transfer logic, drop adapter and other view specific items.
     */
    public void configureTable() {
        // The table's parent must be a JComponent. The parent and the table each get their own
        // transfer handler.
        JComponent rootContainer = (JComponent) table.getParent();
        rootContainer.setTransferHandler(createTransferHandler());
        table.setTransferHandler(createTransferHandler());
        rootContainer.setEnabled(true);
        table.setDragEnabled(true);
        table.setAutoEditEnabled(false);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setDropListener(new FileTableDropListener());
        // The key listener exists only after this call, so hotkeys reach the skin only for
        // configured tables.
        initKeyListener();
    }

    public void onCreated() {
    }

    /**
     * Sets table view mode.
     * @param mode Mode flag.
     */
    public void setViewMode(int mode) {
        // Preserve selection.
        Vector selection = getSelectedFiles();
        clearSelectionState();
        viewMode = mode;
        tableModel.setViewMode(mode);
        // Rebuilding the columns fires columnAdded for each new column. The listener set up in
        // initHeader gives each one the shared header renderer again.
        table.createDefaultColumnsFromModel();
        tableModel.fireTableStructureChanged();
        int rowH = defaultRowHeight;
        switch (viewMode) {
            case 0:
                clearColumnSelection();
                // Mode 0 rows are 24 pixels plus the padding. For example, a padding of 8 gives
                // 32.
                rowH = rowPadding + 24;
                table.setRowHeight(rowH);
                labelRenderer.setVerticalLayout();
                table.setCellSelectionEnabled(true);
                setHeaderVisible(false);
                table.setSelectionColumn(-1);
                break;
            case 1:
                clearColumnSelection();
                table.setRowHeight(rowH);
                labelRenderer.setHorizontalLayout();
                table.setCellSelectionEnabled(true);
                setHeaderVisible(false);
                table.setSelectionColumn(-1);
                break;
            case 2:
                clearColumnSelection();
                table.setRowHeight(rowH);
                labelRenderer.setHorizontalLayout();
                table.setColumnSelectionAllowed(false);
                table.setRowSelectionAllowed(true);
                setHeaderVisible(false);
                table.setSelectionColumn(0);
                break;
            case 3:
                selectDefaultColumns();
                table.setRowHeight(rowH);
                labelRenderer.setHorizontalLayout();
                table.setColumnSelectionAllowed(false);
                table.setRowSelectionAllowed(true);
                setHeaderVisible(true);
                table.setSelectionColumn(0);
                break;
        }
        restoreSelection(selection);
    }

    /**
     * Removes the excluded columns setting.
     */
    private void clearColumnSelection() {
        table.setExcludedColumns(null);
    }
    
    /**
     * Applies the column setting used by the details view.
     */
    private void selectDefaultColumns() {
        // Columns 1 and 2 are passed as excluded in mode 3, which is the initial mode. The other
        // modes pass null.
        table.setExcludedColumns(new int[] {
            1, 2});
    }

    /**
     * Switching between the views requires change in the header visibility.
     */
    private final void setHeaderVisible(boolean b) {
        // The header must already sit inside a container, because its parent is what is shown or
        // hidden.
        table.getTableHeader().getParent().setVisible(b);
    }

    /**
     * Assign a logic that executes actions as user does something.
     */
    public void setClientLogic(ClientCommand logic) {
        this.clientLogic = logic;
    }

    /**
     * Shortcut method.
     */
    public int getSelectionCount() {
        return getSelectedFiles().size();
    }

    /**
     * Retrieve associated data source.
     */
    public final FileSystemModel getDataSource() {
        return dataSource;
    }

    /**
     * Try to present fresh data.
     */
    synchronized
    public void refreshAll() {
        tableModel.refreshSource();
        refreshTable();
    }

    /**
     * Clears selection according to the view mode.
     */
    public void clearSelectionState() {
        // Both the row selection model and the table's cell selection are cleared, since either
        // may hold state depending on the mode.
        table.getSelectionModel().setValueIsAdjusting(true);
        table.getSelectionModel().clearSelection();
        table.setCellSelectionAdjusting(true);
        table.clearSelection();
        table.getSelectionModel().setValueIsAdjusting(false);
        table.setCellSelectionAdjusting(false);
    }

    /**
     * Release all stuff from memory.
     */
    public void dispose() {
        // Every listener added during setup is removed here. The key listener may be null if
        // configureTable was never called, and removing a null listener is a no-op.
        table.removeKeyListener(keyListener);
        JTableHeader header = table.getTableHeader();
        header.removeMouseListener(headerMouseListener);
        header.getColumnModel().removeColumnModelListener(columnModelListener);
        CollectionUtil.release(tableModel);
        // Renderers and editors.
        CollectionUtil.release(dateRenderer);
        CollectionUtil.release(labelEditor);
        CollectionUtil.release(labelRenderer);
        CollectionUtil.release(stringRenderer);
    }

    /**
     * Sets the height of a one-lined row, which the list modes use.
     */
    public void setRowHeight(int height) {
        defaultRowHeight = height;
        table.setRowHeight(height);
    }

    /**
     * Configures compact lists padding.
     * @param padding Padding in pixels.
     */
    public void setRowPadding(int padding) {
        rowPadding = padding;
    }

    /**
     * Set up drop action callbacks, so another table or an external application can commence.
     * @param dropDestination Callback object initiated when user dropped objects.
     * @param clickSource As user drags objects to the given view, this callback is called.
     */
    public void setDropAcceptors(FileModelCallbacks dropDestination, FileModelCallbacks clickSource) {
        this.dropAcceptor = dropDestination;
        this.dragAcceptor = clickSource;
    }

    /**
     * Clears the row selection on the event thread.
     */
    public void clearSelectionLater() {
        // The row count is read when the task runs, not when it is queued.
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            int rows = table.getRowCount();
            table.getSelectionModel().removeSelectionInterval(0, rows);
        }});
    }
    
    /**
     * Perform selection of one object by name.
     * @param name Object name to highlight.
     * @param moveTo If true, active selection cell moves to the specified position.
     * @return True if selection is succeed.
     */
    public boolean selectByName(String name, boolean moveTo) {
        // Both counts are -1 when there is no model, so neither loop runs and the method returns
        // false.
        int rows = getRowCount();
        int columns = getColumnCount();
        switch (viewMode) {
            case 0:
            case 1:
                // Icon modes are scanned column by column, and the first label whose text matches
                // case-insensitively wins. With moveTo, the lead cell moves to the match.
                for (int j = 0; j < columns; j++) {
                    for (int i = 0; i < rows; i++) {
                        JLabel label = (JLabel) tableModel.getValueAt(i, j);
                        if (null != label) {
                            if (label.getText().equalsIgnoreCase(name)) {
                                if (moveTo) {
                                    table.changeSelection(i, j, true, true);
                                } else {
                                    table.setCellSelection(i, j);
                                }
                                return true;
                            }
                        }
                    }
                }
                break;
            case 2:
            case 3:
                for (int i = 0; i < rows; i++) {
                    // List modes compare only column 0. Every value there must be a non-null
                    // JLabel.
                    JLabel label = (JLabel) tableModel.getValueAt(i, 0);
                    if (label.getText().equalsIgnoreCase(name)) {
                        if (moveTo) {
                            table.changeSelection(i, 0, true, true);
                        } else {
                            table.setRowSelectionInterval(i, i);
                        }
                        return true;
                    }
                }
                break;
        }
        if (DebugFlags.buildFlag) {
            Logger.log("Cannot find item for selection: "+name, Logger.LogLevel.ERROR, true);
            tableModel.logFileList("Contents: ");
        }
        return false;
    }

    /**
     * Adds a file to the table model.
     * @param file File to add.
     */
    public void addFile(PersistentFile file) {
        tableModel.addFile(file);
    }

    /**
     * Requests focus for this table view.
     */
    public void requestTableFocus() {
        if (false == table.isFocusOwner()) {
            boolean focus = table.requestFocusInWindow();
            if (DebugFlags.buildFlag && false == focus) {
                Logger.log("Table cannot get focus: "+ this,
                        Logger.LogLevel.ERROR, false);
            }
        }
    }
    
    /**
     * Release active cell editor.
     */
    public final boolean stopEditing() {
        TableCellEditor editor = table.getCellEditor();
        if (null != editor) {
            return editor.stopCellEditing();
        }
        return false;
    }

    /**
     * Determine the cell under mouse cursor, preserve current selection if multiple items selected.
     * @param point Point in table coordinates.
     */
    public void selectAtPoint(Point point) {
        // A disabled table ignores point selection.
        if (false == table.isEnabled()) {
            return;
        }
        int r = table.rowAtPoint(point);
        int c = table.columnAtPoint(point);
        // No selection at point.
        if (r < 0 || c < 0) {
            return;
        }
        boolean cursorOnRow = table.isRowSelected(r);
        boolean cursorOnColumn = table.isColumnSelected(c);
        // In mode 3 a selected row is enough to keep the selection. In the other modes both the
        // row and the column must be selected. A press inside an existing multi-selection
        // therefore leaves it intact.
        if (3 == viewMode) {
            if (false == cursorOnRow) {
                table.changeSelection(r, c, false, false);
            }
        } else {
            if (false == cursorOnRow || false == cursorOnColumn) {
                table.changeSelection(r, c, false, false);
            }
        }
    }

    private void refreshTable() {
        tableModel.refresh();
    }

    /**
     * Try to save the same selection on a model refresh.
     */
    public void reapplySelection() {
        Vector selection = getSelectedFiles();
        clearSelectionState();
        refreshTable();
        restoreSelection(selection);
    }

    /**
     * Remove a file from the underlying data source allFiles list.
     */
    public void removeFile(KPath item) {
        // The file is taken out of the data source list itself, then the table is refreshed before
        // the selection is cleared.
        PersistentFile file = dataSource.findByPath(item);
        if (null != file) {
            dataSource.getFiles().remove(file);
            refreshTable();
            clearSelectionState();
        }
    }

    /**
     * Change name in the underlying data lists.
     * @param original Original item.
     * @param newPath New name.
     * @return True if renaming succeed.
     */
    public boolean moveFile(KPath original, KPath newPath) {
        // Returns false and changes nothing when the original path is not in the data source.
        PersistentFile originalFile = dataSource.findByPath(original);
        if (null != originalFile) {
            Vector fileVector = dataSource.getFiles();
            fileVector.remove(originalFile);
            PersistentFile newFile = null;
            // A virtual target keeps the original's file and folder flags, length and modification
            // time. A system target is built from its File instead.
            if (newPath instanceof VirtualPath2) {
                boolean isFile = originalFile.isFile();
                newFile = new PersistentFile((VirtualPath2)newPath,
                        isFile, !isFile, originalFile.length(), originalFile.lastModified());
            } else if (newPath instanceof SystemPath) {
                newFile = new PersistentFile(((SystemPath)newPath).toFile());
            }
            // The new entry is appended to the list, and the refresh updates the table before it
            // is selected by name.
            fileVector.addElement(newFile);
            refreshTable();
            selectByName(newFile.getName(), false);
            return true;
        }
        return false;
    }

    /**
     * Collects statistics for all files in the table.
     * @return All files data.
     */
    public ResourceStatistics getAllFiles() {
        return analyzeFiles(tableModel.getFiles());
    }

    /**
     * Collects statistics for the selected files.
     * @return Selection data.
     */
    public ResourceStatistics getSelectedData() {
        return analyzeFiles(getSelectedFiles());
    }

    /**
     * Analyze given files and format result into ResourceStatistics.
     */
    private ResourceStatistics analyzeFiles(Vector filesToAnalyze) {
        ResourceStatistics result = new ResourceStatistics();
        ResourceAnalyzer analyzer = new ResourceAnalyzer(result, null);
        // The size is recorded before the loop so that a change to the list during analysis is
        // logged afterwards.
        int initialCount = filesToAnalyze.size();
        Collection col = Collections.synchronizedList(filesToAnalyze);
        synchronized (col) {
            for (Iterator i = col.iterator(); i.hasNext(); ) {
                PersistentFile file = (PersistentFile)i.next();
                analyzer.analyze(file.getResourceData(), 0, null);
            }
        }
        if (filesToAnalyze.size() != initialCount) {
            Logger.log("TabelViewCommon:analize() bug with IndexOutBoundsException is fixed",
                    Logger.LogLevel.INFO, false);
        }
        return result;
    }

    /**
     * The scroll bar is looked up afresh on each call, unlike the one captured at construction.
     * Returns null when the table is not inside an InstanceScrollPane.
     */
    public JScrollBar getVerticalScrollBar() {
        Container parent = table.getParent();
        if (null != parent) {
            if (parent instanceof JViewport) {
                Container frame = ((JViewport) parent).getParent();
                if (null != frame && frame instanceof InstanceScrollPane) {
                    InstanceScrollPane scrollPane = (InstanceScrollPane) frame;
                    if (null != scrollPane) {
                        JScrollBar vertical = scrollPane.getVerticalScrollBar();
                        if (null != vertical) {
                            return vertical;
                        }
                    }
                }
            }
        }
        return null;
    }

    /*
     * Inner classes
     *
     */

    /**
     * Listens for header requests and sort out file objects.
     */
    protected class HeaderMouseHandler extends SortableHeaderListener {
        public HeaderMouseHandler(JTableHeader header, TableSelection headerRenderer) {
            super(header, headerRenderer);
        }
        /**
         * Event processor: mouse clicked.
         */
        public void mouseClicked(MouseEvent arg0) {
            // Only the first mouse button sorts, and only after handleSortClick accepts the click.
            if (arg0.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            boolean handled = handleSortClick(arg0);
            if (!handled) {
                return;
            }
            int columnIndex = columnAt(arg0);
            // Sort state 2 is read as ascending.
            boolean ascending = (getSortState(columnIndex) == 2);
            // Only columns 0 to 2 are sortable; any other index is logged.
            switch (columnIndex) {
                case 0:
                case 1:
                case 2:
                    tableModel.setSortColumn(columnIndex, ascending);
                    break;
                default:
                    Logger.log("TableViewCommon an unknown column has been clicked!", Logger.LogLevel.ERROR, true);
                    break;
            }
            // Sorting reorders the rows in mode 3, so the selection is taken before the refresh
            // and restored by path afterwards.
            if (viewMode == 3) {
                reapplySelection();
            }
        }

        /**
         * Requests a reload through the client logic.
         */
        public void mousePressed(MouseEvent argEvent) {
            if (false == canHandle(argEvent)) {
                return;
            }
            if (clientLogic != null) {
                // The command passed to the client logic depends only on whether the data source
                // is local.
                if (dataSource instanceof LocalFileModel) {
                    clientLogic.execute(80, null);
                } else {
                    clientLogic.execute(81, null);
                }
            }
        }
    }

    /**
     * Cell editor used to rename an item in place.
     */
    class RenameCellEditor extends InlineCellEditor
    {
        // Display elements.
        JLabel iconLabel = new JLabel();
        JPanel editorPanel;
        GridBagConstraints layoutConstraints;

        public RenameCellEditor(SkinContext skin)
        {
            super(skin);
            // create all the required visual components.
            GridBagLayout gridbag = new GridBagLayout();

            editorPanel = new JPanel(gridbag);
            iconLabel = new JLabel();

            initEditor();
        }

        /**
         * Returns the editor panel for label values, otherwise the default editor component.
         *
         * @param table      the {@code JTable} that is asking the editor to edit
         * @param value      the value of the cell to be edited
         * @param isSelected true if the cell is to be rendered with highlighting
         * @param row        the row of the cell being edited
         * @param column     the column of the cell being edited
         * @return the component for editing
         */
        @Override
        public Component getTableCellEditorComponent(
                JTable table,
                Object value,
                boolean isSelected,
                int row,
                int column)
        {
            Component result = super.getTableCellEditorComponent(table, value, isSelected, row, column);

            // Only JLabel values get the icon and text panel; other values keep the component from
            // the superclass.
            if (value instanceof JLabel) {
                JLabel label = (JLabel) value;
                textField.setText(label.getText());
                Icon icon = label.getIcon();
                iconLabel.setIcon(icon);
                layoutEditor();

                result = editorPanel;
            }
            return result;
        }

        /**
         * Called on start editing.
         */
        @Override
        protected String getInitialText() {
        	// The rename starts from the name of the single selected file. It is an empty string
        	// when none or several are selected.
        	Object obj = getSingleSelection();
            if (null != obj) {
                PersistentFile file = (PersistentFile)obj;
                return file.getName();
            }
            return "";
        }

        /**
         * Called when editing operation is completed and table has valid editor's value.
         */
        @Override
        protected boolean commitRename(String arg1, String arg2) {
            if (DebugFlags.auditEnabled) {
                Logger.debug(DebugFlags.reportLocation, "Request rename: old="+arg1+"; new="+arg2);
            }
            // renameHandler must be set with setRenameHandler before any edit is committed.
            return renameHandler.commitRename(arg1, arg2);
        }

        @Override
        protected void cancelEdit() {
        }

        /**
         * Lays out the icon and the text field in the editor panel.
         */
        private void layoutEditor() {
            // Create layout constraints.
            layoutConstraints = new GridBagConstraints();
            layoutConstraints.anchor = GridBagConstraints.CENTER;
            layoutConstraints.fill = GridBagConstraints.VERTICAL;
            layoutConstraints.gridheight = 1;
            layoutConstraints.gridwidth = 1;
            layoutConstraints.gridx = 0;
            layoutConstraints.gridy = 0;
            layoutConstraints.insets = new Insets(0, 0, 0, 0);
            layoutConstraints.ipadx = 0;
            layoutConstraints.ipady = 0;
            layoutConstraints.weightx = 0;
            layoutConstraints.weighty = 1;

            editorPanel.add(iconLabel, layoutConstraints);

            int viewMode = ((FileTableModel)FileTableView.this.table.getModel()).getViewMode();
            // In mode 0 the text sits centered below the icon and is pulled up 2 pixels. In the
            // other modes it sits to the right of the icon.
            if (viewMode == 0) {
                textField.setHorizontalAlignment(SwingConstants.CENTER);
                layoutConstraints.insets = new Insets(-2, 0, 0, 0);
                layoutConstraints.gridx = 0;
                layoutConstraints.gridy = 1;
            } else {
                textField.setHorizontalAlignment(SwingConstants.LEFT);
                layoutConstraints.insets = new Insets(0, 0, 0, 0);
                layoutConstraints.gridx = 1;
            }
            // Only the text field stretches horizontally; the icon keeps its width.
            layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
            layoutConstraints.weightx = 1;
            editorPanel.add(textField, layoutConstraints);

            editorPanel.setBackground(Color.WHITE);
            editorPanel.setFocusable(false);
            iconLabel.setFocusable(false);
        }
        
    }
    
    class FileTableDropListener extends TableDropHandler {
        
        @Override
        public void dragOver(DropTargetDragEvent dtde) {
            super.dragOver(dtde);
            // dropAcceptor must be set with setDropAcceptors before a drag reaches the table.
            // Drags are rejected when it cannot browse; otherwise they are always accepted as
            // copies.
            boolean toReject = false == dropAcceptor.canBrowse();
            if (toReject) {
                dtde.rejectDrag();
            } else {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            }
            if (DebugFlags.localEnabled) {
                Logger.debug(DebugFlags.reportLocation, "dragOver() toReject="+toReject);
            }
        }
    }

}
