package qnext.external.services.lib.util.misc;

/**
 * Keeping values inside ranges.
 */
public class Ranges
{
    /** The value brought into min..max: min when below, max when above. */
    public static int clamp(int min, int max, int value)
    {
        return Math.max(min, Math.min(max, value));
    }
}
