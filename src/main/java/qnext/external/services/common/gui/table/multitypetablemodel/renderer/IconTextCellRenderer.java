package qnext.external.services.common.gui.table.multitypetablemodel.renderer;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

import qnext.external.services.table.MultiTypeTableModel;
import qnext.external.services.table.sort.SortableCell;

/**
 * Adds text and an icon looked up by index in the model for SortableCell values, on top of the
 * striped styling.
 */
public class IconTextCellRenderer extends StripedCellRenderer
{

  /* (non-Javadoc)
   * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
   */
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column)
  {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    this.setIcon(null);

    // This cast runs for every value, so the table model must be a MultiTypeTableModel even when
    // the value is not a SortableCell.
    MultiTypeTableModel model = (MultiTypeTableModel) table.getModel();
    
    if ((null != value)
      && ((value instanceof SortableCell) == true))
    {
      SortableCell isType = (SortableCell)value;
      String text =isType.getText();
      if (null != text)
        this.setText(text);
      else
      {
        // prevent blank cells from having actual blank.
        this.setText(" ");
      }
      int index = isType.getIconIndex();
      Icon iconValue = model.getHeaderIcon(index);
      
      if (null != iconValue)
        this.setIcon(iconValue);
    } // end if the right type

    return this;
  } // end getTableCellRendererComponent

} // end class IconTextCellRenderer
