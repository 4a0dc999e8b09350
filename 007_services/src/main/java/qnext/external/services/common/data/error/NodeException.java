package qnext.external.services.common.data.error;

/**
 * A node of the data tree that cannot be found, loaded or stored.
 */
public class NodeException extends Exception {

	public NodeException(String message) {
		super(message);
	}
}
