/*
 * Type-safe enumeration of the three recognised audio formats. The private constructor limits
 * instances to UNKNOWN, MPEG and OGG, and each carries an index into names that drives equality,
 * hashing and toString; for example, MPEG prints "Mpeg".
 */
package qnext.external.services.lib.audio.tag;

public class AudioFormatType {
    private static final String[] names = { "Unknown", "Mpeg", "Ogg" };

    public static final AudioFormatType UNKNOWN = new AudioFormatType(0);
    public static final AudioFormatType MPEG    = new AudioFormatType(1);
    public static final AudioFormatType OGG     = new AudioFormatType(2);

    private int index;

    private AudioFormatType(int index) { this.index = index; }

    public final int hashCode() { return index; }

    /**
     * Compares indexes, which keeps equality consistent with hashCode.
     */
    public final boolean equals(Object obj) {

        boolean result = false;

        if (obj == this) {
            result = true;
        } else if (obj instanceof AudioFormatType) {
            result = (index == ((AudioFormatType) obj).index);
        }

        return result;
    }

    public final String toString() {
        return names[index];
    }
}
