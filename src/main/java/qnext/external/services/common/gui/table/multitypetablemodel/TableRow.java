package qnext.external.services.common.gui.table.multitypetablemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a table model: the id it is known by and its cell values in column order.
 */
public class TableRow {

	private Object id;
	private final List values = new ArrayList();

	public TableRow(Object id) {
		this.id = id;
	}

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public void addValue(Object value) {
		values.add(value);
	}

	public Object getValue(int column) {
		return values.get(column);
	}

	public void setValue(int column, Object value) {
		values.set(column, value);
	}

	public int getValueCount() {
		return values.size();
	}
}
