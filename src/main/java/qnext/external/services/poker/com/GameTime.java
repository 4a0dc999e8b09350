/*
 * Keeps an elapsed time as separate hour, minute and second counters. tick advances them one
 * second at a time, and add and subtract combine two times with a single carry or borrow per unit.
 * parse and toString read and write the same "h&m&s" text form, while format renders zero-padded
 * "hh:mm:ss" for display.
 */
package qnext.external.services.poker.com;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

public class GameTime
{
	int	seconds	=0;
	int minutes	=0;
	int hours	=0;

	public GameTime()
	{
	}

	public void reset()
	{
		seconds	=0;
		minutes	=0;
		hours	=0;
	}

	public void set(
	int hrs,
	int min,
	int sec)
	{
		seconds=sec;
		minutes=min;
		hours=hrs;
	}

	public void copy(GameTime t)
	{
		seconds=t.seconds;
		minutes=t.minutes;
		hours=t.hours;
	}

	/**
	 * Carries at most once per unit, so both times must already have seconds and minutes below 60;
	 * e.g. 0:59:50 + 0:00:20 gives seconds 70 -> 10 with minutes 60, then minutes 60 -> 0 with
	 * hours 1.
	 */
	public void add(GameTime t)
	{
		seconds+=t.seconds;

		if( seconds>=60 )
		{
			seconds-=60;
			minutes++;
		}

		minutes+=t.minutes;

		if( minutes>=60 )
		{
			minutes-=60;
			hours++;
		}

		hours+=t.hours;
	}

	/**
	 * Borrows at most once per unit; e.g. 1:00:10 - 0:00:20 gives seconds 50 and minutes -1, then
	 * hours 1 and minutes 59 -> 0:59:50. Subtracting a larger time leaves hours negative.
	 */
	public void subtract(GameTime t)
	{
		seconds-=t.seconds;

		if( seconds<0 )
		{
			seconds+=60;
			minutes--;
		}
		hours-=t.hours;
		minutes-=t.minutes;

		if( minutes<0 )
		{
			minutes+=60;
			hours--;
		}
	}

	/**
	 * Orders by hours, then minutes, then seconds, so the result only matches real durations when
	 * both times are normalized.
	 */
	public int compareTo(GameTime t)
	{
		if( hours>t.hours )
			return 1;

		if( hours<t.hours )
			return -1;

		if( minutes>t.minutes )
			return 1;

		if( minutes<t.minutes )
			return -1;

		if( seconds>t.seconds )
			return 1;

		if( seconds<t.seconds )
			return -1;

		return 0;
	}

	/**
	 * The equality tests roll over only when a counter reaches exactly 60, so this relies on
	 * seconds and minutes starting below 60.
	 */
	public void tick()
	{
		seconds++;
		if(seconds==60) { seconds=0; minutes++; }
		if(minutes==60) { minutes=0; hours++; }
	}

	/**
	 * A missing or non-numeric token ends parsing silently; fields already read keep their new
	 * values and the rest keep their old ones.
	 */
	public void parse(String str)
	{
		StringTokenizer tk;

		tk=new StringTokenizer(str,"&");
		new WeakReference(tk);

		try
		{
			hours=Integer.valueOf(tk.nextToken());
			minutes=Integer.valueOf(tk.nextToken());
			seconds=Integer.valueOf(tk.nextToken());
		}
		catch(Exception e)
		{
		}
	}

	public String toString()
	{
		return(new StringBuffer().append(Integer.toString(hours ) ).append("&" ).append(Integer.toString(minutes ) ).append("&" ).append(Integer.toString(seconds ) ).toString());
	}

	public String format()
	{
		String tmp;

		if(hours>9)
			tmp=new StringBuffer().append(Integer.toString(hours ) ).append(":" ).toString();
		else
			tmp=new StringBuffer().append("0" ).append(Integer.toString(hours ) ).append(":" ).toString();
		if(minutes>9)
			tmp=new StringBuffer().append(tmp ).append(Integer.toString(minutes ) ).append(":" ).toString();
		else
			tmp=new StringBuffer().append(tmp ).append("0" ).append(Integer.toString(minutes ) ).append(":" ).toString();

		if(seconds>9)
			return(new StringBuffer().append(tmp ).append(Integer.toString(seconds ) ).toString());
		else
			return(new StringBuffer().append(tmp ).append("0" ).append(Integer.toString(seconds ) ).toString());
	}
}
