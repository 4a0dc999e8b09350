/*
 * Holds a point in time as a count of microseconds, converts it to seconds and compares two points
 * by that count, while the static formatTime renders a count of seconds as a clock string.
 */
package qnext.external.services.jukebox.client.playback;

/**
 * Stores microsecond-accurate time points.
 */
public class TimeCode
{
    long micros;

    public TimeCode(long micros)
    {
        this.micros = micros;
    }

    public long getMicros()
    {
        return micros;
    }

    public double toSeconds()
    {
        // Example: 1500000 micros gives 1.5.
        return micros / 1000000.0;
    }

    @Override
    public int hashCode()
    {
        // The cast keeps only the low 32 bits of the count.
        return (int) micros;
    }

    @Override
    public boolean equals(Object obj)
    {
        return micros == ((TimeCode) obj).micros;
    }

    /**
     * Formats time to pretty string.
     *
     * @param seconds
     *            time in seconds
     * @return time as [hh:]mm:ss
     */
    public static String formatTime(long seconds)
    {
        // Hours wrap at 24 and are omitted when zero. For example, 3725 gives 01:02:05, 125 gives
        // 02:05, and 90000 gives 01:00:00.
        int hours, minutes;
        minutes = (int) ((seconds / 60) % 60);
        hours = (int) ((seconds / 3600) % 24);
        seconds = (int) (seconds % 60);
        String time = (seconds < 10 ? "0" : "") + seconds;
        String time2 = (minutes < 10 ? "0" : "") + minutes;
        String time1 = (hours < 10 ? "0" : "") + hours;

        StringBuffer s = new StringBuffer();
        if (hours > 0)
            s.append(time1 + ":");
        s.append(time2 + ":");
        s.append(time);

        return (new String(s.toString()));
    }
}
