package qnext.external.services.lib.audio.file.ogg.tags;

/**
 * The Vorbis comments of an Ogg file could not be written.
 */
public class OggTagException extends Exception {

	public OggTagException(String message, Throwable cause) {
		super(message, cause);
	}
}
