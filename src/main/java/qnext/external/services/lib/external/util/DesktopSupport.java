/*
 * Detects the operating system and Java version once, in the static initializer, and exposes them
 * with separators and helpers for native library names, file-system root paths and launching URLs
 * or files. Opening flows from openUrl, openUrlString, exploreFile or openPath down to
 * openUrlWithOs. On Windows and Linux that method runs an external command, and on Mac it calls an
 * openURL method found by reflection. All state is static and set during class initialization, and
 * osType must be known before initMacFileManager runs.
 */
package qnext.external.services.lib.external.util;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * Offers some OS information and few support functionality like interaction
 * with File system and Desktop; on Windows uses the call
 * rundll32 url.dll,FileProtocolHandler to open urls
 */
public class DesktopSupport {

	public static final String PROTOCOL_HTTP = "http";

	public static final String PROTOCOL_HTTPS = "https";

	public static final String PROTOCOL_FILE = "file";

	public static final String PROTOCOL_FTP = "ftp";

	public static final int OS_UNKNOWN = 0;

	public static final int OS_WINDOWS = 1;

	public static final int OS_LINUX = 2;

	public static final int OS_MAC = 3;

	public static final int OS_UNIX = 4;

	private static final String WINDOWS_98 = "windows 98";

	private static final String WINDOWS_ME = "windows me";

	private static int osType = OS_UNKNOWN;

	private static String osName;

	/**
	 * Default kept when the java.version property cannot be read. Otherwise loadJavaVersion
	 * replaces it with one entry per token.
	 */
	private static int[] javaVersion = new int[] { 1, 0, 0, 0 };

	public static String lineSeparator;

	public static String pathSeparator;

	public static char unixSeparatorChar;

	public static char separatorChar;

	/**
	 * Static openURL method found by reflection on Mac. It stays null elsewhere or when no file
	 * manager class loads, and openUrlWithOs then reports failure.
	 */
	private static Method openUrlMethod;

	private static FileSystemView fileSystemView;
	
	private static final String ROOT_DIR = "/";
	
	private static final String MY_COMPUTER_NAME = "My Computer";
	
	private static final String USR_DIR_NAME = "usr";
	
	private static final String USERS_DIR_NAME = "Users";

	static {

		// Fallback values used until the system properties are read below, and kept if that read
		// throws.
		lineSeparator = "\n";

		pathSeparator = "/";

		unixSeparatorChar = '/';

		separatorChar = '/';

		openUrlMethod = null;

		try {
			fileSystemView = FileSystemView.getFileSystemView();
		} catch (Exception e) {
			DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.DEBUG);
		}

		// Must run before initMacFileManager, which acts only when osType is OS_MAC.
		detectOs();

		loadJavaVersion();

		try {

			lineSeparator = getSystemPropertyOrDefault("line.separator", "\n");

			DesktopSupport.pathSeparator = getSystemPropertyOrDefault("path.separator", ".");

		} catch (Exception e) {
			DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.WARN);
		}

		separatorChar = File.separatorChar;

		initMacFileManager();

	};

	private static void loadJavaVersion() {

		String versionString = null;

		try {
			versionString = System.getProperty("java.version");
		} catch (Exception e) {
			DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.WARN);
			return;
		}

		// Splits on dots and underscores and parses every token but the last as an integer,
		// leaving 0 where a token is not numeric. Example: "1.6.0_20" gives [1, 6, 0, 20].
		final StringTokenizer tk = new StringTokenizer(versionString, "._");
		final int noOfTokens = tk.countTokens();

		DesktopSupport.javaVersion = new int[noOfTokens];

		int i;

		for (i = 0; i < noOfTokens - 1; i++) {

			final String txt = tk.nextToken();

			try {
				DesktopSupport.javaVersion[i] = Integer.parseInt(txt);
			} catch (NumberFormatException e) {
				//nothing
			}

		}

		// The last token is read only up to its first non-digit. So "17-ea" yields the single
		// entry 17, and a token with no leading digit yields 0.
		final String lastTxt = tk.nextToken();

		int num = 0;

		for (i = 0; i < lastTxt.length(); i++)
			if ((false == Character.isDigit(lastTxt.charAt(i))))
				break;

		if (i > 0)
			num = Integer.parseInt(lastTxt.substring(0, i));

		DesktopSupport.javaVersion[noOfTokens - 1] = num;

	}

	private static void initMacFileManager() {

		if (OS_MAC == osType) {

			Class fileManager = null;

			try {
				fileManager = Class.forName("com.apple.eio.FileManager");
			} catch (ClassNotFoundException e) {
				// nothing
			}

			// This lookup runs second, so when both classes load, MRJFileUtils is the one used.
			try {
				fileManager = Class.forName("com.apple.mrj.MRJFileUtils");
			} catch (ClassNotFoundException e) {
				// nothing
			}

			if (null != fileManager) {

				final Class[] parameterTypes = new Class[] { String.class };

				try {
					openUrlMethod = fileManager.getMethod("openURL", parameterTypes);
				} catch (NoSuchMethodException e) {
					// nothing
				}

			}

			// On other systems no lookup is made and nothing is printed.
			if (null == openUrlMethod)
				System.err.println("Cannot init correctly File Manager");

		}

	}

	public static boolean isWindows() {
		return (OS_WINDOWS == osType);
	}

	public static boolean isWindows98OrMe() {
		// Compares the full os.name value, not the three-letter prefix used for osType.
		return (DesktopSupport.osName.equalsIgnoreCase(DesktopSupport.WINDOWS_98) || DesktopSupport.osName
				.equalsIgnoreCase(DesktopSupport.WINDOWS_ME));
	}

	public static boolean isMac() {
		return (OS_MAC == osType);
	}

	/**
	 * @return true if Meta-Key is pushed on Mac and Ctrl key otherwise
	 * @param evt
	 *            MouseEvent to check
	 */
	public static boolean isMenuShortcutDown(final MouseEvent evt) {
		boolean ret;
		if (DesktopSupport.isMac())
			ret = evt.isMetaDown();
		else
			ret = evt.isControlDown();
		return ret;
	}

	/**
	 * @return java version as integer array
	 */
	public static int[] getJavaVersion() {
		// Returns the shared array itself, so a caller that changes it changes the value seen by
		// all other callers.
		return DesktopSupport.javaVersion;
	}

	/**
	 * Detects the OS type from the first three letters of the OS name
	 */
	private static void detectOs() {

		osName = "Unknown";

		try {
			osName = System.getProperty("os.name");
		} catch (Exception e) {
			DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.WARN);
		}

		// Only the first three lower-cased letters are compared. "Windows 98" and "Windows 10"
		// both map to OS_WINDOWS, "Mac OS X" maps to OS_MAC, and a name such as "SunOS" falls to
		// OS_UNKNOWN.
		final String osNamePart = osName.toLowerCase().substring(0, 3);

		if (osNamePart.equalsIgnoreCase("win"))
			osType = OS_WINDOWS;
		else if (osNamePart.equalsIgnoreCase("lin"))
			osType = OS_LINUX;
		else if (osNamePart.equalsIgnoreCase("mac"))
			osType = OS_MAC;
		else if (osNamePart.equalsIgnoreCase("uni"))
			osType = OS_UNIX;
		else
			osType = OS_UNKNOWN;

	}

	/**
	 * See Runtime.LoadLibrary() call description
	 * 
	 * @param wantedName
	 * @return computed file name
	 */
	public static final String getNativeLibraryName(final String wantedName) {

		String fileName;

		// Linux and Unix get only the ".so" suffix with no "lib" prefix, while Mac gets both. For
		// example, "foo" becomes "foo.so", "foo.dll" or "libfoo.dylib". Any other type uses
		// System.mapLibraryName.
		switch (osType) {
		default:
			fileName = System.mapLibraryName(wantedName);
			break;
		case OS_LINUX:
		case OS_UNIX:
			fileName = wantedName + ".so";
			break;
		case OS_WINDOWS:
			fileName = wantedName + ".dll";
			break;
		case OS_MAC:
			fileName = "lib" + wantedName + ".dylib";
			break;
		}

		return fileName;

	}

	/**
	 * @return File system and Computer info OS specific; NEVER null but show
	 *         error for not supported OSes.
	 */
	public static final String getMyComputerPath() {

		final String rootName = DesktopSupport.getFileSystemRootName();

		String path;

		// Appends one fixed folder name per system to the root name. Unknown types return the bare
		// root name and print a warning.
		switch (osType) {
		default:
			path = rootName;
			System.err.println("Unsupported OS: " + osName);
			break;
		case OS_LINUX:
		case OS_UNIX:
			path = rootName + File.separator + DesktopSupport.USR_DIR_NAME;
			break;
		case OS_WINDOWS:
			path = rootName + File.separator + DesktopSupport.MY_COMPUTER_NAME;
			break;
		case OS_MAC:
			path = rootName + File.separator + DesktopSupport.USERS_DIR_NAME;
			break;
		}

		return path;

	}

	/**
	 * @return name OS specific; NEVER null
	 */
	public static final String getFileSystemRootName() {

		final File[] roots = fileSystemView.getRoots();

		String name;

		// Uses the single root's name only when the view reports exactly one root. No roots or
		// several roots give "/".
		if ((null != roots) && (1 == roots.length))
			name = roots[0].getName();
		else
			name = DesktopSupport.ROOT_DIR;

		return name;

	}

	/**
	 * @param wantedPropertyName
	 * @param defaulAnswere
	 * @return found system property; could return default answere
	 */
	public static final String getSystemPropertyOrDefault(final String wantedPropertyName,
			final String defaulAnswere) {

		String answere;

		// The default is returned only when reading the property throws a SecurityException. An
		// unset property yields null from System.getProperty.
		try {
			answere = System.getProperty(wantedPropertyName);
		} catch (SecurityException e) {
			DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.INFO);
			answere = defaulAnswere;
		}

		return answere;

	}

	/**
	 * @return 0 for unknown or OS type from above
	 */
	public static final int getOsType() {
		return DesktopSupport.osType;
	}

	/**
	 * Launch file and return immediately
	 * 
	 * @param itemToOpen
	 *            MUST already exist
	 * @return true on success trying to open it
	 */
	private static boolean openExistingFile(final File itemToOpen) {

		boolean launched = false;

		try {

			if (true == itemToOpen.exists())
				launched = DesktopSupport.openUrlWithOs(DesktopSupport.toUrl(itemToOpen.getPath(),
						DesktopSupport.PROTOCOL_FILE));
			else
				DebugLog.log("Try to open not existing file: " + itemToOpen, DebugLog.ErrorLevel.INFO, true);

		} catch (SecurityException e) {
			DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.INFO);
		} catch (MalformedURLException e) {
			DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.INFO);
		}

		return launched;

	}

	/**
	 * Explore file or directory using current File system appropriate viewer
	 * 
	 * @param itemToExplore
	 *            MUST exist and be explorable
	 * @return true on success trying to open it
	 */
	public static final boolean exploreFile(final File itemToExplore) {

		boolean launched = false;

		// Only items the file-system view can traverse, such as directories, are opened. Others
		// are logged and give false.
		if (true == fileSystemView.isTraversable(itemToExplore))
			launched = DesktopSupport.openExistingFile(itemToExplore);
		else
			DebugLog.log("Cannot explore not-Traversable file system item: " + itemToExplore,
					DebugLog.ErrorLevel.WARN, true);

		return launched;

	}

	public static Process runCommand(final String commandLine, final boolean waitToComplete) {

		Process process = null;

		try {

			// Any exception, including an interruption while waiting, yields null. A non-zero exit
			// code is only logged, and the process is still returned.
			process = Runtime.getRuntime().exec(commandLine);

			if (waitToComplete) {

				final int exitCode = process.waitFor();

				if (0 != exitCode)
					DebugLog.log("Process '" + commandLine + "' returns: " + exitCode, DebugLog.ErrorLevel.INFO,
							false);

			}

		} catch (Exception e) {
			DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.WARN);
			process = null;
		}

		return process;

	}

	public static boolean openUrl(final URL urlToOpen) {

		boolean complete = false;

		final String protocol = urlToOpen.getProtocol();

		// Only http and https URLs are passed on. File URLs reach the system through exploreFile
		// instead.
		if (false == DesktopSupport.PROTOCOL_HTTP.equalsIgnoreCase(protocol)
				&& false == DesktopSupport.PROTOCOL_HTTPS.equalsIgnoreCase(protocol))
			DebugLog.log("Unknown/unsupported Protocol: " + protocol, DebugLog.ErrorLevel.WARN, true);
		else
			complete = DesktopSupport.openUrlWithOs(urlToOpen);

		return complete;

	}

	public static boolean openUrlString(final String urlToOpen) {

		boolean complete = false;

		try {
			// A string that does not parse as a URL is retried with the http protocol prefixed.
			complete = DesktopSupport.openUrl(DesktopSupport.toUrl(urlToOpen, DesktopSupport.PROTOCOL_HTTP));
		} catch (MalformedURLException e) {
			DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.WARN);
		}

		return complete;

	}

	private static boolean openUrlWithOs(final URL urlToOpen) {

		try {

			String commandLine = null;

			// On Windows, file URLs open with explorer and other URLs through url.dll, and Linux
			// uses kfmclient. Unix and unknown systems take the default branch and return false
			// without trying.
			switch (osType) {
			case OS_LINUX:
			case OS_WINDOWS:

				if (OS_WINDOWS == osType) {

					if (DesktopSupport.PROTOCOL_FILE.equalsIgnoreCase(urlToOpen.getProtocol()))
						commandLine = "explorer \"" + urlToOpen + "\"";
					else
						commandLine = "rundll32 url.dll,FileProtocolHandler " + urlToOpen;

				} else
					commandLine = "kfmclient exec " + urlToOpen;

				// Waits for the launcher to exit, then closes its three streams. A non-null
				// process counts as success even with a non-zero exit code.
				final Process process = DesktopSupport.runCommand(commandLine, true);

				if (null != process) {
					process.getInputStream().close();
					process.getOutputStream().close();
					process.getErrorStream().close();
					return true;
				}

				break;

			case OS_MAC:

				if (null != openUrlMethod) {

					final Object[] parameters = new Object[] { urlToOpen.toString() };

					// The null receiver works because openURL is looked up as a static method
					// taking the URL as a string.
					openUrlMethod.invoke(null, parameters);

					return true;

				} else
					DebugLog.log("Current OS does not support File system management!",
							DebugLog.ErrorLevel.INFO, true);

				break;

			default:

				DebugLog.logMessage("Unsupported platform: " + osName);

				return false;

			}

		} catch (final Throwable e) {
			// Reflection and I/O failures land here and fall through to the failure log and a
			// false result.
			DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.WARN);
		}

		DebugLog.log("Fail to open url: " + urlToOpen, DebugLog.ErrorLevel.INFO, true);
		return false;

	}

	public static final boolean isWindowsPlatform() {
		return (OS_WINDOWS == osType);
	}

	/**
	 * @return not NULL instance
	 * @param pathOrUrl
	 *            MUST be not empty
	 * @param protocolPart
	 *            can be null only if pathOrUrl represents URL
	 * @throws MalformedURLException
	 */
	public static URL toUrl(final String pathOrUrl, final String protocolPart) throws MalformedURLException {

		URL url = null;

		try {
			url = new URL(pathOrUrl);
		} catch (MalformedURLException e) {
			if (null == protocolPart)
				throw e;
		}

		if (null == url || null == url.getProtocol())
			url = new URL((protocolPart + "://") + pathOrUrl);

		if (null == url.getProtocol())
			throw new MalformedURLException("Cannot find protocol: " + url);

		return url;

	}

	/**
	 * Picks the URL route or the file-explorer route from isHttp and prints the outcome to
	 * standard error.
	 */
	public static final void openPath(String path, boolean isHttp) {

		final boolean result;

		if (isHttp)
			result = openUrlString(path);
		else
			result = exploreFile(new File(path));

		System.err.println("Open: " + path + " -> " + result);

		try {
			// Blocks the caller for one second after each attempt; an interrupt ends the wait
			// early and the interrupt status is kept.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			Thread.currentThread().interrupt();
		}

	}

}
