/*
 * Writes a normalised tag map back into an audio file, picking the writer by the prefix of the
 * map's encoding value. MPEG maps go field by field to Mp3TagWriter and are saved once at the end,
 * while Ogg maps are handed whole to OggTagWriter. Maps with no encoding, or with any other
 * prefix, are left unwritten without error.
 */
package qnext.external.services.lib.audio.tag;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.lib.audio.file.mpeg.tags.Mp3TagException;
import qnext.external.services.lib.audio.file.mpeg.tags.Mp3TagWriter;
import qnext.external.services.lib.audio.file.ogg.tags.OggTagException;
import qnext.external.services.lib.audio.file.ogg.tags.OggTagWriter;

public class TagWriter {

    public final static void writeTags(File file, Map tags)
    throws Mp3TagException, OggTagException {

        if (tags == null || tags.size() < 1) {
            return;
        }

        // The encoding must be a String. Mp3Tags and OggTags default it to "MPEG" and "OGG".
        String enc = (String)tags.get(AudioTagKeys.getInstance().encoding);
        if (enc == null) {
            return;
        }

        if (enc.startsWith("MPEG")) {
            writeMpegTags(file, tags);
        } else if (enc.startsWith("OGG")) {
            writeOggTags(file, tags);
        }

    }

    private final static void writeMpegTags(File file, Map tags)
    throws Mp3TagException {

        AudioTagKeys keys = AudioTagKeys.getInstance();

        try {
	    Mp3TagWriter w = new Mp3TagWriter(file);
            // Keys must be Strings and are compared case-insensitively. Album, genre, title and
            // author go to fields 0, 1, 2 and 3, and duration, encoding and any other key are
            // skipped.
            Iterator i = tags.keySet().iterator();
            String tag;
            while (i.hasNext()) {
                tag = (String)i.next();
                if (tag.equalsIgnoreCase(keys.author)) {
                    w.setField(3, (String)tags.get(tag));
                } else if (tag.equalsIgnoreCase(keys.album)) {
                    w.setField(0, (String)tags.get(tag));
                } else if (tag.equalsIgnoreCase(keys.genre)) {
                    w.setField(1, (String)tags.get(tag));
                } else if (tag.equalsIgnoreCase(keys.title)) {
                    w.setField(2, (String)tags.get(tag));
                }
            }
            // Saved once, after every recognised field is set. An IOException from creating the
            // writer, setting fields or saving is rethrown as Mp3TagException with a fixed code.
            w.save();
        } catch (IOException exc) {
            throw new Mp3TagException(11);
        }
    }

    private static void writeOggTags(File file, Map tags)
    throws OggTagException {
	OggTagWriter tw = new OggTagWriter(file);
	tw.write(tags);
    }

}
