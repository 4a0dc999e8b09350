package qnext.external.services.lib.audio.file.mpeg.tags;

/**
 * The tags of an MPEG audio file could not be written; the code says why (11: the file could not
 * be read, changed or saved).
 */
public class Mp3TagException extends Exception {

	private final int code;

	public Mp3TagException(int code) {
		super("Cannot write the MPEG tags, code " + code);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
