package qnext.external.services.common.gui.table.cellselection;

import com.zalrelix.skin.ComponentTable;
import com.zalrelix.skin.FrameTable;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinFrame;

import java.awt.Container;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TooManyListenersException;

import javax.swing.JViewport;
import javax.swing.table.DefaultTableModel;

import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.services.api.SkinAPI;

/**
 * A skin table whose owner releases it with dispose (or destroy) when its view closes. create
 * builds one in place of a table the skin frame made. Without a selection column (-1) each cell is
 * an item of its own and is selected alone (the cell selection, told to KTableSelectionListeners);
 * else rows are selected. Excluded columns are never selected as cells.
 */
public class CellSelectionTable extends InstanceTable implements Disposable {

	private int selectionColumn = 0;
	private int[] excludedColumns;
	private boolean cellSelectionAdjusting;
	private final Set cells = new HashSet();
	private final List selectionListeners = new ArrayList();
	private Object ownerGui;
	private InstanceTable host;
	private final CellSelectionModel cellSelectionModel = new CellSelectionModel();

	public CellSelectionTable(SkinFrame skinFrame, ComponentTable template, FrameTable component, Insets insets) {
		super(skinFrame, template, component, insets);
	}

	/** A table of the skin of the API, from the template and frame component of the given table. */
	public CellSelectionTable(SkinAPI skinApi, InstanceTable table) {
		super(skinApi.getSkin(), (ComponentTable) table.getComponentTemplate(), (FrameTable) table.getFrameComponent(),
				table.getInsets());
		host = table;
	}

	/**
	 * Builds a table from the template and frame component of the skin's table and puts it where
	 * that table was; null for a missing table.
	 */
	public static CellSelectionTable create(SkinContext context, InstanceTable table) {
		if (null == table) {
			return null;
		}
		CellSelectionTable result = new CellSelectionTable(context.getSkinFrame(),
				(ComponentTable) table.getComponentTemplate(), (FrameTable) table.getFrameComponent(), table.getInsets());
		result.takePlaceOf(table);
		return result;
	}

	private void takePlaceOf(InstanceTable table) {
		Container parent = table.getParent();
		if (parent instanceof JViewport) {
			((JViewport) parent).setView(this);
		} else if (null != parent) {
			int index = parent.getComponentZOrder(table);
			setBounds(table.getBounds());
			parent.remove(index);
			parent.add(this, index);
		}
	}

	/** Puts this table where the skin's table given to the constructor was. */
	public void setupSelection() {
		takePlaceOf(host);
	}

	/** Installs the cell-selection UI delegate, whose listeners handle the mouse, keys, focus and drags. */
	public void setupListeners() {
		setUI(new CellSelectionUI(null));
	}

	/** The selected cells, one row selection model per model column. */
	public CellSelectionModel getCellSelectionModel() {
		return cellSelectionModel;
	}

	/** The column that typing searches: the selection column, or -1 (every column) for cell selection. */
	public int getSearchColumn() {
		return selectionColumn;
	}

	/** Whether the point lies on a selected cell. */
	public boolean isPathSelected(Point point) {
		int row = rowAtPoint(point);
		int column = columnAtPoint(point);
		return row >= 0 && column >= 0 && isCellSelected(row, column);
	}

	public void removeCellSelection(int row, int column) {
		if (cells.remove(new Point(row, column))) {
			fireCellSelection();
			repaint();
		}
	}

	/** Ends an edit and lets go of the owner's model and transfer handler. */
	public void destroy() {
		removeEditor();
		setTransferHandler(null);
		setModel(new DefaultTableModel());
	}

	public void setSelectionColumn(int column) {
		selectionColumn = column;
	}

	public void setExcludedColumns(int[] columns) {
		excludedColumns = columns;
	}

	public void setAutoEditEnabled(boolean enabled) {
		putClientProperty("JTable.autoStartsEdit", Boolean.valueOf(enabled));
	}

	/** Adds the listener to the drags over the table, beside its transfer handler's. */
	public void setDropListener(DropTargetListener listener) {
		DropTarget target = getDropTarget();
		if (null == target) {
			setDropTarget(new DropTarget(this, listener));
			return;
		}
		try {
			target.addDropTargetListener(listener);
		} catch (TooManyListenersException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The cell selection, which tells its listeners of changes. */
	public CellSelectionTable getCellSelection() {
		return this;
	}

	public void addSelectionListener(KTableSelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void setCellSelectionAdjusting(boolean adjusting) {
		cellSelectionAdjusting = adjusting;
		if (false == adjusting) {
			fireCellSelection();
		}
	}

	public void setCellSelection(int row, int column) {
		cells.clear();
		addCellSelection(row, column);
	}

	public void addCellSelection(int row, int column) {
		if (false == isExcluded(column)) {
			cells.add(new Point(row, column));
		}
		fireCellSelection();
		repaint();
	}

	private boolean isExcluded(int column) {
		if (null != excludedColumns) {
			for (int i = 0; i < excludedColumns.length; i++) {
				if (excludedColumns[i] == column) {
					return true;
				}
			}
		}
		return false;
	}

	private void fireCellSelection() {
		CellSelectionEvent event = new CellSelectionEvent(this, cellSelectionAdjusting);
		Object[] listeners = selectionListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((KTableSelectionListener) listeners[i]).selectionChanged(event);
		}
	}

	@Override
	public boolean isCellSelected(int row, int column) {
		if (selectionColumn < 0) {
			return cells.contains(new Point(row, column));
		}
		return super.isCellSelected(row, column);
	}

	@Override
	public void changeSelection(int row, int column, boolean toggle, boolean extend) {
		if (selectionColumn < 0) {
			Point cell = new Point(row, column);
			if (toggle && cells.contains(cell)) {
				cells.remove(cell);
				fireCellSelection();
				repaint();
			} else if (toggle || extend) {
				addCellSelection(row, column);
			} else {
				setCellSelection(row, column);
			}
		}
		super.changeSelection(row, column, toggle, extend);
	}

	/** The window that shows this table, as its cell renderers find it. */
	public Object getOwnerGui() {
		return ownerGui;
	}

	public void setOwnerGui(Object ownerGui) {
		this.ownerGui = ownerGui;
	}
}
