package qnext.external.services.lib.audio.file.ogg;

/**
 * One page of an Ogg stream, read from its 27-byte header and the segment table that follows it:
 * the capture pattern "OggS", the granule position (the stream position at the end of the page)
 * and the size of the whole page.
 */
public class OggPage {

	private static final int HEADER_SIZE = 27;

	private final boolean valid;
	private final long granulePosition;
	private final int totalSize;

	/**
	 * @param header the 27 bytes of the page header
	 * @param source the stream the segment table is read from
	 */
	public OggPage(byte[] header, OggPageSource source) {
		boolean ok = header.length >= HEADER_SIZE && header[0] == 'O' && header[1] == 'g' && header[2] == 'g'
				&& header[3] == 'S';
		long granule = 0;
		int size = HEADER_SIZE;
		if (ok) {
			for (int i = 13; i >= 6; i--) {
				granule = (granule << 8) | (header[i] & 0xff);
			}
			int segments = header[26] & 0xff;
			byte[] table = new byte[segments];
			int read = 0;
			while (read < segments) {
				int n = source.read(table, read, segments - read);
				if (n <= 0) {
					break;
				}
				read += n;
			}
			ok = read == segments;
			size += segments;
			for (int i = 0; i < read; i++) {
				size += table[i] & 0xff;
			}
		}
		valid = ok;
		granulePosition = granule;
		totalSize = size;
	}

	public boolean isValid() {
		return valid;
	}

	public long getGranulePosition() {
		return granulePosition;
	}

	public int getTotalSize() {
		return totalSize;
	}
}
