package qnext.external.services.jukebox.client.playback;

import java.util.ArrayList;
import java.util.Hashtable;

import qnext.external.services.common.data.Duid;
import qnext.external.services.lib.audio.AudioUnits;

/**
 * To calculate song speed
 */
public class SpeedMeter
{
    private static final int MAX_SAMPLES = 100;
    private static final int MAX_RATE = 100000000;
    /**
     * Keeps start times per duid plus a rolling window of the last MAX_SAMPLES rates. total is the
     * window's running sum, so the average needs no loop.
     */
    Hashtable timestamps = new Hashtable(MAX_SAMPLES);
    private float total;
    ArrayList samples = new ArrayList(MAX_SAMPLES);

    /**
     * Records start of a transfer
     * @param duid  duid of the song
     */
    public void recordStart(Duid duid)
    {
        Long start = new Long(System.currentTimeMillis());
        // A later recordStart for the same duid replaces the start time. recordEnd never removes
        // the entry.
        timestamps.put(duid, start);
    }
    
    /**
     * Records end of a transfer
     * @param duid  duid of the song
     * @param bytes number of bytes in the transfer
     */
    public void recordEnd(Duid duid, int bytes)
    {
        long currentTimeMillis = System.currentTimeMillis();
        Object start = timestamps.get(duid);
        if (null != start)
        {
            // half of the elapsed time is taken as the travel time
            long travelTime = (currentTimeMillis - (Long) start) / 2;

            // Example: 300 ms elapsed gives 150 ms, which is 0.15 s. A 30000-byte transfer then
            // rates 200000 bytes/s.
            float timeSeconds = travelTime / 1000f;
            float rate;
            // Elapsed times under 2 ms halve to 0 in integer division, so no sample is recorded.
            if (timeSeconds <= 0)
                return;

            rate = bytes / timeSeconds;

            // Evicts the oldest sample and its share of total, keeping the window at 100 or fewer.
            if (samples.size() == MAX_SAMPLES)
                this.total -= ((Float) samples.remove(0)).floatValue();

            if (rate == Float.POSITIVE_INFINITY)
                rate = MAX_RATE;

            samples.add(new Float(rate));
            this.total += rate;
        }
    }
    
    /**
     * Returns current speed of a song 
     * @param unit unit the average rate is converted to
     * @return float current speed
     */
    public float getRate(int unit)
    {
        // With no samples yet, MAX_RATE is reported.
        float rate = MAX_RATE;
        if (samples.size() > 0)
            rate = total / samples.size();

        // The multiply applies before the cast, so bytes/s becomes bits/s. Example: 200000 becomes
        // 1600000 before conversion.
        return AudioUnits.convert(unit, (int) (rate * 8));
    }
}
