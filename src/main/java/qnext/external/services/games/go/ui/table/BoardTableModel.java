package qnext.external.services.games.go.ui.table;

import java.util.Vector;

import qnext.external.services.table.MultiTypeTableModel;
import qnext.external.services.table.TypeMismatchException;
import qnext.external.services.util.logging.ErrorLogger;

final class BoardTableModel extends MultiTypeTableModel
{
   /**
    * Create a new table model for the move list.
    * @param columns The columns names.
    * @param rows The row data.
    */
   public BoardTableModel(final Vector columns, final Vector rows)
   {
      super(columns, rows);
   }

   /**
    * Add a labeled entry to the move list.
    * @param name The move number.
    * @param row The row index of the entry.
    */
   public void appendLabeledEntry(final String name, final int row)
   {
      // The row index becomes the cell's ordinal and the move number its text. The row label is
      // null.
      final ColumnList list = new ColumnList(new CellRendererFactory(row, name), null);

      try
      {
         this.addRow(list);
      }
      catch (TypeMismatchException e)
      {
         // On a type mismatch the entry is only logged and no row is added.
         ErrorLogger.log(e);
      }
   }
}
