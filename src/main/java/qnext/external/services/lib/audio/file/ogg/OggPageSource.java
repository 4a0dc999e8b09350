package qnext.external.services.lib.audio.file.ogg;

/**
 * A stream of Ogg pages that a page reads the rest of itself from.
 */
public interface OggPageSource {

	/** Reads up to length bytes into the buffer; -1 at the end of the stream. */
	int read(byte[] buffer, int offset, int length);
}
