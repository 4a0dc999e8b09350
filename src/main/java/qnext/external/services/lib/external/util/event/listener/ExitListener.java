package qnext.external.services.lib.external.util.event.listener;

/**
 * Told when its owner exits.
 */
public interface ExitListener {
	void onExit(Object argument);
}
