package qnext.external.services.lib.file;

import java.io.File;

/**
 * What the file code needs to know of this computer's file system: its separators and whether it
 * is Windows, where shortcuts are told by their extension (.lnk, .pif, .url).
 */
public final class FileSystemSettings
{
	/** The separator that paths are shown with. */
	public static final char DISPLAY_SEPARATOR = File.separatorChar;
	/** The separator that every file system here accepts as well. */
	public static final char ALT_SEPARATOR = '/';
	public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

	private static final boolean WINDOWS = '\\' == File.separatorChar;

	private FileSystemSettings()
	{
	}

	public static boolean isWindows()
	{
		return WINDOWS;
	}

	public static boolean isOnWindows()
	{
		return isWindows();
	}

	/** How the files are reached: 1, the computer's own file system. */
	public static int getMode()
	{
		return 1;
	}

	/** Whether a shortcut is told by the extension of its name rather than by the file system. */
	public static boolean useExtensionCheck()
	{
		return isWindows();
	}
}
