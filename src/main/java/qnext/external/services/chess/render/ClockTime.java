/*
 * Hours, minutes and seconds counter with carrying arithmetic, ordering and a one-second tick. It
 * has two text forms: toString and parse use "h&m&s", and format gives "hh:mm:ss".
 */
package qnext.external.services.chess.render;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

public class ClockTime
{
	int seconds = 0;

	int minutes = 0;

	int hours = 0;

	public ClockTime()
	{
		super();
	}

	public void reset()
	{
		seconds = 0;
		minutes = 0;
		hours = 0;
	}

	public void set(int h, int m, int s)
	{
		seconds = s;
		minutes = m;
		hours = h;
	}

	public void copyFrom(ClockTime other)
	{
		seconds = other.seconds;
		minutes = other.minutes;
		hours = other.hours;
	}

	/**
	 * Each field carries at most once, so minutes and seconds are expected below 60: 0:00:50 plus
	 * 0:00:20 gives 70 seconds, stored as 0:01:10.
	 */
	public void add(ClockTime other)
	{
		seconds += other.seconds;
		if ( seconds >= 60 )
		{
			seconds -= 60;
			minutes++;
		}
		minutes += other.minutes;
		if ( minutes >= 60 )
		{
			minutes -= 60;
			hours++;
		}
		hours += other.hours;
	}

	/**
	 * Borrows like add: 1:00:10 minus 0:00:20 sets seconds to 50 and minutes to -1, which then
	 * borrows from hours to give 0:59:50.
	 */
	public void subtract(ClockTime other)
	{
		seconds -= other.seconds;
		if ( seconds < 0 )
		{
			seconds += 60;
			minutes--;
		}

		hours -= other.hours;

		minutes -= other.minutes;
		if ( minutes < 0 )
		{
			minutes += 60;
			hours--;
		}
	}

	/**
	 * Compares hours, then minutes, then seconds, and returns 1, -1 or 0.
	 */
	public int compareTo(ClockTime other)
	{
		if ( hours > other.hours )
		{
			return 1;
		}
		if ( hours < other.hours )
		{
			return -1;
		}
		if ( minutes > other.minutes )
		{
			return 1;
		}
		if ( minutes < other.minutes )
		{
			return -1;
		}
		if ( seconds > other.seconds )
		{
			return 1;
		}
		if ( seconds < other.seconds )
		{
			return -1;
		}
		return 0;
	}

	/**
	 * The minute rollover is checked after the second rollover, so 0:59:59 becomes 1:00:00 in a
	 * single call.
	 */
	public void tick()
	{
		seconds++;
		if ( seconds == 60 )
		{
			seconds = 0;
			minutes++;
		}
		if ( minutes == 60 )
		{
			minutes = 0;
			hours++;
		}
	}

	/**
	 * Reads the fields in the order toString writes them, so "1&5&30" gives 1:05:30.
	 */
	public void parse(String time)
	{
		StringTokenizer tokens = new StringTokenizer(time, "&");
		WeakReference ref = new WeakReference(tokens);
		try
		{
			hours = (Integer.valueOf(tokens.nextToken()).intValue());
			minutes = (Integer.valueOf(tokens.nextToken()).intValue());
			seconds = (Integer.valueOf(tokens.nextToken()).intValue());
		}catch ( Exception e )
		{
			// malformed input leaves the remaining fields unchanged
		}
	}

	public String toString()
	{
		return Integer.toString(hours) + "&" + Integer.toString(minutes) + "&" + Integer.toString(seconds);
	}

	/**
	 * Values below 10 get a leading zero, and larger hours print in full, so 123 hours, 5 minutes
	 * and 30 seconds gives "123:05:30".
	 */
	public String format()
	{
		String s = "";

		// Format the hours.
		if ( hours > 9 )
		{
			s += Integer.toString(hours) + ":";
		}
		else
		{
			s += "0" + Integer.toString(hours) + ":";
		}

		// Format the minutes.
		if ( minutes > 9 )
		{
			s += Integer.toString(minutes) + ":";
		}
		else
		{
			s += "0" + Integer.toString(minutes) + ":";
		}

		// Format the seconds.
		if ( seconds > 9 )
		{
			s += Integer.toString(seconds);
		}
		else
		{
			s += "0" + Integer.toString(seconds);
		}

		return s;
	}
}
