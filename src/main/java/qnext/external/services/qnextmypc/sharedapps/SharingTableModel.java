/*
 * Swing table model over a list of SharingEntry rows, showing two columns: the sharing label and
 * the description. Only column 0 is editable. An edit turns the label into a code and goes through
 * setSharingType, which keeps sharing by executable name the same for every row with that name.
 * mergeFrom carries this model's sharing choices onto a freshly built source model and then
 * replaces this model's rows with the source's. Each change fires the matching table event so that
 * views refresh.
 */
package qnext.external.services.qnextmypc.sharedapps;

import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import qnext.external.services.qnextmypc.messages.AppInfo;
import qnext.external.services.qnextmypc.messages.MyPCResource;

// sharing types: 0 = none, 1 = by executable name, 2 = by process ID, 3 = by window
class SharingTableModel extends AbstractTableModel {

    /**
     * There are two names, so getValueAt only asks entries for columns 0 and 1, the label and the
     * description.
     */
    private static final String[] columnNames = {
        MyPCResource.getString(MyPCResource.APP_SHARE),
        MyPCResource.getString(MyPCResource.APPLICATION_TITLE)
    };
    
    /**
     * describeRow fills this pattern's arguments 0 to 3 with description, name, shared flag and
     * shared ID, and falls back to the description when the resource is null.
     */
    private static final String messageFormat =
        MyPCResource.getString(MyPCResource.SHARED_APPS_APP_DESCRIPTION);
    
    /**
     * Holds SharingEntry objects only; index order is table row order.
     */
    private Vector rows;
    
    public SharingTableModel()
    {
        rows = new Vector();
    }
    
    public int getRowCount()
    {
        return rows.size();
    }
    
    public int getColumnCount()
    {
        return columnNames.length;
    }
    
    public String getColumnName(int column)
    {
        return columnNames[column];
    }
    
    public Object getValueAt(int row, int column)
    {
        checkIndexes(row, column, null);
        return ((SharingEntry)rows.get(row)).getColumnValue(column);
    }
    
    public Class getColumnClass(int column)
    {
        // Reads row 0; with no rows or a null value the default class is used.
        if (0 == getRowCount())
            return super.getColumnClass(column);
        Object value = getValueAt(0, column);
        return (null == value) ? super.getColumnClass(column) : value.getClass();
    }
    
    public boolean isCellEditable(int row, int column)
    {
        checkIndexes(row, column, null);
        if (column == 0)
            return true;
        else // no other cells are editable 
            return false;
    }
    
    public void setValueAt(Object value, int row, int column)
    {
        // column must be zero - setting of the new data should be through addRow method
        checkIndexes(row, column, "Use addRow method to set new data in the table!");
        // The index check runs first, so a bad index throws before the editability check;
        // value.toString() must equal a label or fromLabel throws.
        if (false == isCellEditable(row, column))
            throw new IllegalArgumentException("Cannot change noneditable cell with this method!");

        setSharingType(row, SharingEntry.fromLabel(value.toString()));
    }
    
    public void clearRows()
    {
        rows.clear();
        fireTableDataChanged();
    }
    
    public void addRow(AppInfo info)
    {
        // Primary-type applications get no row and fire no event.
        if (true == info.isPrimaryType())
            return;
        
        SharingEntry entry = new SharingEntry(info, 0);
        
        // share by name if an entry with the same name is already shared that way
        int pos = indexOfName(info.getExecPath(), 0);
        // Only the first row with the same exec path is checked, which is enough because by-name
        // sharing is set on every row of a name at once; e.g. a second "app" row starts at 1 when
        // the first "app" row is shared by name.
        if (-1 != pos)
            if (1 == getEntry(pos).getSharingType())
                entry.setSharingType(1);
        
        rows.add(entry);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }
    
    // sharing by name and switching it off or to none applies to all entries with the same name
    public void setSharingType(int row, int sharingType)
    {
        SharingEntry entry = getEntry(row);
        int oldSharingType = entry.getSharingType();
        String name = entry.getName();
        
        // Example: rows A and B are both named "app" and shared by name. Setting A to 3 resets
        // both to 0 and then gives A 3, so B ends at 0. Setting any row to 1 sets every row of
        // that name to 1.
        if (1 == sharingType)
            setSharingByName(name, 1);
        else if (1 == oldSharingType)   // turning off entry with shareall
            setSharingByName(name, 0);
        else if (0 == sharingType)
            setSharingByName(name, 0);
        
        entry.setSharingType(sharingType);
        
        // Only this row's event is fired here; setSharingByName fires one for each row it touched.
        fireTableCellUpdated(row, 0);
    }
    
    public void appendRows(SharingTableModel source)
    {
        clearRows();
        
        for (int r=0; r<source.getRowCount(); ++r)
        {
            SharingEntry entry = source.getEntry(r);
            // Entries are added by reference, so both models then hold the same SharingEntry
            // objects.
            rows.add(entry);
        }
        fireTableRowsInserted(0, rows.size()-1);
    }
    
    public void mergeFrom(SharingTableModel source)
    {
        // apply the sharing of every row of this model to the source, then take over its rows
        
        for (int r = 0; r < getRowCount(); ++r)
        {

            // Reads this model's own rows, so the loop must finish before appendRows clears them;
            // the source model is changed in place.
            int sharingType = getSharingValue(r);

            // first case - share by executable name

            if (1 == sharingType)
            {
                if (false == source.setSharingByName(getName(r), 1))
                {
                    // no entry of that name in the source - add one and share it by name
                    SharingEntry entry = getEntry(r);
                    source.addRow(new AppInfo(
                        entry.getName(), entry.getPath(), entry.getPath(),
                        0, 0, 2, 0, 0, 0));
                    
                    // source count has incremented
                    source.setSharingType(source.getRowCount() - 1, 1);
                }
            }

            // second case - share by process

            else if (2 == sharingType)
            {
                // Every source row with the same shared flag is set to 2.
                source.setSharingById(getSharedFlag(r), 2);
            }
            
            // third case - share the window

            else if (3 == sharingType)
            {
                int id = getSharedId(r);
                
                // Only the first source row with the same shared ID is set to 3; a row of type 0
                // here leaves the source unchanged.
                int tmp = source.indexOfSharedId(id, 0);
                if (-1 != tmp)
                    source.setSharingType(tmp, 3);
            }
        }
        appendRows(source);
    }
    
    private SharingEntry getEntry(int row)
    {
        // Column 0 always passes, so only the row is checked.
        checkIndexes(row, 0, "Invalid row index!");
        return (SharingEntry)rows.get(row);
    }
    
    /**
     * Returns the description; getAltName likewise returns the path.
     */
    public String getNewName(int row)
    {
        return getEntry(row).getDescription();
    }
    
    public String getName(int row)
    {
        return getEntry(row).getName();
    }
    
    public String getAltName(int row)
    {
        return getEntry(row).getPath();
    }
    
    public int getSharedFlag(int row)
    {
        return getEntry(row).getSharedFlag();
    }
    
    public int getSharedId(int row)
    {
        return getEntry(row).getSharedId();
    }
    
    public int getPriority(int row)
    {
        return getEntry(row).getPriority();
    }
    
    public int getStatus(int row)
    {
        return getEntry(row).getStatus();
    }
    
    public int getKind(int row)
    {
        return getEntry(row).getKind();
    }
    
    public int getSharingValue(int row)
    {
        return getEntry(row).getSharingType();
    }
    
    //checkIndexes - throws IAE if an index is out of range
    private void checkIndexes(int row, int column, String msg)
    {
        // Valid ranges are 0 to getRowCount()-1 and 0 to getColumnCount()-1; msg, when given,
        // replaces the default message.
        if(row<=getRowCount()-1 &&
                column<=getColumnCount()-1 &&
                row>=0 && column>=0)
            return;
        else if(msg==null)
            throw new IllegalArgumentException("Invalid row and column indexes!");
        else
            throw new IllegalArgumentException(msg);
    }
    
    private int indexOfName(String name, int indexStart)
    {
        // Linear scan from indexStart; a null name fails on equals.
        for (int i=indexStart; i<rows.size(); ++i)
            if (name.equals(getEntry(i).getName()))
                return i;
        return -1;
    }
    
    private int indexOfSharedId(int sharedId, int indexStart)
    {
        for (int i=indexStart; i<rows.size(); ++i)
            if (sharedId == getEntry(i).getSharedId())
                return i;
        return -1;
    }
    
    private int indexOfFlag(int flag, int indexStart)
    {
        for (int i=indexStart; i<rows.size(); ++i)
            if (flag == getEntry(i).getSharedFlag())
                return i;
        return -1;
    }
    
    private boolean setSharingByName(String name, int shareType)
    {
        // When no row has the name, this returns false without changing or firing anything.
        // Otherwise it updates each match, resumes the search after it, and fires one cell event
        // per row.
        int pos = indexOfName(name, 0);
        if (-1 == pos)
            return false;
        
        while (pos != -1)
        {
            getEntry(pos).setSharingType(shareType);
            fireTableCellUpdated(pos, 0);
            pos = indexOfName(name, pos+1);
        }
        return true;
    }
    
    private boolean setSharingById(int flag, int shareType)
    {
        // Same pattern as setSharingByName, but keyed on sharedFlag, which holds the process ID
        // for rows built from AppInfo.
        int pos = indexOfFlag(flag, 0);
        if (-1 == pos)
            return false;
        
        while (pos != -1)
        {
            getEntry(pos).setSharingType(shareType);
            fireTableCellUpdated(pos, 0);
            pos = indexOfFlag(flag, pos+1);
        }
        return true;
    }

    public String describeRow(int row)
    {
        SharingEntry entry = getEntry(row);
        if (null != messageFormat)
        {
            Object[] params =
            {
                entry.getDescription(), entry.getName(),
                Integer.toString(entry.getSharedFlag()), Integer.toString(entry.getSharedId())
            };
            return MessageFormat.format(messageFormat, params);
        }
        else
            return entry.getDescription();
    }

}
