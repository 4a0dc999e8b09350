package qnext.external.services.games.go.ui.table;

import java.util.Vector;

import qnext.external.services.table.ColumnInfo;
import qnext.external.services.table.RowData;
import qnext.external.services.table.sort.SortableCell;

class ColumnList extends RowData
{
   private static Vector columns;
   /**
    * The class of a sample cell becomes the column's value type. It is computed once, when the
    * class loads.
    */
   private final static Class valueClass = new CellRendererFactory(0, "").getClass();

   /**
    * Return the column names and optionally create them if they do not already exist.
    *
    * @return The column names.
    */
   public static Vector getColumns()
   {
      // Built on the first call. Every later caller gets the same Vector, so changes to it reach
      // every model using it.
      if (null == columns)
      {
         columns = new Vector(1);
         columns.add(new ColumnInfo("", valueClass));
      }

      return columns;
   }

   /**
    * Create a row holding the given cell.
    *
    * @param cell The cell of the row.
    * @param label The value passed to the row.
    */
   public ColumnList(SortableCell cell, Object label)
   {
      // The label goes to RowData, and the cell is set afterwards.
      super(label);
      setCell(cell);
   }
}
