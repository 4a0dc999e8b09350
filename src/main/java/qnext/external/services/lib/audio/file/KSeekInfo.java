package qnext.external.services.lib.audio.file;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.serial.io.ByteInput;
import qnext.external.services.lib.serial.io.ByteStreamable;

/**
 * The seek table of a song: its chunks in order, each with the time it starts at (milliseconds)
 * and the byte offset in the file where its data starts.
 */
public class KSeekInfo implements ByteStreamable, Destroyable
{
	private long[] times = new long[0];
	private long[] offsets = new long[0];
	private long duration;

	public KSeekInfo()
	{
	}

	/**
	 * @param offsetsByTime start times (Numbers, milliseconds) mapped to byte offsets (Numbers)
	 */
	public KSeekInfo(Map offsetsByTime)
	{
		TreeMap sorted = new TreeMap();
		for (Iterator iter = offsetsByTime.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			sorted.put(Long.valueOf(((Number) entry.getKey()).longValue()),
				Long.valueOf(((Number) entry.getValue()).longValue()));
		}
		times = new long[sorted.size()];
		offsets = new long[sorted.size()];
		int i = 0;
		for (Iterator iter = sorted.entrySet().iterator(); iter.hasNext(); i++)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			times[i] = ((Long) entry.getKey()).longValue();
			offsets[i] = ((Long) entry.getValue()).longValue();
		}
	}

	public int getSize()
	{
		return times.length;
	}

	/**
	 * @return the time the chunk starts at; 0 for the number before the first (-1, a stream that
	 *         starts at the beginning)
	 */
	public long getTimeByChunkNumber(int chunk)
	{
		return (chunk < 0) ? 0 : times[chunk];
	}

	public long getOffsetByChunkNumber(int chunk)
	{
		return offsets[chunk];
	}

	/**
	 * @return the chunk that plays at the time: the last one that starts at or before it (0 for
	 *         a time before the first)
	 */
	public int getIndexByTime(long time)
	{
		int low = 0;
		int high = times.length - 1;
		int found = 0;
		while (low <= high)
		{
			int middle = (low + high) >>> 1;
			if (times[middle] <= time)
			{
				found = middle;
				low = middle + 1;
			}
			else
			{
				high = middle - 1;
			}
		}
		return found;
	}

	/**
	 * @param duration the song's playing time in milliseconds, when it is known better than the
	 *            table tells
	 */
	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public void toByteStream(DataOutputStream output) throws IOException
	{
		output.writeLong(duration);
		output.writeInt(times.length);
		for (int i = 0; i < times.length; i++)
		{
			output.writeLong(times[i]);
			output.writeLong(offsets[i]);
		}
	}

	public void fromByteStream(ByteInput input) throws IOException
	{
		duration = input.readLong();
		int count = input.readInt();
		times = new long[count];
		offsets = new long[count];
		for (int i = 0; i < count; i++)
		{
			times[i] = input.readLong();
			offsets[i] = input.readLong();
		}
	}

	public void destroy()
	{
		times = new long[0];
		offsets = new long[0];
	}
}
