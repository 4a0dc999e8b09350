package qnext.external.services.lib.audio.file.ogg.tags;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import qnext.external.services.lib.audio.tag.AudioTagKeys;

/**
 * Writes the author, album, genre and title of a tag map into the Vorbis comments of an Ogg file,
 * through the served jaudiotagger package; other keys are left alone.
 */
public class OggTagWriter {

	private final File file;

	public OggTagWriter(File file) {
		this.file = file;
	}

	public void write(Map tags) throws OggTagException {
		AudioTagKeys keys = AudioTagKeys.getInstance();
		try {
			AudioFile audio = AudioFileIO.read(file);
			Tag tag = audio.getTagOrCreateAndSetDefault();
			for (Iterator i = tags.keySet().iterator(); i.hasNext();) {
				String name = (String) i.next();
				String value = String.valueOf(tags.get(name));
				if (name.equalsIgnoreCase(keys.author)) {
					tag.setField(FieldKey.ARTIST, value);
				} else if (name.equalsIgnoreCase(keys.album)) {
					tag.setField(FieldKey.ALBUM, value);
				} else if (name.equalsIgnoreCase(keys.genre)) {
					tag.setField(FieldKey.GENRE, value);
				} else if (name.equalsIgnoreCase(keys.title)) {
					tag.setField(FieldKey.TITLE, value);
				}
			}
			audio.commit();
		} catch (Exception e) {
			throw new OggTagException("Cannot write the tags of " + file, e);
		}
	}
}
