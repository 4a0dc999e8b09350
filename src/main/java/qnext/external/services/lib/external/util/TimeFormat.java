/*
 * Turns milliseconds since the epoch into a local-time log stamp, from the year down to the
 * milliseconds.
 */
package qnext.external.services.lib.external.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats points in time for the service logs.
 */
public final class TimeFormat
{
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

	private TimeFormat()
	{
	}

	public static String format(long time)
	{
		// A new formatter on each call, since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(PATTERN).format(new Date(time));
	}

	public static String formatNow()
	{
		return format(System.currentTimeMillis());
	}
}
