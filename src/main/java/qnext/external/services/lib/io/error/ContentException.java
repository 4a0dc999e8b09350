package qnext.external.services.lib.io.error;

/**
 * Content of a cache entry that cannot be stored or read back.
 */
public class ContentException extends Exception {

	public ContentException(String message) {
		super(message);
	}
}
