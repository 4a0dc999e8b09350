package qnext.external.services.jukebox.configurator.folderselect;

/**
 * Receives the result of a scan of the shared folders.
 */
public interface ResultCallback {

	void accept(Object result);
}
