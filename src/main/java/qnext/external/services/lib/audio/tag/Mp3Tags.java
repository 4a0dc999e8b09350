/*
 * MPEG tag map: adds genre and encoding rows, read from the MP3 decoder's properties, to the
 * shared rows. One lazily created singleton serves all callers through double-checked locking on a
 * volatile field. An encoding with no decoded value defaults to "MPEG", the prefix TagWriter uses
 * to pick the MP3 writer.
 */
package qnext.external.services.lib.audio.tag;

import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.ext.audiocodecs.sampled.file.au.AuFileReader;

public class Mp3Tags extends BaseTags {

    private static final String formatName = "MPEG";
    private static final Object[][] defaultTags = {
        {"mp3.id3tag.genre", AudioTagKeys.getInstance().genre, AudioTagKeys.getInstance().unspecifiedGenre},
        {"mp3.version.encoding"    , AudioTagKeys.getInstance().encoding, formatName},
    };

    private Mp3Tags() {
        super(defaultTags);
    }

    private static final Object lock = new Object();
    private static volatile BaseTags instance = null;

    public static final BaseTags getInstance() {

        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new Mp3Tags();
                }
            }
        }

        return instance;
    }

    @Override
    protected Object applyDefault(Object key, Object value, Object def) throws UnsupportedAudioFileException {
        // Only the genre row is translated. A non-null raw genre goes through
        // AuFileReader.genreName, and a non-null result replaces the value; otherwise the value
        // falls through to the base defaulting. The cast requires the genre property to be a
        // String.
        if ( value != null && key.equals(defaultTags[0][0]) ) {
           String name = AuFileReader.genreName((String) value);
           if (null != name) return name;
        }
        return super.applyDefault(key, value, def);
    }
}
