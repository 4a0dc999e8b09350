package qnext.external.services.common.data.exception;

import qnext.external.services.common.data.error.NodeException;

/**
 * A node of the data tree that cannot be loaded, or whose parents are not as expected.
 */
public class NodeLoadException extends NodeException {

	public NodeLoadException(String message) {
		super(message);
	}
}
