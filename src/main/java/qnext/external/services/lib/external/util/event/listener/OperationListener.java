package qnext.external.services.lib.external.util.event.listener;

/**
 * Told of each event of an operation.
 */
public interface OperationListener {
	void onEvent(Object event);
}
