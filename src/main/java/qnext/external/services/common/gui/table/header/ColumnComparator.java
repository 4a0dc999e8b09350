package qnext.external.services.common.gui.table.header;

import java.util.Comparator;

/**
 * Orders the rows of a table by one column, ascending or descending; subclasses compare the
 * column's cells.
 */
public abstract class ColumnComparator implements Comparator {

	protected int sortColumn;
	protected boolean ascending = true;

	public void setSortColumn(int column) {
		sortColumn = column;
	}

	public int getSortColumn() {
		return sortColumn;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	public boolean isAscending() {
		return ascending;
	}
}
