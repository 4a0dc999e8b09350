package qnext.external.services.common.gui.controls.table;

import com.zalrelix.skin.ComponentTable;
import com.zalrelix.skin.FrameTable;
import com.zalrelix.skin.InstanceTable;

import java.awt.Container;

import javax.swing.JViewport;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import qnext.external.services.common.gui.filetransfer.model.FileTransferTableModel;
import qnext.services.api.SkinAPI;

/**
 * A skinned table that takes the place of the table of a skin window, with the look of that
 * table, and that can show two columns of its own before the model's: the row number and the
 * file of a file transfer row.
 */
public class SkinTable extends InstanceTable {
	private boolean countColumn;
	private boolean currentFileColumn;
	private TableModel sourceModel;
	private TableModelListener sourceListener;

	public SkinTable(SkinAPI skinApi, InstanceTable table) {
		super(skinApi.getSkin(), (ComponentTable) table.getComponentTemplate(), (FrameTable) table.getFrameComponent(), table.getInsets());
		getComponentBounds().copy(table.getComponentBounds());
		Container parent = table.getParent();
		if (parent instanceof JViewport) {
			((JViewport) parent).setView(this);
		} else if (parent != null) {
			int index = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				if (parent.getComponent(i) == table) {
					index = i;
				}
			}
			parent.remove(index);
			parent.add(this, index);
		}
	}

	/** Shows the number of each row first. */
	public void addCountColumn() {
		countColumn = true;
	}

	/** Shows the file of each row of a file transfer model. */
	public void addCurrentFileColumn() {
		currentFileColumn = true;
	}

	public void setModel(final TableModel model) {
		if (sourceListener != null) {
			sourceModel.removeTableModelListener(sourceListener);
			sourceListener = null;
			sourceModel = null;
		}
		if (!countColumn && !currentFileColumn || model == null || getComponentTemplate() == null) {
			super.setModel(model);
			return;
		}
		final int extra = (countColumn ? 1 : 0) + (currentFileColumn ? 1 : 0);
		AbstractTableModel wrapper = new AbstractTableModel() {
			public int getRowCount() {
				return model.getRowCount();
			}

			public int getColumnCount() {
				return model.getColumnCount() + extra;
			}

			public String getColumnName(int column) {
				if (countColumn && column == 0) {
					return "#";
				}
				if (currentFileColumn && column == extra - 1) {
					return "File";
				}
				return model.getColumnName(column - extra);
			}

			public Object getValueAt(int row, int column) {
				if (countColumn && column == 0) {
					return Integer.valueOf(row + 1);
				}
				if (currentFileColumn && column == extra - 1) {
					return (model instanceof FileTransferTableModel) ? ((FileTransferTableModel) model).getFileAt(row) : "";
				}
				return model.getValueAt(row, column - extra);
			}
		};
		final AbstractTableModel shown = wrapper;
		sourceListener = new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				shown.fireTableDataChanged();
			}
		};
		sourceModel = model;
		model.addTableModelListener(sourceListener);
		super.setModel(wrapper);
	}
}
