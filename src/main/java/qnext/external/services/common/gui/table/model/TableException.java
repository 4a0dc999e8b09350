package qnext.external.services.common.gui.table.model;

/**
 * A row or cell that does not fit a table model.
 */
public class TableException extends Exception {

	public TableException(String message) {
		super(message);
	}
}
