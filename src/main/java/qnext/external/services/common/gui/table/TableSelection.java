package qnext.external.services.common.gui.table;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import qnext.external.services.common.gui.skin.SkinContext;

/**
 * The header renderer of a sortable table, which keeps the sort state of each column: 0 unsorted,
 * 1 descending, 2 ascending. One column at a time is the sort column and shows its direction.
 */
public class TableSelection extends DefaultTableCellRenderer {

	public static final int UNSORTED = 0;
	public static final int DESCENDING = 1;
	public static final int ASCENDING = 2;

	protected SkinContext context;
	private int[] states = new int[0];
	private int[] alignments = new int[0];
	private int sortColumn = -1;
	private JTableHeader header;

	public TableSelection(SkinContext context) {
		this.context = context;
	}

	private void ensureColumn(int column) {
		if (column >= states.length) {
			int[] grown = new int[column + 1];
			System.arraycopy(states, 0, grown, 0, states.length);
			states = grown;
		}
	}

	/** The sort state of the column. */
	public int getState(int column) {
		return (column >= 0 && column < states.length) ? states[column] : UNSORTED;
	}

	/** Makes the column the sort column in the given state. */
	public void setSortState(int column, int state) {
		setSortColumn(column);
		if (column >= 0) {
			states[column] = state;
		}
	}

	/** Turns an ascending column descending and any other ascending. */
	public void toggleDirection(int column) {
		if (column < 0) {
			return;
		}
		ensureColumn(column);
		states[column] = (ASCENDING == states[column]) ? DESCENDING : ASCENDING;
	}

	/** Makes the column the sort column; the others lose their state. -1 clears every column. */
	public void setSortColumn(int column) {
		if (column >= 0) {
			ensureColumn(column);
		}
		for (int i = 0; i < states.length; i++) {
			if (i != column) {
				states[i] = UNSORTED;
			}
		}
		sortColumn = column;
	}

	/** A click on the column: it turns its direction. */
	public void selectColumn(int column) {
		toggleDirection(column);
	}

	/** Marks the column as the one the table is sorted by. */
	public void markColumn(int column) {
		setSortColumn(column);
	}

	/** Lets go of the header last rendered. */
	public void release() {
		header = null;
	}

	/** Repaints the header last rendered. */
	public void refresh() {
		if (null != header) {
			header.repaint();
		}
	}

	/** The horizontal alignment (SwingConstants) of the column's title. */
	public void setHeaderAlignment(int column, int alignment) {
		if (column >= alignments.length) {
			int[] grown = new int[column + 1];
			System.arraycopy(alignments, 0, grown, 0, alignments.length);
			for (int i = alignments.length; i < grown.length; i++) {
				grown[i] = SwingConstants.LEFT;
			}
			alignments = grown;
		}
		alignments[column] = alignment;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, false, row, column);
		int modelColumn = column;
		if (null != table) {
			header = table.getTableHeader();
			modelColumn = table.convertColumnIndexToModel(column);
			if (null != header) {
				label.setFont(header.getFont());
				label.setForeground(header.getForeground());
				label.setBackground(header.getBackground());
			}
		}
		label.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		label.setHorizontalAlignment((modelColumn < alignments.length) ? alignments[modelColumn] : SwingConstants.LEFT);
		Icon icon = null;
		if (modelColumn == sortColumn) {
			int state = getState(modelColumn);
			if (ASCENDING == state) {
				icon = UIManager.getIcon("Table.ascendingSortIcon");
			} else if (DESCENDING == state) {
				icon = UIManager.getIcon("Table.descendingSortIcon");
			}
		}
		label.setIcon(icon);
		label.setHorizontalTextPosition(SwingConstants.LEFT);
		return label;
	}
}
