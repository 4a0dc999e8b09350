package qnext.external.services.file.client;

/**
 * Told by the explorer window when its views have been reset, so the saved configuration (the
 * window's state and the transfer queue) is applied to them again.
 */
public interface ConfigListener {

	void apply();
}
