package qnext.external.services.units;

/**
 * Constants for storage units: Kilobyte, Megabyte ...
 */
public class MemorySizes
{
    public static long       KILOBYTE                 = 1024 ;

    /**
     * A copy of KILOBYTE value.
     */
    public static long       KILOBYTE_COPY            = KILOBYTE ;

   
    /**
     * 1024 * 1024 = 1,048,576, taken from KILOBYTE once at class initialization.
     */
    public static long       MEGABYTE                 = KILOBYTE * KILOBYTE ;

}
