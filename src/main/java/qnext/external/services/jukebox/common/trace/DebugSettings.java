/*
 * Holds static debug switches. Whether a startup stream name is set decides both trace flags
 * during class initialization. `init` attaches the named streams to `System.out` the first time it
 * runs.
 */
package qnext.external.services.jukebox.common.trace;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.dispose.Disposer;

public class DebugSettings
{
	public static final boolean debugEnabled = false;

	/* names of the debug streams opened on init; null leaves a stream closed */
public final static String startupMessage = null;
public final static String shutdownMessage = null;
  
	static
	{
		if (null != startupMessage)
		{
			traceEnabled 	= true;
			verboseEnabled 	= true;
		}
		else
		{
			traceEnabled 	= false;
			verboseEnabled 	= false;
		}
	}	
	
	private static volatile boolean initialized = false;
	
	public final static void init()
	{
		if (true == initialized) return;
		
		initialized = true;
		
		Disposer.init();
		
		if (null != startupMessage)
		{
			DebugLog.addStream(startupMessage, System.out, 0);
		}
		
		if (null != shutdownMessage)
		{
			DebugLog.addStream(shutdownMessage, System.out, 0);
		}
		
	}
	
	/**
	 * These fields have no initializers, so the values written by the static block above remain.
	 * Giving them an initializer here would reset them after that block runs.
	 */
	public static boolean traceEnabled;
	public static boolean verboseEnabled;
}
