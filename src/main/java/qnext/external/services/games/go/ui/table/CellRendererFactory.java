/*
 * Sortable table cell holding an ordinal and a text, whose static factory method returns a new
 * IconCellRenderer on every call.
 */
package qnext.external.services.games.go.ui.table;

import javax.swing.table.TableCellRenderer;

import qnext.external.services.table.sort.SortableCell;

public class CellRendererFactory extends SortableCell
{
   public CellRendererFactory(final int ordinal, final String text)
   {
      super(ordinal, text);
   }

   public static TableCellRenderer newRenderObject()
   {
      return new IconCellRenderer();
   }
}
