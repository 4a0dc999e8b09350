package qnext.external.services.common.data.exception;

import qnext.external.services.common.data.error.NodeException;

/**
 * A node that the node cache cannot store or give back.
 */
public class NodeCacheException extends NodeException {

	public NodeCacheException(String message) {
		super(message);
	}
}
