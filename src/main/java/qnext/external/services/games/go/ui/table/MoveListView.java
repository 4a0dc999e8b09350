package qnext.external.services.games.go.ui.table;

import com.zalrelix.skin.InstanceScrollPane;

import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ScrollPaneConstants;

import qnext.external.services.table.ui.SelectionTable;
import qnext.external.services.games.go.client.ui.GoBoardPanel;

/**
 * Shows one row per move, each with an icon and the move number.
 */
public final class MoveListView
{
   private BoardTableModel model;
   private SelectionTable table;
   private Vector rows;
   private Icon defaultIcon;

   /**
    *  Create new move list view.
    *
    * @param view The board panel to get the default icon.
    */
   public MoveListView(final GoBoardPanel view)
   {
      table = new SelectionTable(view.getSelectionModel(), view.getObserversTable());
      // Holds one icon per added move, in order, so its size is the index of the next row.
      rows = new Vector(10);
      defaultIcon = view.getAvatarIcon();
      table.setFont(view.getObserversTable().getFont());
      table.setForeground(view.getObserversTable().getForeground());
      model = new BoardTableModel(ColumnList.getColumns(), rows);

      configureTable();
   }

   /**
    * Initialize the move list table.
    */
   private void configureTable()
   {
      table.initialize();
      table.setModel(model);
      // Hides the header's container, so the list shows no column header.
      table.getTableHeader().getParent().setVisible(false);

      // Expects the table's grandparent to be an InstanceScrollPane; a pane of another type throws
      // ClassCastException.
      InstanceScrollPane scrollPane = (InstanceScrollPane) table.getParent().getParent();
      if (null != scrollPane)
      {
         scrollPane.setBorder(null);
         scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      }

      model.installRenderers(table);
   }

   /**
    * Add an entry to the move list.
    * @param move The move number as a String.
    * @param icon The icon to display for this move.
    */
   public void addEntry(final String move, Icon icon)
   {
      if (null == icon)
      {
         icon = defaultIcon;
      }

      // Index is taken before the icon is added, so the first entry gets row 0.
      final int row = rows.size();

      rows.add(icon);
      // The model gets the full icon list, including the new icon, before its row is appended.
      model.setHeaderIcons(rows);
      model.appendLabeledEntry(move, row);

      int rowIndex = table.getRowCount() - 1;
      // Row height is the icon height plus 2, e.g. 52 for a 50-pixel icon.
      table.setRowHeight(rowIndex, icon.getIconHeight() + 2);
   }

   /**
    * Clear the rows of the view.
    */
   public void refresh()
   {
      model.clearRows();
   }

   /**
    * Clear the move list.
    */
   public void clear()
   {
      model.clearRows();
   }
}
