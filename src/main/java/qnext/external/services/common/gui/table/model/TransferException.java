package qnext.external.services.common.gui.table.model;

/**
 * A transfer row that cannot be added to or changed in the transfer table.
 */
public class TransferException extends Exception {

	public TransferException(String message) {
		super(message);
	}
}
