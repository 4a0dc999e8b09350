/*
 * Holds the normalised tag names that BaseTags writes and TagWriter reads, plus the placeholder
 * values used when a tag is missing. The key names are handed to the AttributeNames base through
 * its constructor. One lazily created, synchronized instance is shared by all callers.
 */
package qnext.external.services.lib.audio.tag;

import java.util.Arrays;

import qnext.external.services.lib.data.resource.file.AttributeNames;

public class AudioTagKeys extends AttributeNames {
    /**
     * Each public key field below picks its name by position, so inserting or reordering entries
     * changes which string a field holds.
     */
    private static final String[] keyNames = {
        "album", "author", "duration", "genre", "title", "encoding"
    }; // Must be in proper order!

    public final String album      = keyNames[0];
    public final String author     = keyNames[1];
    public final String duration   = keyNames[2];
    public final String genre      = keyNames[3];
    public final String title      = keyNames[4];
    public final String encoding   = keyNames[5];  // encoding name
    /**
     * All four text placeholders are the same "Unspecified" string. That is why comparing a title
     * against unspecifiedAlbum detects a defaulted title.
     */
    public final String unspecifiedAlbum    = "Unspecified";
    public final String unspecifiedAuthor   = "Unspecified";
    public final String unspecifiedGenre    = "Unspecified";
    /**
     * Default for a missing duration. It passes BaseTags' duration check because only negative
     * values are rejected.
     */
    public final Long   zeroDuration    = new Long(0);
    public final String unspecifiedEncoding = "Unspecified";

    private static AudioTagKeys instance = null;

    protected AudioTagKeys() {
        super(Arrays.asList(keyNames));
    }

    public synchronized static AudioTagKeys getInstance() {
        if (null == instance) { instance = new AudioTagKeys(); }

        return instance;
    }
}
