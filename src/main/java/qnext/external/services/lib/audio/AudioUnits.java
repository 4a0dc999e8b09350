/*
 * Converts audio quantities between units using static integer helpers and a small wrapper that
 * stores one value for convert; results use truncating integer division, and -1 marks unknown or
 * unusable input.
 */
package qnext.external.services.lib.audio;

/**
 * Provides a convenient way to convert audio units, like bytes to samples and
 * samples to millis. Also holds constants for the different units.
 */
public class AudioUnits {

    private int value;

    public AudioUnits(int defaultValue) {
        value = defaultValue;
    }

    public int toUnit(int unitType) {
        return convert( unitType, value);
    }

    /**
     * A zero value or an unrecognized unit type falls through to -1; otherwise the value is
     * divided, e.g. UNIT_KILOBYTES with 16000 gives 16000 / 8 / 1000 = 2.
     */
    public static int convert( int unitType, int value) {
        // a zero value is treated as unknown
        if (value == 0 ) {
            return -1;
        } else {
            switch (unitType) {
                case UNIT_BYTES:
                    return value / 8;
                case UNIT_KILOBYTES:
                    return value / 8 / THOUSAND;
                case UNIT_MEGABYTES:
                    return value / 8 / MILLION;
                case UNIT_SAMPLES:
                    return value;

                case UNIT_MILLIS:
                    return value / THOUSAND;

                case UNIT_SECONDS:
                    return value / MILLION;
            }
        }

        return -1;
    }

    /**
     * The product is computed as a long and then cast, so results beyond int range lose their high
     * bits.
     */
    public static int scale(long value, int sampleRate) {
        return (int) (value * sampleRate);
    }

    public static long microsToSeconds(int value) {
        return (value / MILLION);
    }

    public static long secondsToMicros(long value) {
        return (value * MILLION);
    }

    /**
     * Turns a sample count into microseconds, multiplying before dividing to keep precision: 44100
     * samples at 44100 Hz give 1,000,000.
     */
    public static long ratioToMicros(long value, int sampleRate) {
        if (value < 0 || sampleRate <= 0) {
            return -1;
        } else {
            return (value * MILLION) / sampleRate;
        }

    }

    /**
     * Inverse of ratioToMicros: 500000 microseconds at 48000 Hz give 24000 samples.
     */
    public static long scaleFromMicros(long value, int sampleRate ) {
        if (value < 0 || sampleRate <= 0) {
            return -1;
        } else {
            return ((value * sampleRate) / MILLION );
        }

    }

    public static final int UNIT_BYTES = 0;
    public static final int UNIT_KILOBYTES = 1;
    public static final int UNIT_MEGABYTES = 2;

    public static final int UNIT_SAMPLES = 10;
    public static final int UNIT_MILLIS = 11;
    public static final int UNIT_SECONDS = 12;
    public static final int THOUSAND = 1000;
    public static final int MILLION = 1000 * 1000;

    public static final int UNIT_BITS = 8;
}
