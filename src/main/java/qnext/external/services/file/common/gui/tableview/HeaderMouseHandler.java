/*
 * Gives header mouse handlers shared steps for turning a click into a column selection on a
 * TableSelection. Clicks made while the resize cursor shows are refused, and an open cell edit is
 * stopped first.
 */
package qnext.external.services.file.common.gui.tableview;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

import qnext.external.services.common.gui.table.TableSelection;

public abstract class HeaderMouseHandler extends MouseAdapter {

		private JTableHeader header;
		private TableSelection selection;

		public HeaderMouseHandler(JTableHeader tableHeader, TableSelection tableSelectionList2){
			this.header = tableHeader;
			this.selection = tableSelectionList2;
		}
		
		public void resetSelection() {
			this.selection.selectColumn(-1);
			this.selection.markColumn(-1);
			this.selection.refresh();
		}
		
		public int columnAt(MouseEvent e) {
			int headerIndex = this.header.columnAtPoint(e.getPoint());
			// Converts the view position to the model index, so a column still maps correctly
			// after the view reorders columns.
			return this.header.getTable().convertColumnIndexToModel(headerIndex);
		}
		
		public int getSortState(int index) {
			return this.selection.getState(index);
		}
		
		public boolean handleSortClick(MouseEvent e) {
			if (this.header.getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
				return false;
			}
			
			if (header.getTable().isEditing()) {
				this.header.getTable().getCellEditor().stopCellEditing();
			}
			
			int index = this.columnAt(e);

			// The same index is both selected and marked; only the header is repainted.
			this.selection.selectColumn(index);
			this.selection.markColumn(index);
			this.header.repaint();
			return true;
		}
		
		/**
		 * Applies the same guards as handleSortClick but changes no selection.
		 */
		public boolean canHandle(MouseEvent e) {
			if (this.header.getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
				return false;
			}
			
			if (header.getTable().isEditing()) {
				this.header.getTable().getCellEditor().stopCellEditing();
			}

			return true;
		}
	}
