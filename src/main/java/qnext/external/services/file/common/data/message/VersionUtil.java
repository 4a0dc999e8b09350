/*
 * Compares two dot-separated version strings part by part. The result is MATCH_FULL when the
 * compared leading parts agree and MATCH_NONE otherwise.
 */
package qnext.external.services.file.common.data.message;

import java.util.StringTokenizer;

import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;

/**
 * Simple utility for comparing 2 dot separated strings of numbers like "1.0.0.1"
 *
 */
public final class VersionUtil
{
	
	private static final String SEPARATOR = ".";
	private static final int MAX_PARTS = 4;
	public static final int MATCH_NONE = 0;
	public static final int MATCH_MAJOR = 2;
	public static final int MATCH_MINOR = 4;
	public static final int MATCH_FULL = 6;
	
	public static final int compareVersions ( String clientVer, String serverVer )
	{
		// Null or empty input is logged as a warning and gives MATCH_NONE without any parsing.
		if ( null == clientVer  || clientVer.length() <= 0 || null == serverVer || serverVer.length() <= 0)
		{
			Logger.log( "Empty input version string: " + clientVer + "/" + serverVer,
				LogLevel.WARNING, true);
			return MATCH_NONE;
 		}

		int result = MATCH_FULL;

		try
		{
			StringTokenizer serverVerizer = new StringTokenizer(serverVer, SEPARATOR);
			StringTokenizer clientVerizer = new StringTokenizer(clientVer, SEPARATOR);
			int indx=0;
			// Compares only as many parts as both strings have, and at most four. So "1.2" against
			// "1.2.9" gives MATCH_FULL, and "1.2.3.4.5" against "1.2.3.4.6" also matches because
			// the fifth part is never read.
			while ( clientVerizer.hasMoreTokens() && serverVerizer.hasMoreTokens() && indx < MAX_PARTS )
			{
				indx ++;
				int clientVal = Integer.parseInt(serverVerizer.nextToken());
				int serverVal = Integer.parseInt(clientVerizer.nextToken());
				if ( serverVal != clientVal )
				{
					result = MATCH_NONE;
					break;
				}
			}
		} catch (Throwable t )
		{
			// A non-numeric part makes parseInt throw, and the failure is logged and turns the
			// result into MATCH_NONE.
			Logger.log( t, LogLevel.WARNING );
			result = MATCH_NONE;
		}
		return result;
	}
}
