package qnext.external.services.lib.external.util.timeout.handler;

/**
 * Told when a TimeoutThread's time ran out.
 */
public interface TimeoutHandler {
	void onTimeout(Object value);
}
