package qnext.external.services.lib.util.bits;

/**
 * A set of flag bits, each given by its mask.
 */
public class FileFlags
{
    private int bits;

    /** Sets (value true) or clears the bits of the mask. */
    public void set(boolean value, int mask)
    {
        if (value)
        {
            bits |= mask;
        }
        else
        {
            bits &= ~mask;
        }
    }

    /** True when every bit of the mask is set. */
    public boolean isSet(int mask)
    {
        return mask == (bits & mask);
    }
}
