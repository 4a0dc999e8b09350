/*
 * Maps a decoder's raw property keys onto the normalised AudioTagKeys names and fills in defaults.
 * Each instance holds a table from source key to an Entry of target key and default. The shared
 * album, author, duration and title rows go in first and the format's own rows second, so a
 * subclass row with the same source key replaces the shared one. copyTags runs every value through
 * normalizeValue, then applyDefault, then internValue, and a subclass can override each of these
 * steps.
 */
package qnext.external.services.lib.audio.tag;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.lib.external.util.text.StringUtils;

public class BaseTags {
    /**
     * Upper bound, in characters, on a stored text tag. A longer value is cut; for example, a
     * 200-character album keeps its first 128.
     */
    public final static int MAX_LENGTH = 128;

    private final static int KEY_INDEX     = 0;
    private final static int VALUE_INDEX   = 1;
    private final static int DEFAULT_INDEX = 2;

    private final static AudioTagKeys keys = AudioTagKeys.getInstance();

    /**
     * Columns are source property key, target key and default, read through the index constants
     * above.
     */
    private final static Object[][] defaultTable = {
        {"album"   , keys.album   , keys.unspecifiedAlbum},
        {"author"  , keys.author  , keys.unspecifiedAuthor},
        {"duration", keys.duration, keys.zeroDuration},
    	{"title"   , keys.title,    keys.unspecifiedAlbum},
    };

    private Map tags;

    protected BaseTags(Object[][] defaults) {

    	// Sized for the combined rows. defaults must not be null, or this line throws.
    	tags = new HashMap(defaultTable.length + defaults.length);
        putEntries(defaultTable);
        putEntries(defaults);
    }

    private final void putEntries(Object[][] entries) {

        for (int i = 0; i < entries.length; i++) {
            putTag(entries[i][KEY_INDEX], entries[i][VALUE_INDEX], entries[i][DEFAULT_INDEX]);
        }
    }

    private final void putTag(Object key, Object value, Object def) {
        tags.put(key, new Entry(value, def));
    }

    /**
     * Iterates the table rather than the source map, so the destination gets exactly one entry per
     * table row and source keys without a row are ignored. A null from gives every row its
     * default.
     */
    public final void copyTags(Map from, Map to) throws UnsupportedAudioFileException {

        Iterator it = tags.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();

            Object key = pair.getKey();
            Entry foundEntry = (Entry) pair.getValue();

            Object normalized =
                normalizeValue(
                    key, (null != from) ? from.get(key) : null
                );

            Object defaulted =
                applyDefault(key, normalized, foundEntry.defaultValue);

            // Interning runs after defaulting, so a default such as zeroDuration also goes through
            // the negative-duration check.
            Object valueToPut = internValue(key, defaulted);

            to.put(foundEntry.value, valueToPut);
        }
    }

    /**
     * Text is trimmed, passed through StringUtils.stripControlChars and capped at MAX_LENGTH. A
     * value that ends up empty becomes null so the default applies; for example, " \t " for album
     * yields "Unspecified". Values that are not strings pass unchanged.
     */
    protected Object normalizeValue(Object key, Object value) throws UnsupportedAudioFileException {
       if (value instanceof String) {
           String testValue = ((String) value).trim();
           testValue = StringUtils.stripControlChars(testValue);
           int length = testValue.length();
           if (length > 0) {
               if ( length > MAX_LENGTH ) {
                   return testValue.substring(0, MAX_LENGTH);
               }
               return testValue;
           } else {
               return null;
           }
       }
       return value;
    }

    /**
     * A negative Long duration is rejected, not stored. Strings are interned.
     */
    protected Object internValue(Object key, Object value) throws UnsupportedAudioFileException {
        if (value instanceof String) {
            return ((String) value).intern();
        }
        if ( value instanceof Long && keys.duration.equals(key)) {
            long longValue = ((Long)value).longValue();
            if ( longValue < 0 ) {
                throw new UnsupportedAudioFileException("Negative duration: " + value);
            }
        }

        return value;
    }

    /**
     * Only null is replaced. A non-null value of any type is kept, and strings are trimmed once
     * more.
     */
    protected Object applyDefault(Object key, Object value, Object def) throws UnsupportedAudioFileException {
        if (null == value) {
            value = def;
        } else if (value instanceof String) {
            value = ((String) value).trim();
        }

        return value;
    }

    /**
     * Pairs the target key the value is stored under with the fallback used when the value is
     * missing.
     */
    private static final class Entry {
       Object value, defaultValue;

       Entry(Object value, Object defaultValue) {
          this.value        = value;
          this.defaultValue = defaultValue;
       }
    }
}
