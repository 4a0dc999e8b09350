/*
 * Supplies the sent-authorization table for ExternalAuthorizeDialog. Rows are read from the
 * owner's sent list on every call, the columns are name, date and status, and every cell is
 * returned as one shared JLabel filled for that cell. Column titles and the name icon are read
 * from the skin once, in the constructor.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.Skin;

import java.text.DateFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

public class ProtocolAuthTableModel extends AbstractTableModel {

  public static final int COLUMN_NAME = 0;
  public static final int COLUMN_DATE = 1;
  public static final int COLUMN_STATUS = 2;
  public static final int COLUMN_COUNT = 3;

  private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
  protected String[] columnNames = new String[COLUMN_COUNT];
  /**
   * This single label is reused for every cell, so the label from one getValueAt call is
   * overwritten by the next call.
   */
  private JLabel renderer = new JLabel();
  private ExternalAuthorizeDialog owner;
  private ImageIcon icon;

  public ProtocolAuthTableModel(ExternalAuthorizeDialog owner) {
    this.owner = owner;

    Skin skin = owner.getPeerMenu().skin.getSkin();

    columnNames[COLUMN_NAME] = skin.findStringTableEntry("protocol.auth.sent.table.Name");
    columnNames[COLUMN_DATE] = skin.findStringTableEntry("protocol.auth.sent.table.Date");
    columnNames[COLUMN_STATUS] = skin.findStringTableEntry("protocol.auth.sent.table.Status");
    icon = Skin.findImage("Protocol.Authorization.Viewed");
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  /**
   * Every column reports JLabel, which matches the label objects that getValueAt returns.
   */
  public Class getColumnClass(int index) {
    return jLabelClass == null ? (jLabelClass = loadClass("javax.swing.JLabel")) : jLabelClass;
  }

  public int getRowCount() {
    ExternalRecordList list = owner.getSentList();

    if (list != null) {
      return list.size();
    }

    return 0;
  }

  public String getColumnName(int column) {
    return columnNames[column];
  }

  /**
   * A missing list or record gives an empty string, and a column outside the three gives "???".
   * The icon is cleared on each call, so only the name column shows it.
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    ExternalRecordList list = owner.getSentList();

    if (list == null) {
      return "";
    }

    ExternalRecord record = list.getItem(rowIndex);

    if (record == null) {
      return "";
    }

    renderer.setIcon(null);

    switch (columnIndex) {
      case COLUMN_NAME:
        renderer.setIcon(icon);
        renderer.setText(" " + record.getName());

        return renderer;

      case COLUMN_DATE:
        renderer.setText(" " + dateFormat.format(record.getTimestamp()));

        return renderer;

      case COLUMN_STATUS:
        String status = " " + ExternalAuthorizeDialog.sentStatusText(owner.getPeerMenu().skin, record.getStatus());

        // Status 0 adds the attempt count; for example, 3 attempts gives the status text followed
        // by "(3)".
        if (record.getStatus() == 0) {
          status += ("(" + record.getAttempts() + ")");
        }

        renderer.setText(status);

        return renderer;
    }

    return "???";
  }

   private static Class jLabelClass;

   private static Class loadClass(String name) {
      try {
         return Class.forName(name);
      }
      catch (ClassNotFoundException ex) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
      }
   }
}
