package qnext.external.services.lib.audio.file.mpeg.tags;

import java.io.File;
import java.io.IOException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Writes the ID3 tag of an MPEG audio file through the served jaudiotagger package. The fields
 * are numbered as TagWriter sets them: 0 album, 1 genre, 2 title, 3 author.
 */
public class Mp3TagWriter {

	private static final FieldKey[] FIELDS = { FieldKey.ALBUM, FieldKey.GENRE, FieldKey.TITLE, FieldKey.ARTIST };

	private final AudioFile audio;
	private final Tag tag;

	public Mp3TagWriter(File file) throws IOException {
		try {
			audio = AudioFileIO.read(file);
			tag = audio.getTagOrCreateAndSetDefault();
		} catch (Exception e) {
			throw new IOException("Cannot read the tags of " + file, e);
		}
	}

	public void setField(int field, String value) throws IOException {
		try {
			tag.setField(FIELDS[field], null == value ? "" : value);
		} catch (Exception e) {
			throw new IOException("Cannot set field " + field, e);
		}
	}

	public void save() throws IOException {
		try {
			audio.commit();
		} catch (Exception e) {
			throw new IOException("Cannot save the tags", e);
		}
	}
}
