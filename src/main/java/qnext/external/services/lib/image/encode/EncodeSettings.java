package qnext.external.services.lib.image.encode;

/**
 * How the image encoder hands back a region: compressed (JPEG) or as a bitmap.
 */
public class EncodeSettings {

	public static final EncodeSettings COMPRESSED = new EncodeSettings("jpeg", true);
	public static final EncodeSettings BITMAP = new EncodeSettings("bmp", false);
	public static final EncodeSettings defaults = COMPRESSED;

	private final String format;
	private final boolean compressed;

	public EncodeSettings(String format, boolean compressed) {
		this.format = format;
		this.compressed = compressed;
	}

	/** The settings for reading the file: compressed for JPEG files, bitmap for the others. */
	public static EncodeSettings forFile(String path) {
		String lower = path.toLowerCase();
		return (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) ? COMPRESSED : BITMAP;
	}

	public String getFormat() {
		return format;
	}

	public boolean isCompressed() {
		return compressed;
	}
}
