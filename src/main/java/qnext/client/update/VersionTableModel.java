/*
 * Supplies the rows and cells of the update dialog's table from the bridge's entry list, one row
 * per UpdateEntry, with file name, size, version and status columns. Cells come back as JLabels
 * whose text is filled from the entry and from the skin's string table. The one exception is a
 * download in progress, whose status cell returns an Integer percent. The same label instances are
 * reused for every cell, so a returned label is only valid until the next getValueAt call
 * overwrites its text.
 */
package qnext.client.update;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import qnext.client.server.QNextServer;

public class VersionTableModel extends AbstractTableModel {

  // Columns indices
  public static final int         COL_FILE     = 0; 
  public static final int         COL_SIZE     = 1;
  public static final int         COL_VERSION  = 2;
  public static final int         COL_STATUS   = 3;
  public static final int         COL_COUNT    = 4;
  
  /**
   * Header texts are looked up from the skin. VersionUpdateBridge.initialize finds the table's
   * columns by these same strings.
   */
  protected String    columnNames[] = new String[COL_COUNT];
  
  /**
   * One right-aligned label is shared by the size, version and status cells.
   */
  private JLabel                  textLabel  = new JLabel("", SwingConstants.RIGHT);
  private JLabel                  valueLabel = new JLabel("", SwingConstants.CENTER);
  private JLabel                  fileLabel  = new JLabel();
  private QNextServer             client     = null;    
  private VersionUpdateBridge     bridge     = null;    
  
  public VersionTableModel(VersionUpdateBridge bridge, QNextServer client)
  {
    this.bridge = bridge;
    this.client = client;
    
    columnNames[COL_FILE] = client.skin.findStringTableEntry("version.table.File");
    columnNames[COL_SIZE] = client.skin.findStringTableEntry("version.table.Size");
    columnNames[COL_VERSION] = client.skin.findStringTableEntry("version.table.Version");
    columnNames[COL_STATUS]  = client.skin.findStringTableEntry("version.table.Status");
  }

  public int getColumnCount() 
  {
    return columnNames.length;
  }

  /**
   * Every column reports JLabel, so the single default renderer that VersionUpdateBridge registers
   * for JLabel.class handles all cells, including the Integer progress value.
   */
  public Class getColumnClass(int columnIndex)
  {
    return JLabel.class;
  }

  /**
   * Reads bridge.entries directly, so setEntries must have been called before the table asks for
   * its rows.
   */
  public int getRowCount() 
  { return bridge.entries.size(); }
  
  public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

  public Object getValueAt(int rowIndex, int columnIndex) 
  {
    // Out-of-range rows and null entries give an empty string instead of a label.
    if ((rowIndex < 0) || (rowIndex >= bridge.entries.size()))
      return "";
    
    UpdateEntry entry = (UpdateEntry)bridge.entries.get(rowIndex);
    if (entry == null)
      return "";
    
    switch (columnIndex) {
      case COL_FILE   :
        // The leading space pads the name away from the cell's left edge.
        fileLabel.setText(" " + entry.getUpdate().getName());
        return fileLabel;
      case COL_SIZE   : 
        // Below 1024 bytes the raw count is shown. Larger sizes are rounded to the nearest
        // kilobyte by adding 512 before dividing: 1535 bytes gives 1k, and 1536 gives 2k.
        if (entry.getUpdate().getSize() < 1024)
          textLabel.setText(Long.toString(entry.getUpdate().getSize()) + " ");
        else {
          long size = (entry.getUpdate().getSize() + 512) / 1024;
          textLabel.setText(Long.toString(size) + "k ");
        }
        return textLabel;
      case COL_VERSION :
        // Shows the version that the UpdateFile reports as its source, formatted as four dotted
        // parts by Version.toString.
        textLabel.setText(entry.getUpdate().getSource().toString() + " ");
        return textLabel;
      case COL_STATUS  :
        // Each known state maps to a string-table key; an unknown code shows blank text.
        switch(entry.getState()) {
          case UpdateEntry.STATE_WAITING      : 
            textLabel.setText(client.skin.findStringTableEntry("version.table.Waiting"));
            return textLabel;
          case UpdateEntry.STATE_CONNECTING   : 
            textLabel.setText(client.skin.findStringTableEntry("version.table.Connecting"));
            return textLabel;
          case UpdateEntry.STATE_CANCELLED    : 
            textLabel.setText(client.skin.findStringTableEntry("version.table.Cancelled"));
            return textLabel;
          case UpdateEntry.STATE_INCOMPLETE   : 
            textLabel.setText(client.skin.findStringTableEntry("version.table.Incomplete"));
            return textLabel;
          case UpdateEntry.STATE_VALIDATING   : 
            textLabel.setText(client.skin.findStringTableEntry("version.table.Validating"));
            return textLabel;
          case UpdateEntry.STATE_UNPACKING    : 
            textLabel.setText(client.skin.findStringTableEntry("version.table.Unpacking"));
            return textLabel;  
          // Once any percent is known, the cell value becomes an Integer instead of the label. At
          // zero percent the plain Downloading text shows.
          case UpdateEntry.STATE_DOWNLOADING  :
            if (entry.getPercent() != 0)
              return new Integer(entry.getPercent());
            else
              textLabel.setText(client.skin.findStringTableEntry("version.table.Downloading"));
            return textLabel;
          case UpdateEntry.STATE_COMPLETE     : 
            textLabel.setText(client.skin.findStringTableEntry("version.table.Complete"));
            return textLabel;
          case UpdateEntry.STATE_BAD_SIGNATURE : 
            textLabel.setText(client.skin.findStringTableEntry("version.table.Bad_Signature"));
            return textLabel; 
          case UpdateEntry.STATE_FILE_ERROR    : 
            textLabel.setText(client.skin.findStringTableEntry("version.table.File_Error"));
            return textLabel;
          default :
            textLabel.setText("");
            return textLabel;
         }
      // Only reached for a column index of COL_COUNT or more.
      default :
        return "???";
    }
  }
}
