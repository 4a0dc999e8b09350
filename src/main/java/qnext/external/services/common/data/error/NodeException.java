package qnext.external.services.common.data.error;

import qnext.external.services.common.data.wrapper.DataException;

/**
 * A node of the data tree that cannot be found, loaded or stored.
 */
public class NodeException extends DataException {

	public NodeException(String message) {
		super(message);
	}
}
