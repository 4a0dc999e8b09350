package qnext.external.services.common.gui.table.model;

/**
 * A column of a table model: its title and the class of its cells.
 */
public class ColumnSpec {

	private final String name;
	private final Class cellClass;

	public ColumnSpec(String name, Class cellClass) {
		this.name = name;
		this.cellClass = cellClass;
	}

	public String getName() {
		return name;
	}

	public Class getCellClass() {
		return cellClass;
	}

	@Override
	public String toString() {
		return name;
	}
}
