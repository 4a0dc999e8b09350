package qnext.external.services.file.common.gui.tableview;

import com.zalrelix.utility.Toolbox;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

import qnext.external.services.util.log.Logger;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.gui.FileStrings;
import qnext.external.services.file.common.gui.browse.FileIcons;
import qnext.external.services.file.common.gui.browse.FileSystemModel;
import qnext.external.services.file.common.gui.browse.LocalFileModel;
import qnext.external.services.file.common.gui.browse.RemoteFileModel;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.io.sort.DateComparator;
import qnext.external.services.file.common.io.sort.NameComparator;
import qnext.external.services.file.common.io.sort.SizeComparator;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.lifecycle.Disposable;

/**
 * TableModel for a file browser.
 */
public class FileTableModel
        extends AbstractTableModel
        implements Disposable {

    // The data source containing PersistentFile data.

    private FileSystemModel fileModel;

    // Contains files as PersistentFile objects
    private Vector files;

    // Filter reference
    private PersistentFileFilter filter;

    private String[] columnNames;

    /**
     * DEFAULT_MODE equals MODE_DETAILS. getColumnName compares against it, so only the details
     * view shows header text.
     */
    private static final int DEFAULT_MODE = 3;
    private int viewMode;
    /**
     * Cache overwritten by every getRowCount call; it is not read elsewhere in this class.
     */
    private int rowCount;
    private boolean singleColumn = false;
    private SkinContext skin;

    static final int MODE_LARGE_ICONS = 0;
    static final int MODE_SMALL_ICONS = 1;
    static final int MODE_LIST = 2;
    static final int MODE_DETAILS = 3;
    private Comparator comparator = null;

    /* constructors */

    /**

     @param context
     */
    public FileTableModel(SkinContext context) {

        skin = context;
        // initialize reads the skin's default font, so skin must be assigned before this call.
        initialize();

        columnNames = new String[]{
                skin.getString(FileStrings.EXPLORER_NAME_ID),
                skin.getString(FileStrings.EXPLORER_SIZE_ID),
                skin.getString(FileStrings.EXPLORER_DATE_ID)
        };
    }

    /* protected methods */

    /**
     * Create the store for the file listing.
     *
     * Passes the skin's default font on to the icon class.
     */
    private void initialize() {

        filter = new FileTypeFilter();
        viewMode = DEFAULT_MODE;
        FileIcons.setFont(SkinToolbarBase.getLabelFont());

        files = new Vector();
    }

    /**
     * Returns the header of a column; empty outside the multi-column details view.
     * <hr>
     * @return String
     */
    @Override
    public String getColumnName(int col) {

        if (col >= getColumnCount()) {
            return null;
        }

        // Icon and list modes, and single-column details, show blank headers.
        if ((viewMode != DEFAULT_MODE) || singleColumn) {
            return new String("");
        } else {
            return columnNames[col];
        }
    }

    /**
     * Returns the file at the given row index.
     * <hr>
     */
    public synchronized PersistentFile getFile(int rowIndex) {

        // Vector.get throws ArrayIndexOutOfBoundsException for an index outside the list.
        PersistentFile f = (PersistentFile) files.get(rowIndex);
        return f;
    }

    /**
     * Returns a File item at a given row and column item.
     *
     * <p> NOTE: the test conditions overlap the same result set,
     * but this should speed performance.
     *
     * @param row
     * @param col
     * <hr>
     */
    public Object getItemAt(int row, int col) {

        // Out-of-range cells return null. The warning is logged only in debug builds.
        if (row >= getRowCount() || col >= getColumnCount() || row < 0 || col < 0) {
            if (DebugFlags.buildFlag) {
                Logger.log("Invalid requested element Row= " + row + "; Col=" + col + "; RowCount=" + this.getRowCount() + " ColCount=" + this.getColumnCount(), Logger.LogLevel.WARN, true);
            }

            return null;
        }

        switch (viewMode) {
            case MODE_LARGE_ICONS:
            case MODE_SMALL_ICONS:

                // Icon modes lay files out row-major. With 3 columns, row 2 col 1 maps to file 7.
                // Cells past the last file in the final row give null.
                int expectedIndex = this.getColumnCount() * row + col;
                return ((expectedIndex < 0 || expectedIndex >= files.size()) ? null : getFile(expectedIndex));

            case MODE_LIST:
                return col == 0 ? getFile(row) : null;

            case MODE_DETAILS:

                PersistentFile f = getFile(row);
                switch (col) {
                    case 0:
                        return f;
                    case 1:
                        // Raw values here (Long size, Date), unlike getValueAt, which formats them
                        // for display.
                        return new Long(f.length());
                    case 2:
                        return new Date(f.lastModified());
                    default:
                        return null;
                }

            default:
                return null;
        }
    }

    /**
     * Returns the display value for a given row and column.
     *
     * @param row
     * @param col
     * <hr>
     */
    public Object getValueAt(int row, int col) {

        if (row >= getRowCount() ||
                col >= getColumnCount() ||
                row < 0 || col < 0) {
            return null;
        }

        if (files == null) {
            Logger.debug("TableModelCommon::getValueAt() when files is null");
            return null;
        }

        switch (viewMode) {

            case MODE_LARGE_ICONS:

                // Same row-major mapping as getItemAt. For example, 3 columns, row 1 col 2 maps to
                // file 5.
                int expectedIndex = this.getColumnCount() * row + col;
                return ((expectedIndex < 0 || expectedIndex >= files.size()) ? null : FileIcons.createLabel(getFile(expectedIndex)));
            case MODE_SMALL_ICONS:
                int expectedIndex1 = this.getColumnCount() * row + col;
                return ((expectedIndex1 < 0 || expectedIndex1 >= files.size()) ? null : FileIcons.createSmallLabel(getFile(expectedIndex1)));
            case MODE_LIST:
                return col == 0 ? FileIcons.createSmallLabel(getFile(row)) : null;
            case MODE_DETAILS:
                PersistentFile f = getFile(row);
                if (null == f) {
                    Logger.log("getValueAt(): item on row " + row + " is " + f + "; files count is " + files.size(), Logger.LogLevel.ERROR, false);
                    return null;
                }

                switch (col) {
                    case 0:
                        return FileIcons.createSmallLabel(f);
                    case 1:
                        // Directories show a blank size. Files are formatted by
                        // Toolbox.bytesToDisplay using the B, KB and MB suffixes.
                        return f.isDirectory() ? new String("") : Toolbox.bytesToDisplay(f.length(), " B", " KB", " MB");
                    case 2:
                        long lastModified = f.lastModified();
                        // A lastModified of 0 shows as an empty cell instead of a date.
                        return lastModified != 0 ? new Date(lastModified) : null;
                    default:
                        return null;
                }
            default:
                return null;
        }

    }

    /**
     * Sets a value to the passed cell object.
     * <hr>
     */
    @Override
    public void setValueAt(Object item, int row, int col) {

        if (row >= getRowCount() || col >= getColumnCount() || row < 0 || col < 0)
            return;

        if (DebugFlags.buildFlag && null == item) {
            Logger.log("Try to add null value", Logger.LogLevel.ERROR, true);
        }

        // Only PersistentFile items are considered. The list itself is not changed; each entry
        // whose path and name match, ignoring case, just gets a row-updated event.
        if (!(item instanceof String) && item instanceof PersistentFile) {
            PersistentFile file = (PersistentFile) item;
            PersistentFile existing;
            for (int i = 0; i < files.size(); i++) {
                existing = getFile(i);
                if (file.getAbsolutePath().equalsIgnoreCase(existing.getAbsolutePath()) && file.getName().equalsIgnoreCase(existing.getName())) {
                    PersistentFile anotherFile = file;
                    fireTableRowsUpdated(i, i);
                }
            }
        }

    }

    /**
     * Returns whether the cell holds an editable item.
     * <hr>
     */
    @Override
    public boolean isCellEditable(int row, int col) {

        boolean result = true;
        switch (viewMode) {
            case MODE_LARGE_ICONS:
            case MODE_SMALL_ICONS:

                // The 3 here equals the icon-mode column count from computeColumnCount. Cells past
                // the last file are not editable.
                result = (col + row * 3 > files.size() - 1) ? false : true;
                break;
            case MODE_LIST:
                result = true;
                break;
            case MODE_DETAILS:
                // In details view only the name column is editable.
                result = (col == 0) ? true : false;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * getRowCount inherited from TableModel interface.
     *
     * <hr>
     */
    public int getRowCount() {

        if (files == null) {
            return 0;
        }

        switch (viewMode) {

            case MODE_LARGE_ICONS:
            case MODE_SMALL_ICONS:
                // Example: 7 files across 3 columns gives ceil(7/3) = 3 rows, with the last row
                // holding one file.
                rowCount = (int) Math.ceil(
                        (float) files.size() / (float) computeColumnCount()
                );
                return rowCount;

            case MODE_LIST:
                rowCount = files.size();
                return rowCount;

            case MODE_DETAILS:
                rowCount = files.size();
                return rowCount;
        }

        // An unrecognised view mode reports no rows.
        return 0;
    }

    /**
     * getColumnCount inherited from TableModel interface
     * Must be implemented.
     * <hr>
     */
    public int getColumnCount() {
        return computeColumnCount();
    }

    /**
     Sets the file model providing data to the FileTableModel.
     @param model -- the source of the file listing.
     */
    public void setDataSource(FileSystemModel model) {
        fileModel = model;
    }

    /**
     * Returns the viewMode flag MODE_ value.
     */
    public int getViewMode() {
        return viewMode;
    }

    /**
     * Sets the viewMode flag to a given MODE_ value
     *
     * @param newViewMode
     */
    public void setViewMode(int newViewMode) {
        viewMode = newViewMode;
    }

    /**
     * Refills the file list from the data source, then filters and sorts it
     * and notifies listeners of the changed rows.
     */
    public void refresh() {

        int oldFilesCount = 0;
        int newFilesCount = 0;

        if (files != null) {
            oldFilesCount = files.size();
        }

        // Taken before the list is replaced, so the events below can refer to the old layout.
        int oldRowCount = getRowCount();
        int newRowCount = 0;               // the number of rows ultimately visible

        // Refills files in place. fileModel must have been set through setDataSource first. A null
        // list from it returns -1 and leaves files as they were.
        newFilesCount = copyVectors(files, fileModel.getFiles());


        if (files == null) {
            return;
        }

        setViewMode(viewMode);

        // apply filter before sorting
        filterFiles();
        // sort resources
        sortFiles();
        // Recounted because filtering may have removed entries.
        newFilesCount = files.size();             // after filtering, it may not be the same.

        if (DebugFlags.buildFlag) {
            for (int i = 0; i < files.size(); i++) {
                if (null == (PersistentFile) files.get(i)) {
                    Logger.log("Empty item", Logger.LogLevel.WARN, false);
                }
            }
        }
        newRowCount = getRowCount();
        // A changed file count fires a full data change, and an equal count fires an update for
        // every occupied cell. An empty new list fires a delete of all old rows.
        if (newFilesCount > 0) {
            if (oldFilesCount < newFilesCount) {
                fireTableDataChanged();

            } else if (oldFilesCount > newFilesCount) {
                fireTableDataChanged();

            } else {
                int rowCount = getRowCount();
                int colCount = getColumnCount();
                int fileCount = files.size();
                for (int s = 0; s < rowCount; s++) {
                    for (int j = 0; j < colCount; j++) {

                        switch (viewMode) {
                            case MODE_LIST:
                                if (s * colCount + j < fileCount) {
                                    fireTableCellUpdated(s, j);
                                }
                                break;
                            case MODE_DETAILS:
                                if (s * colCount + j < fileCount * getColumnCount()) {
                                    fireTableCellUpdated(s, j);
                                }
                                break;
                            case MODE_LARGE_ICONS:
                            case MODE_SMALL_ICONS:
                                if (s * colCount + j < fileCount) {
                                    fireTableCellUpdated(s, j);
                                }
                                break;
                        }
                    }
                }
            }

        } else if (oldFilesCount > 0) {

            fireTableRowsDeleted(0, oldRowCount - 1);
        }
    }

    /**
     Sets the column by which to sort the files.
     */
    protected void setSortColumn(int colNum, boolean ascending) {

        // Only columns 0 to 2 (name, size, date) have comparators.
        if (colNum < 0 || colNum >= 3) {
            Logger.log("Invalid column index", Logger.LogLevel.ERROR, true);
            return;
        }

        comparator = null;
        switch (colNum) {

            case 0:
                comparator = new NameComparator(ascending);
                break;

            case 1:
                comparator = new SizeComparator(ascending);
                break;

            case 2:
                comparator = new DateComparator(ascending);
                break;

            default:
                return;
        }
    }

    /**
     * Sorts the file list with the current sort comparator.
     * <hr>
     */
    protected synchronized void sortFiles() {

        // Before setSortColumn is called, comparator is null, and Collections.sort then uses the
        // elements' natural ordering.
        java.util.Collections.sort(files, comparator);
    }

    /**
     * Computes the number of view columns for a given mode (viewmode).
     */
    private int computeColumnCount() {

        switch (viewMode) {
            case MODE_DETAILS:
                // Details shows 3 columns unless singleColumn is set. Icon modes always use 3
                // columns.
                return singleColumn ? 1 : 3;

            case MODE_LIST:
                return 1;

            default:
                return 3;
        }
    }

    /**
     * Copies the kind and pattern of the passed filter into the model's filter.
     */
    public void applyFilter(PersistentFileFilter filter) {
        // Copies kind and pattern into the model's own FileTypeFilter. Later changes to the
        // argument do not reach the model.
        this.filter.setKindAndPattern(filter.getKind(), filter.getPattern());
    }

    /**
     * Removes files from the file list that do not match the current filter.
     */
    public void filterFiles() {

        Vector filtered = new Vector();
        PersistentFile f;
        for (int i = 0; i < files.size(); i++) {
            f = getFile(i);

            if (null == f && true == DebugFlags.buildFlag) {
                Logger.log("Null item is added!", Logger.LogLevel.WARN, false);
            }

            // Null entries are dropped, as well as files the filter rejects.
            if (null != f && filter.accept(f)) {
                filtered.add(f);
            }

        }

        // Copied back into the same Vector, so references obtained through getFiles still see the
        // filtered list.
        copyVectors(files, filtered);

        CollectionUtil.compact(filtered);
    }

    /**
     * Replaces the contents of the first vector with those of the second
     * and returns the number of elements copied, or -1 if either is null.
     */
    private synchronized int copyVectors(Vector oldFiles, Vector filteredFiles) {

        if (null == oldFiles || null == filteredFiles) {
            return -1;
        }

        int copyCount = filteredFiles.size();

        for (int i = 0; i < copyCount; i++) {
            if (filteredFiles.get(i) == null) {
                Logger.log("copyVectors(): src has null element at " + i, Logger.LogLevel.ERROR, false);
            }
        }

        oldFiles.removeAllElements();
        // Collections.copy needs the destination at least as large as the source. setSize pads
        // with nulls, which the copy then overwrites.
        oldFiles.setSize(filteredFiles.size());
        Collections.copy(oldFiles, filteredFiles);

        return copyCount;
    }

    /**
     * Enable column icons
     */
    @Override
    public Class getColumnClass(int column) {
        switch (viewMode) {
            case MODE_LARGE_ICONS:
            case MODE_SMALL_ICONS:
                return JLabel.class;
            case MODE_LIST:
                return JLabel.class;
            case MODE_DETAILS:
                switch (column) {
                    case 0:
                        return JLabel.class;
                    case 1:
                        return String.class;
                    case 2:
                        return Date.class;
                    default:
                        return Object.class;
                }
            default:
                return Object.class;
        }
    }

    public void refreshAllRows() {
        fireTableRowsUpdated(0, getRowCount() - 1);
    }

    public void refreshSource() {
        // A local model reloads its current folder, and a remote model refreshes.
        if (fileModel instanceof LocalFileModel) {
            ((LocalFileModel) fileModel).reloadCurrent();
        }
        if (fileModel instanceof RemoteFileModel) {
            fileModel.refresh();
        }
    }

    /**
     * adds a File object to the file list.
     */
    public synchronized boolean addFile(PersistentFile newItem) {

        boolean success = false;

        if (newItem == null)
            Logger.log("new item is " + newItem, Logger.LogLevel.ERROR, false);

        // indexOf uses equals. A file already listed is not added again, and false is returned. A
        // null item is only logged, then added if not already present.
        int itemIndex = files.indexOf(newItem);

        if (-1 == itemIndex) {
            files.add(newItem);
            // Index of the appended file. In list and details modes this equals its row.
            int newRowCount = files.size() - 1;
            if (viewMode == MODE_LARGE_ICONS || viewMode == MODE_SMALL_ICONS) {
                int lastRow = getRowCount() - 1;
                if (newRowCount % getColumnCount() == 0) {
                    fireTableRowsInserted(lastRow, lastRow);
                } else {
                    fireTableRowsUpdated(lastRow, lastRow);
                }
            } else {
                fireTableRowsInserted(newRowCount, newRowCount);
            }
            success = true;
        }

        return success;
    }

    /**
     * Empties the file list (the transfer table's dispose releases its rows through here).
     */
    public synchronized void dispose() {
        files.removeAllElements();
        fireTableDataChanged();
    }

    /**
     * Clear column names.
     */
    public void clearColumnNames() {
        columnNames = null;
    }

    /**
     * Returns the size of the file list.
     */
    public int getFileCount() {
        return files.size();
    }

    /**
     A direct reference to the FileTable's file list.
     @return Vector -- a growable Java vector of PersistentFile
     instances. */
    synchronized Vector getFiles() {
        // Callers receive the live vector. Changes made through it fire no table events.
        return files;
    }


    /**
     Output the files list to a log file at the debug reporting location.
     @param subject -- an identifier string for the table list at the time of output.
     */
    public void logFileList(String subject) {

        if (DebugFlags.auditEnabled) {
            Logger.write(DebugFlags.reportLocation,
                    Logger.formatList(subject, files.iterator(), 1));
        }
    }
}
