/*
 * Ogg tag map built like Mp3Tags: genre and version rows from the Vorbis decoder's properties join
 * the shared rows, behind a double-checked singleton. The encoding value always starts with "OGG",
 * so TagWriter routes the map to the Ogg writer.
 */
package qnext.external.services.lib.audio.tag;

import javax.sound.sampled.UnsupportedAudioFileException;

final public class OggTags extends BaseTags {

    private final static String formatName = "OGG";
    private final static Object[][] defaultTags = {
        {"ogg.comment.genre", AudioTagKeys.getInstance().genre, AudioTagKeys.getInstance().unspecifiedGenre},
        {"ogg.version"      , AudioTagKeys.getInstance().encoding, formatName},
    };

    private OggTags() {
        super(defaultTags);
    }

    private static final Object lock = new Object();
    private static volatile BaseTags instance = null;

    public static final BaseTags getInstance() {

        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new OggTags();
                }
            }
        }

        return instance;
    }

    @Override
    protected Object applyDefault(Object key, Object value, Object def) throws UnsupportedAudioFileException {
        // A decoded version becomes "OGG" followed by its text; for example, a value of 0 gives
        // "OGG0". A missing version takes the default "OGG" through the base class. This early
        // return skips the base method, so the combined string is not trimmed again.
        if ( value != null && key.equals(defaultTags[1][0]) ) {
           return formatName + value;
        }
        return super.applyDefault(key, value, def);
    }
}
