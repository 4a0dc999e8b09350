package qnext.external.services.table;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.memory.Disposable;
import qnext.external.services.memory.MemoryUtils;
import qnext.external.services.common.gui.table.header.ColumnComparator;
import qnext.external.services.common.gui.table.model.ColumnSpec;
import qnext.external.services.common.gui.table.model.TableException;
import qnext.external.services.common.gui.table.multitypetablemodel.TableRow;
import qnext.external.services.sorting.SortableTableModel;
import qnext.external.services.table.sort.ComparableValue;

/** 
 * Implements a TableModel that allows different types of controls to appear in the table cells.
 * 
 *
 */
public class MultiTypeTableModel extends AbstractTableModel implements Disposable, SortableTableModel
{
    /**
     * rows holds the display order, which is sorted while a sort is active. originalRows holds
     * insertion order. Both hold the same RowData objects. Row numbers are indexes into rows
     * unless noted.
     */
    protected Vector columns;
    protected Vector rows;
    protected Vector headerIcons;
    protected Vector originalRows;
    /**
     * sortBy requires this to be non-null. Every path that keeps rows sorted also checks it.
     */
    protected ColumnComparator comparator;
    
    
    protected boolean ascending = false;
    /**
     * -1 means sortByColumn has not run, so its first call on any column sorts ascending.
     */
    private int sortColumn = -1;
    
    /**
     * Set only by sortBy and cleared only by clearSort. sortByColumn reorders rows without setting
     * it.
     */
    private boolean sortActive = false;
    
    /**
     * Static, so the counter is shared by every instance. The ...WithId methods accept ids that do
     * not come from it.
     */
    private static long nextId = 0;

    /**
     * Create a MultiTypeTableModel with the specified column metadata and column icons
     * @param columns
     * @param headerIcons
     */
    public MultiTypeTableModel(Vector columns, Vector headerIcons)
    {
        super();
        if (null != columns) {
        	// The caller's vectors are copied, so later changes to them do not affect the model.
        	this.columns = new Vector(columns);
        } else {
        	this.columns = new Vector();
        }
        if (null != headerIcons) {
        	this.headerIcons = new Vector(headerIcons);
        } else {
            this.headerIcons = new Vector();
        }
        
        rows = new Vector();
        originalRows = new Vector();
    }
    
    /**
     * Create a MultiTypeTableModel with the specified column metadata
     * @param columns
     */
    public MultiTypeTableModel(Vector columns)
    {
        this(columns, null);
    }
    
    /**
     * Create an empty MultiTypeTableModel 
     */
    protected MultiTypeTableModel()
    {
    	this(null,null);
    }
    
    /**
     * Installs a renderer for each column specified in this model. Only installs renderers for
     * those columns whose column class implements a "newRenderObject()" static method.
     * The renderer is installed as the table's default renderer for that column class.
     * 
     * @param table The instance of JTable in which to install renderers.
     */
    public void installRenderers(JTable table)
    {
        for (int i = 0; i < columns.size(); i++)
        {
        	ColumnInfo info = (ColumnInfo)columns.get(i);
            try {
            	Class type = info.getType();
                // Looks up a public static no-argument factory. A type without one is logged, and
                // the loop continues with the next column.
                Method method = type.getMethod("newRenderObject", null);
                if (null != method) 
                {
                    // The null receiver requires the method to be static. A result that is not a
                    // TableCellRenderer throws an uncaught ClassCastException.
                    TableCellRenderer renderer = (TableCellRenderer)method.invoke(null, null);
                    table.setDefaultRenderer(info.getType(), renderer);
                }
            } catch (NoSuchMethodException e)
            {
                ErrorLogger.log("NoSuchMethodException in MultiTypeTableModel", LogLevel.ERROR, false);
            } catch (SecurityException e) {
                ErrorLogger.log("SecurityException in MultiTypeTableModel", LogLevel.ERROR, false);
            }
            catch (IllegalAccessException e) {
                ErrorLogger.log("IllegalAccessException in MultiTypeTableModel", LogLevel.ERROR, false);
            } 
            catch (InvocationTargetException e) {
                ErrorLogger.log("InvocationTargetException in MultiTypeTableModel", LogLevel.ERROR, false);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Reverses the action performed by <code>installRenderers(JTable)</code>, setting the
     * default renderer for all columns types to <b>null</b>.
     * @param table
     */
    public void uninstallRenderers(JTable table)
    {
        for (int i = 0; i < columns.size(); i++)
        {
        	ColumnInfo info = (ColumnInfo)columns.get(i);
        	if (null != info) {
        		TableCellRenderer def = table.getDefaultRenderer(info.getType());
        		def = null;
        		// Setting null removes the per-class renderer, so JTable falls back to the
        		// renderer of a superclass.
        		table.setDefaultRenderer(info.getType(), def);
        	}
        }
        
    }
    
    /**
     * Set the icons for the column headers
     * @param headerIcons
     */
    public void setHeaderIcons(Vector headerIcons)
    {
        this.headerIcons.removeAllElements();
        // The existing icons are removed first. A null argument throws from addAll after the
        // vector is already empty.
        this.headerIcons.addAll(headerIcons);
    }
    
    /**
     * 	Return the icon for the specified column 
     * @param column Column for which to return the icon.
     * 
     * @return The Icon object for the specified column.
     */
    public Icon getHeaderIcon(int column)
    {
    	return ((Icon)headerIcons.get(column));
    }
    
    /**
     * Set the value of a cell in the table. 
     * @param o - value to set
     * @param row - row of cell
     * @param col - column of cell
     * @throws TypeMismatchException
     */
    public void setCell(Object o, int row, int col) throws TypeMismatchException
    {
    	// The column is read before the row is checked, so an out-of-range col throws even when
    	// the row is invalid. An invalid row alone is ignored. A null value fails isInstance and
    	// is rejected. No event is fired here.
    	ColumnInfo info = (ColumnInfo)this.columns.get(col);
        
        if ((row >= 0) && (row < getRowCount()))
        {
        	RowData v = (RowData)rows.get(row);
            
            if ((null != v) && (v.size() > col)) {
                if (!info.getType().isInstance(o)) {
                    throw new TypeMismatchException(info.getType().getName(), row,col);
                }
                v.set(col, o);
            }
        }
    }
    
    /**
     * Return the value of a cell in the table.
     * @param row - row of cell
     * @param col - column of cell
     * @return Object - value of cell.
     */
    public Object getCell(int row, int col)
    {
       Object result = null;
        
        if ((row >= 0) && (row < getRowCount())) 
        {
            RowData v = (RowData)rows.get(row);
            
            if ((null != v) && (v.size() > col))
                result = v.get(col);
        }
        
        return(result);
    }
    
    /**
     * Replace the contents of a row in the table model with the cells of a new row
     * object. The cells are copied into the existing row one by one.
     * 
     * @param newRow A RowData vector containing the new data for the row.
     * @param row Row number of row being replaced.
     */
    public void setRow(RowData newRow, int row) throws TypeMismatchException
    {
        // newRow needs at least getColumnCount cells, and extra cells are ignored. Only the cells
        // are copied, so newRow and its id are not stored. A mismatch stops partway, leaving
        // earlier cells changed and no event fired.
        for (int i = 0; i < getColumnCount(); i++)
        {
            setCell(newRow.get(i), row, i);
        }
        
        this.fireTableRowsUpdated(row, row);
        
    }
    
    /**
     * Return the row as a copied RowData object. The returned value is a copy,
     * not a reference to the actual underlying RowData object.  
     *  
     * @param row Row number of the row being retrieved.
     */
    public RowData getRowData(int row)
    {
        RowData result = null;
        
        if ((row >= 0) && (row < getRowCount())) 
        {
            // The copy holds the same cell objects and gets no id.
            result = new RowData(null);
            for (int c = 0; c < getColumnCount(); c++)
                result.add(this.getCell(row, c));
        }
        return(result);
    }
    
    /**
     * <p>Replaces the row at the specified table row number with a new row.</p>
     * <p>The method replaceRow() is called to do the actual work. Callers are forced
     * to provide a RowData object. The table model will then assign an id to the row object.</p>
     * <p>The newRow can be arbitrarily constructed, or returned from a call to getRowData() on another 
     * existing model.</p>
     * 
     * @param newRow - RowData object containing the data to set.
     * @param row - The row to replace.
     * 
     * @return The id assigned to the new row in the model, or -1 if the row number is invalid.
     */
    public long insertRowAt(RowData newRow, int row)
    {
    	// Replaces a row instead of adding one, so the row count does not change. An out-of-range
    	// row returns -1 without using an id.
    	long id = -1;
        
        if ((row >= 0) && (row < getRowCount())) 
        {
            long rowid = nextRowId();
            replaceRow(rowid, newRow, row);
            id = rowid;
        }
        return(id);
    }
    
    public void replaceRow(long rowid, RowData newRow, int row)
    {
        if ((row >= 0) && (row < getRowCount())) 
        {
        	newRow.setId(rowid);
        	// row indexes originalRows. The replaced object is then found in rows by identity to
        	// get its display position. If it is not found, the same index is used. Under an
        	// active sort, resort fires a data-changed event before the row-updated event.
        	RowData oldRow = (RowData)originalRows.get(row);
        	originalRows.set(row, newRow);
        	int where = row;
        	for (int i = 0; i < rows.size(); i++)
        	{
        		if (rows.elementAt(i) == oldRow)
        		{
        			where = i;
        			break;
        		}
        	}
            rows.set(where, newRow);
            
            if ((null != this.comparator) && (true == this.sortActive)) {
            	this.resort();
            }
            
            fireTableRowsUpdated(row, row);
            
        } else {
        	ErrorLogger.log("Try to set invalid row: " + row, LogLevel.ERROR, true);
        }
    }
    
    /**
     * Return the RowData object for the specified row number.
     * @param row Row number of the row being retrieved.
     */
    public RowData getRowObject(int row)
    {
        RowData result = null;
        if ((row >= 0) && (row < getRowCount())) 
        {
            result = (RowData)rows.get(row);
        }
        return(result);
    }
    
    /**
     * Returns the stored object, not a copy. If ids repeat, the first match in display order wins.
     */
    public RowData findRowById(long id)
    {
    	RowData result = null;
    	
    	for (int i = 0; i < rows.size(); i++)
    	{
    		RowData row = (RowData)rows.get(i);
    		if ((null != row) && (row.getId() == id)) {
    			result = row;
    			break;
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Return the row id for the row at the specified row number.
     * @param row - Row number of the row being retrieved.
     * @return The id assigned to the row.
     */
    public synchronized long getRowId(int row)
    {
    	long id = -1;
    	RowData rowData = getRowObject(row);
    	if (null != rowData) {
    		id = rowData.getId();
    	}
    	
    	return id;
    }
    
    /**
     * Return the row number at a given row id
     * @param rowId
     * @return -1 if not found, otherwise the row number 
     */
    public synchronized int indexOfId(long rowId)
    {
    	int result = -1;
    	
    	for (int i = 0; i < rows.size(); i++ )
    	{
    		RowData rowData = (RowData)rows.get(i);
    		if ((null != rowData) && (rowData.getId() == rowId)) {
    			result = i;
    			break;
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Out-of-range row numbers give -1 in the result.
     */
    public synchronized long[] getRowIds(int[] rows)
    {
    	long[] ids = new long[rows.length];
    	for (int i = 0; i < rows.length; i++) {
    		ids[i] = getRowId(rows[i]);
    	}
    	
    	return ids;
    }
    
    public synchronized Object getCellById(long id, int col)
    {
    	Object result = null;
    	
    	for (int i = 0; i < rows.size(); i++)
    	{
    		RowData row = (RowData)rows.get(i);
    		if ((null != row) && (row.getId() == id)) {
    			if (row.size() > col) {
    				result = row.get(col);
    			}
    			break;
    		}
    	}
    	
    	return result;
    }
    
    public synchronized RowData getRowById(long id)
    {
        RowData result = null;
        for (int i = 0; i < rows.size(); i++) 
        {
            RowData row = (RowData)rows.get(i);
            if ((null != row) && (row.getId() == id)) {
            	// Builds a copy from the cells of display row i, like getRowData(i).
            	result = new RowData(null);                 
                for (int c = 0; c < getColumnCount(); c++)
                    result.add(this.getCell(i, c));
                break;
            }
        }
        return(result);
    }
    
    public synchronized RowData getRowDataById(long id)
    {
    	RowData result = null;
    	
    	for (int i = 0; i < rows.size(); i++)
    	{
    		RowData row = (RowData)rows.get(i);
    		if ((null != row) && (row.getId() == id)) {
    			result = row;
    			break;
    		}
    	}
    	
    	return result;
    }
    
    
    /**
     * <p>Add a RowData object to the model.</p>
     * <p>The subclassed method addRowWithId() is called to do the actual work. 
     * Callers are forced to provide a RowData object to add to the table. The table model
     * will then assign an id to the row object.</p>
     * 
     * @param newRow RowData object containing the data to add.
     *
     * @return The id assigned to the row in the model.
     */
    public long addRow(RowData newRow) throws TypeMismatchException
    {
    	long id = nextRowId();
    	
    	addRowWithId(id, newRow);
    	
    	return id;
    }
    
    public void addRowWithId(long rowid, RowData newRow) throws TypeMismatchException
    {
    	newRow.setId(rowid);
    	originalRows.add(newRow);
    	
    	
    	// Under an active sort, insertSorted places the row and fires the event. Otherwise the row
    	// is appended. checkRow runs after the row is stored and the event fired, so a
    	// TypeMismatchException leaves the row in the model.
    	if((null != this.comparator) && (true == this.sortActive))
        {
    		insertSorted(newRow);
        }
        else
        {
        	rows.add(newRow);
        	
        	int row = this.rows.size() - 1;
        	fireTableRowsInserted(row,row);
        }
        
        checkRow(newRow, this.rows.size() - 1);

    }
    
    /**
     * <p>Inserts a new row into the model before the specified table row number.</p>
     * <p>The subclassed method insertRowWithId() is called to do the
     * actual work. Callers are forced to provide a RowData object to add to the table. The table model
     * will then assign an id to the row object.</p>
     * <p>The newRow can be arbitrarily constructed, or returned from a call to getRowData() on another 
     * existing model.</p>
     * 
     * @param newRow - RowData object containing the data to add.
     * @param row - The row to insert the data in.
     * 
     * @return The id assigned to the new row in the model.
     */
    public long insertRow(RowData newRow, int row) throws TypeMismatchException
    {
    	long id = nextRowId();
    	insertRowWithId(id, newRow, row);
    	return id;
    }
    
    public void insertRowWithId(long rowid, RowData newRow, int row) throws TypeMismatchException
    {
        // need to handle the case where this.sortActive is true
        if((null != this.comparator) && (true == this.sortActive))
        {
        	// Here row is a position in originalRows, and equal to the count means append. This
        	// branch returns before checkRow, so its cells are not type-checked.
        	if ((row < 0) || (row == this.getRowCount())) {
        		originalRows.add(newRow);
        	} else {
        		originalRows.add(row, newRow);
        	}
        	newRow.setId(rowid);
            insertSorted(newRow);
            return;
        }
        
        
//      if an insert request is submitted with a negative row, add the row.
        if(row < 0)
        {
            addRowWithId(rowid, newRow);
            return;
        }

        newRow.setId(rowid);
        
        if (row == this.getRowCount()) {
            rows.add(newRow);
            originalRows.add(newRow);
        } else {
        	rows.add(row, newRow);
        	originalRows.add(row, newRow);
        }
        
        // The event is fired after the row is stored, and a mismatch then throws, as in addRowWithId.
        fireTableRowsInserted(row,row);

        checkRow(newRow, row);
    }

    
    /**
     * Inserts the row in the model based on the results of the sort, if any, then
     * fires an event for the row that was inserted.
     * @param newRow - the newRow.
     */
    private long insertSorted(RowData newRow)
    {
    	// binarySearch requires rows to already be in comparator order. A negative result encodes
    	// -(insertion point) - 1. Example: -3 means insert at 2. Equal rows may land anywhere
    	// among their ties.
    	int where = Collections.binarySearch(rows, newRow, this.comparator);
    	if (where < 0) {
    		where = Math.abs(where) - 1;
    	}
    	
    	rows.add(where, newRow);
    	fireTableRowsInserted(where, where);
    	
    	return newRow.getId();
    }
    
    /**
     * Sets the number of rows in the model to <code>row</code>, removing all rows
     * from row to the end of the table model.
     * @param row - the row at which to begin removing rows.
     */
    public void truncate(int row)
    {
        // A row beyond the current size pads both vectors with nulls, which the id lookups skip.
        int count = this.getRowCount();
        if (row < count) {
            removeRows(row, count - row);
        } else if (row > count) {
            rows.setSize(row);
            originalRows.setSize(row);
            fireTableRowsInserted(count, row - 1);
        }
    }
    
    /** 
     * Removes a range of rows from the model and generates a rows deleted 
     * notification.
     * 
     * @param start - index of the first row in the range of rows to remove.
     * @param numberToRemove - number of rows to remove
     */
    public void removeRows(int start, int numberToRemove)
    {
        // The count is capped at the rows after start. Example: with 10 rows, start 8 and
        // numberToRemove 5 remove rows 8 and 9 and fire a single event for 8..9. Removing at start
        // repeatedly works because later rows shift down. Under a sort, originalRows is searched
        // by equals because positions differ.
        int remCount = Math.min(numberToRemove, this.getRowCount() - start);
        for (int i = 0; i < remCount; i++) {
            Object rem = rows.remove(start);
            if (true == this.sortActive) {
            	originalRows.remove(rem);
            } else {
            	originalRows.remove(start);
            }
        }
        if (remCount > 0) {
        	this.fireTableRowsDeleted(start, start + remCount - 1);
        }
    }
    
    /**
     * Removes rows in the rowsToRemove array. Fires an event for each row removed. 
     * 
     * @param rowsToRemove - array of rows to remove, item 0 should be the row to remove first,
     * array must be sorted in ascending order.
     * 
     * @return array<long> of row ids that were removed.
     */
    public long[] removeRowsAt(int[] rowsToRemove)
    {
    	long[] ids = new long[rowsToRemove.length];
    	
    	for (int i = 0; i < rowsToRemove.length; i++) {
    		// Each earlier removal shifts later rows up by one, so the input must be ascending and
    		// distinct. Example: {2,5,7} removes indexes 2, 4 and 5, in that order.
    		int delRow = rowsToRemove[i] - i;
    		// The id is read before the row is removed.
    		ids[i] = this.getRowId(delRow);
    		Object rem = rows.remove(delRow);
    		if (true == this.sortActive) {
    			originalRows.remove(rem);
    		} else {
    			originalRows.remove(delRow);
    		}
            fireTableRowsDeleted(rowsToRemove[i]-i,rowsToRemove[i]-i);
        }
    	
    	return ids;
    }
    
    /**
     * Removes the RowData object at the specified row from the model.
     * @param ix 
     * @return The removed object.
     */
    public Object removeRow(int ix)
    {
        Object result = null;
        // ix is a display index. The matching entry in originalRows is found by equals.
        if (null != comparator && true == sortActive)
        {
        	result = rows.remove(ix);
            this.originalRows.remove(result);
            this.fireTableRowsDeleted(ix,ix);
            
            return result;
        }
        result = rows.remove(ix);
        originalRows.remove(ix);
        this.fireTableRowsDeleted(ix,ix);
        return result;
        
    }
    
    /**
     * Under an active sort, ix is a position in originalRows, and the object is then found in rows
     * by equals. The event reports the row's display position.
     */
    public Object removeRowAt(int ix)
    {
    	Object result = null;
    	if ((null != this.comparator) && (true == this.sortActive)) 
    	{
    		result = originalRows.remove(ix);
    		int where = rows.indexOf(result);
    		if (where >= 0) {
    			rows.remove(where);
    			this.fireTableRowsDeleted(where,where);
    		}
            return result;
    	}
    	
    	result = this.removeRow(ix);
    	return result;
    }
    
    private void resort()
    {
    	if ((null != this.comparator) && ((true == this.sortActive))) 
    	{
    		Collections.sort(rows, comparator);
    		fireTableDataChanged();
    	}
    }
    
    /**
     * Removes <code>count</code> number of rows from the model, starting with 
     * index <code>start</code> inclusive. 
     * @param start The index at which to start removing rows.
     * @param count The number of rows to remove.
     * 
     * @return array of objects removed from the model.
     */
    public Object[] removeRange(int start, int count)
    {
    	// count must not exceed the rows after start, or Vector.remove throws partway and leaves
    	// the earlier removals done. Each removal fires its own event at start.
    	Object[] items = new Object[count];
    	for (int i = start; i < (start + count); i++) {
    		Object result = rows.remove(start);
    		if (true == this.sortActive) {
    			originalRows.remove(result);
    		} else {
    			originalRows.remove(start);
    		}
            items[i - start] = result;
            fireTableRowsDeleted(start,start);
        }
    	return items;
    }
    
    /** 
     * Removes all rows from the model.
     */
    public void clearRows()
    {
        int numRows = rows.size();
        if (numRows > 0)
        {
            rows.removeAllElements();
            originalRows.removeAllElements();
            fireTableRowsDeleted(0, numRows - 1);
        }
    }
    
    
    
    /**
     * Checks that each cell of the row is an instance of its column's class.
     * @param row - RowData object to check.
     * @param rowNum - row number of the row in this table model.
     * @throws TypeMismatchException
     */
    public void checkRow(RowData row, int rowNum) throws TypeMismatchException  
    {
         // An out-of-range rowNum skips the check. Missing cells of a short row are skipped. A
         // null cell fails isInstance and throws.
         if ((rowNum >= 0) && (rowNum < getRowCount())) 
         { 
        	for (int c = 0; c < this.getColumnCount(); c++)
             {
                 ColumnInfo ci = (ColumnInfo)columns.get(c);
                 if ((row.size() > c) && (!ci.getType().isInstance(row.get(c))))
                 {
                	 throw new TypeMismatchException(ci.getType().getName(), rowNum, c);					
                 }    
             }
         }
    }
    
    /**
     * Sorts the <code>MultiTypeTableModel</code> based on the column selected. 
     * Sorting works if cell values implement <code>ComparableValue</code>, 
     * if the object is an instance of a <code>String</code> or
     * if the object is a <code>Long</code>, <code>Integer</code> or <code>Float</code>. 
     * Sorting also works if the objects are of type <code>Boolean</code>, 
     * in this case the <code>true</code> values are moved to the top of the list.
     * 
     * @param col - the colunm to sort the model data on.
     */
    public void sortByColumn(int col) 
    {
        
    	// Repeating the same column toggles the direction, and a new column starts ascending. This
    	// sort ignores the comparator and sortActive and leaves originalRows unchanged.
    	if (col != this.sortColumn) 
    	{
            ascending = true;
        }
        else
        {
        	ascending = !ascending;
        }
        sortColumn = col;
        boolean keepsorting = true;

        // Bubble sort over adjacent rows that repeats until a pass makes no swap. It is stable,
        // and its cost is quadratic in the row count.
        while (keepsorting)
        {
            keepsorting = false;
            
            int size =0;
            if (rows !=null)
                size = rows.size();
            
            for (int i = 0; i < size - 1; i++)
            {
                int result = compareCells(i, col);
                
                if ((ascending && result > 0) || (!ascending && result < 0))
                {
                    Object row = rows.remove(i);
                    rows.insertElementAt(row, i+1);
                    keepsorting = true;
                }
            }
            
        }

        fireTableDataChanged();
    }
    
    /** 
     * Compares the cell values for specified row number, and the following row.
     * The current implementation of this method compares on the following data
     * types: Objects that implement ComparableValue, String, Boolean
     * and Number.
     *   
     * @param row
     * @param col
     * 
     * @return 0 if values are equal, a positive value if cell[row] sorts after
     * cell[row + 1], else a negative value
     */
    private int compareCells(int row, int col)
    {
        Object o1 = getCell(row, col);
        Object o2 = getCell(row + 1, col);
        
        int result = 0;

        //handle the special types in here
        if (o1 instanceof ComparableValue) {
        	// The type is taken from the first cell, and the second cell is cast to that type, so
        	// mixed types in a column throw ClassCastException. A null first cell or an unlisted
        	// type compares as equal.
        	result = ((ComparableValue)o1).compareTo((ComparableValue)o2);
        } else if (o1 instanceof String) { 
            result = ((String)o1).compareToIgnoreCase((String)o2);
        } else if (o1 instanceof Number) {
            result = compareNumbers((Number)o1, (Number)o2);
        } else if (o1 instanceof Boolean) {
            if (((Boolean)o1).booleanValue() != ((Boolean)o2).booleanValue()) {
                // true sorts before false in ascending order.
                result = (((Boolean)o1).booleanValue()) ? -1 : 1;
            }
        }
        
        return(result);
    }

    /** Protected method designed to be overridden for handling
        different kinds of numbers by subclassing. */
    protected  int compareNumbers(Number o1, Number o2)
    {    
        int result = 0;

        // Only Long, Integer and Float are told apart by the first value's class, and any other
        // Number compares as equal. The second value is converted to the first value's type, so a
        // Double 2.7 compared with a Long counts as 2. A null second value throws inside the try
        // and counts as 0.
        if(o1 instanceof java.lang.Long)
        {
            long lo1,lo2;
            lo1 = 0;
            lo2 = 0;

            try{
                lo1 = o1.longValue();
            }catch (Exception e){}
            try{
                lo2 = o2.longValue();
            }catch (Exception e){}

            if((lo1 > lo2)) 
            {
                result = 1;
            }
            else if ((lo1 == lo2))
            {
                result = 0;
            }
            else
            {
                result = -1;
            }
        }
        else if(o1 instanceof java.lang.Integer)
        {
            int lo1, lo2;
            lo1 = 0;
            lo2 = 0;
            try{
                lo1 = o1.intValue();
            }catch (Exception e){}
            try{
                lo2 = o2.intValue();
            }catch (Exception e){}

            if((lo1 > lo2)) {
                result = 1;
            }
            else if ((lo1 == lo2))
            {
                result = 0;
            }
            else
                result = -1;
        }
        else if(o1 instanceof java.lang.Float)
        {
            float lo1,lo2;
            lo1 = 0;
            lo2 = 0;

            try{
                lo1 = o1.floatValue();
            }catch (Exception e){}
            try{
                lo2 = o2.floatValue();
            }catch (Exception e){}

            // If either value is NaN, both tests fail and the result is -1.
            if((lo1 > lo2)) {
                result = 1;
            }
            else if ((lo1 == lo2))
            {
                result = 0;
            }
            else
                result = -1;
        }
        return(result);
        
    } 
    
    // OPERATIONS FROM INTERFACE 'javax.swing.table.TableModel'

    /** Must Override from javax.swing.table.AbstractTableModel */
    public int getColumnCount()
    {
        return(columns.size());
    }

    public int getRowCount()
    {
        return(rows.size());
    }
    
    /** 
     * This method is provided in addition to getCell to provide
     * the more generic "value" based interface of AbstractTableModel
     */
    public Object getValueAt(int r, int c)
    {
        return(getCell(r,c));
    }
    
    /** 
     * Return the column label for the specified column number.
     * @param column Column number
     * @return the label, or null if the column number is too large
     */
    public String getColumnName(int column)
    {
        // A negative column is not caught here and throws from columns.get.
        if(column >= getColumnCount())
            return(null);
        return(((ColumnInfo)columns.get(column)).getName());
    }
    
    /** 
     * Return the column class for the column
     * @param col Column number for which to return the column class
     * @return the column class
     */
    public Class getColumnClass(int col) 
    {
        return (((ColumnInfo)columns.get(col)).getType());
    }
   
    protected synchronized long nextRowId()
    {
        // Post-increment, so the first id handed out is 0.
        synchronized (MultiTypeTableModel.class) {
            return nextId++;
        }
    }
    
    /**
     * <p>Some resources used by this table model need to be deleted
     * explicitly, or they will not be eligible for garbage collection.</p>
     * <p>Resources that should be deleted include:
     *  <ul><li>The basic vectors containing data</li>
     *   <li>The ColumnInfo and RowData objects contained in those vectors</li>
     *   <li>Model rows which have subrows containing vectors that
     *      themselves have to be GC'ed.</li>
     *  </ul></p>
     * <p>This method can be overridden to implement more thorough deletion, 
     * such as in the case
     * of model rows which have subrows. The "super.dispose(); should be used 
     * at the end of any such overridden method.</p>
     */
    public void dispose()
    {
    	MemoryUtils.disposeCollection(columns);
    	MemoryUtils.disposeCollection(rows);
    	MemoryUtils.disposeCollection(originalRows);
    	MemoryUtils.disposeCollection(headerIcons);
    }
    
	/**
	 * The parameter shadows the ascending field, which stays unchanged. sortActive stays true
	 * until clearSort, so later adds and replacements keep rows in comparator order.
	 */
	public void sortBy(int col, boolean ascending) {
		if (this.comparator == null) {
			throw new NullPointerException("Comparator not set for table model.");
		} else {
			sortActive = true;
			comparator.setSortColumn(col);
			comparator.setAscending(ascending);
			Collections.sort(rows, comparator);
			
			fireTableDataChanged();
		}
		
	}

	/**
	 * Restores insertion order from originalRows. The comparator is kept, so sortBy can be called
	 * again.
	 */
	public void clearSort()
	{
		this.sortActive = false;
		rows.clear();
		rows.addAll(originalRows);
		fireTableDataChanged();
	
	}
	
	public boolean isSortActive()
	{	
		return this.sortActive;
	}

    /**
     * The columns as ColumnSpec entries, for models whose rows are TableRows: a spec added here
     * becomes a column.
     */
    protected final List columnSpecs = new AbstractList()
    {
        public Object get(int index)
        {
            ColumnInfo info = (ColumnInfo) columns.get(index);
            return new ColumnSpec(info.getName(), info.getType());
        }

        public int size()
        {
            return columns.size();
        }

        public void add(int index, Object spec)
        {
            columns.add(index, new ColumnInfo(((ColumnSpec) spec).getName(), ((ColumnSpec) spec).getCellClass()));
        }
    };

    private static RowData toRowData(TableRow row)
    {
        RowData data = new RowData(row);
        for (int i = 0; i < row.getValueCount(); i++)
            data.add(row.getValue(i));
        return data;
    }

    /** Adds a TableRow; the row keeps it as its label, so getRow returns it. */
    public long addRow(TableRow row) throws TableException
    {
        try
        {
            return addRow(toRowData(row));
        }
        catch (TypeMismatchException e)
        {
            throw new TableException(e.getMessage());
        }
    }

    /** Inserts a TableRow at the row number. */
    public long insertRow(TableRow row, int index) throws TableException
    {
        try
        {
            return insertRow(toRowData(row), index);
        }
        catch (TypeMismatchException e)
        {
            throw new TableException(e.getMessage());
        }
    }

    /** The TableRow shown at the row number, or null for a row not added as a TableRow. */
    public TableRow getRow(int row)
    {
        Object label = ((RowData) rows.get(row)).getLabel();
        return (label instanceof TableRow) ? (TableRow) label : null;
    }

    /** Sets a cell, in the row's TableRow too. */
    public void setCellValue(Object value, int row, int col) throws TableException
    {
        try
        {
            setCell(value, row, col);
        }
        catch (TypeMismatchException e)
        {
            throw new TableException(e.getMessage());
        }
        TableRow tableRow = getRow(row);
        if (null != tableRow)
            tableRow.setValue(col, value);
        fireTableCellUpdated(row, col);
    }
}
