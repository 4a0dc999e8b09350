/*
 * Holds an elapsed time as separate hours, minutes and seconds, advanced one second per tick and
 * combined with other instances by add and subtract. toString and parse share the "h&m&s" text
 * form, while format produces a zero-padded "hh:mm:ss" display.
 */
package qnext.external.services.backgammon.board;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

public class ClockTime
{
	int seconds = 0;
	int minutes = 0;
	int hours = 0;
	
	public ClockTime()
	{
	}
	
	public void reset()
	{
		seconds = 0;
		minutes = 0;
		hours = 0;
	}		
	
	public void setTime(int hrs, int mins, int secs)
	{
		seconds = secs;
		minutes = mins;
		hours = hrs;
	}
	
	public void copyFrom(ClockTime ct)
	{
		seconds = ct.seconds;
		minutes = ct.minutes;
		hours = ct.hours;
	}
	
	/**
	 * Each unit carries at most once, which is enough when both operands keep seconds and minutes
	 * in 0 to 59: 45 s plus 30 s gives 15 s and one extra minute.
	 */
	public void add(ClockTime ct)
	{
		seconds += ct.seconds;
		if (seconds >= 60)
		{
			seconds -= 60;
			minutes++;
		}
		
		minutes += ct.minutes;

		if (minutes >= 60)
		{
			minutes -= 60;
			hours++;
		}

		hours += ct.hours;
	}
	
	/**
	 * Borrows at most once per unit, mirroring add; 1:00:10 minus 0:00:20 gives 0:59:50.
	 */
	public void subtract(ClockTime ct)
	{
		seconds -= ct.seconds;
		if (seconds < 0)
		{
			seconds += 60;
			minutes--;
		}
		
		hours -= ct.hours;
		minutes -= ct.minutes;
		
		if (minutes < 0)
		{
			minutes += 60;
			hours--;
		}
	} 
	
	/**
	 * Orders by hours, then minutes, then seconds, which matches elapsed time only while minutes
	 * and seconds stay in 0 to 59.
	 */
	public int compareTo(ClockTime ct)
	{
		if (hours > ct.hours)
			return 1;
		if (hours < ct.hours)
			return -1;

		if (minutes > ct.minutes)
			return 1;
		if (minutes < ct.minutes)
			return -1;
					
		if (seconds > ct.seconds)
			return 1;
		if (seconds < ct.seconds)
			return -1;

		return 0;
	}
	
	/**
	 * The minute check runs after the seconds check so one call can cascade: 0:59:59 becomes
	 * 1:00:00.
	 */
	public void tick()
	{
		seconds++;
		if (seconds == 60)
		{
			seconds = 0;
			minutes++;
		}
		if (minutes == 60)
		{
			minutes = 0;
			hours++;
		}
	}

	public void parse(String st)
	{
		StringTokenizer stt = new StringTokenizer(st, "&");
		WeakReference wstt = new WeakReference(stt);
		try 
		{
			hours = Integer.valueOf(stt.nextToken()).intValue();
			minutes = Integer.valueOf(stt.nextToken()).intValue();
			seconds = Integer.valueOf(stt.nextToken()).intValue();
		} 
		catch (Exception exc) 
		{
			// malformed input leaves the remaining fields unchanged
		}
	}				
	
	public String toString()
	{
		return new StringBuffer().append(Integer.toString(hours)).append("&").append(Integer.toString(minutes)).append("&").append(Integer.toString(seconds)).toString();
	}
	
	/**
	 * Pads each field to two digits, while hours above 99 print in full; for example, 1, 5 and 7
	 * give "01:05:07".
	 */
	public String format()
	{
		String st;
		if (hours > 9)
			st = new StringBuffer().append(Integer.toString(hours)).append(":").toString(); 
		else
			st = new StringBuffer().append("0").append(Integer.toString(hours)).append(":").toString();
			
		if (minutes > 9)
			st = new StringBuffer().append(st).append(Integer.toString(minutes)).append(":").toString();
		else
			st = new StringBuffer().append(st).append("0").append(Integer.toString(minutes)).append(":").toString();
			
		if (seconds > 9)
			st = new StringBuffer().append(st).append(Integer.toString(seconds)).toString(); 
		else
			st = new StringBuffer().append(st).append("0").append(Integer.toString(seconds)).toString();
			
		return st;
	}
}
