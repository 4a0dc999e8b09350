/*
 * Collects debug switches, path settings and message and key names as static fields. Final false
 * booleans let the compiler drop code guarded by them. debugEx is read from the Logger setting
 * when the class initializes, and the booleans tied to a location start as that location's null
 * test.
 */
package qnext.external.services.file.common.debug;

import qnext.external.services.util.log.Logger;

public class DebugFlags
{

	public static final boolean disabledFlag = false;

	// Is debug mode enabled ?
	public static final boolean buildFlag     = false;
	/**
	 * Read once at class initialization with false as the default. debugLogging and debugTracing
	 * copy it at that moment, so a later change to the setting does not reach them.
	 */
	public static final boolean debugEx       = Logger.getBoolean("FSSDebugEx", false);
	public static final boolean debugLogging  = debugEx;
	public static final boolean debugTracing  = debugLogging; 	

	private static final String debugPrefix = "./services/KDbg_FS_";
	
	/** Logging location */
	public static final String logLocation     = null;
	/** Configuration location */
	public static final String configLocation  = null;
	/** Cache location */
	public static final String cacheLocation   = null;
	/**
	 * Every location is a null constant, so each flag below that tests a location against null
	 * starts false.
	 */
	public static final String dataLocation    = null;
	public static final String reportLocation  = null;
	public static final String tempLocation    = null;
	public static final String workLocation    = null;
	public static final String rootLocation    = null;
	
	/**
	 *  Verbose mode used by call level diagnostics
	 */

	public static boolean startupVerbose   = false;
	/**
	 * These booleans are not final, so code may set them at runtime; the initializer only fixes
	 * their starting value.
	 */
	public static boolean loadVerbose      = workLocation    != null;
	public static boolean saveVerbose      = workLocation    != null;

	/**
	 * Debuggging/Tracing flags
	 */
	public static boolean logEnabled       = logLocation     != null;
	public static boolean strictMode       = false;
	public static boolean traceEnabled     = false;
	public static boolean fastPath         = false;
	public static boolean timingEnabled    = logLocation     != null;
	public static boolean retryEnabled     = false;

	// Configuration related flags
	public static boolean syncEnabled      = false;
	public static boolean compressEnabled  = false;
	public static boolean debugSearch      = configLocation  != null;
	public static boolean prefetchEnabled  = false;
	public static boolean encryptEnabled   = false;
	public static boolean checkEnabled     = configLocation  != null;
	public static boolean dumpEnabled      = configLocation  != null;
	public static boolean statsEnabled     = configLocation  != null;

	// Cache related flags
	public static boolean notifyEnabled    = cacheLocation   != null;
	public static boolean watchEnabled     = cacheLocation   != null;

	// Reporting and auditing flags
	public static boolean reportEnabled    = reportLocation  != null;
	public static boolean tagEnabled       = false;
	public static boolean auditEnabled     = false;
	public static boolean localEnabled     = false;
	public static boolean warningsEnabled  = false;
	public static boolean remoteEnabled    = reportLocation  != null;

	// General data check flags
	public static boolean mirrorEnabled    = dataLocation    != null;
	public static boolean sortEnabled      = dataLocation    != null;
	public static boolean filterEnabled    = dataLocation    != null;

	public static boolean hashEnabled      = tempLocation    != null;
	public static boolean cacheEnabled     = tempLocation    != null;
	public static boolean lazyLoad         = tempLocation    != null;

	// Conservative Procedures !
	public static final boolean safeMode   = true;
	public static final boolean autoCommit = true;
	
	// Feature flags
	public static final boolean skipFlag   = false;

	public static final String    exportMessage  = "FSSDSSExport";
	public static final String timeUpdateMessage = "FSTimeUpdate";
	public static final String      timeoutMessage = "FSSTimeoutResponse";

	// Constants for item keys
	public static final String nameKey  = "name";
	public static final String dateKey  = "date";
	public static final String sizeKey  = "size";
	public static final String isDirKey = "isDir";
	public static final String permKey  = "perm";

	/**
	 * The values 1 and 0x2 use different bits, so OR-ing them gives 3 with no overlap.
	 */
	public static final int modeOne = 1;
	public static final int modeTwo = 0x2;

	private static volatile boolean initialized   = false;
	
	public static final boolean demoFlag = false;

	
	/**
	 * The body is empty, but calling it still forces class initialization, which is when debugEx
	 * is read.
	 */
	public static final void initialize()
	{
	}
}
