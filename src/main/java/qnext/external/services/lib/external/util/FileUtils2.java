package qnext.external.services.lib.external.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.text.StringUtils;


/**
 * File support for files and directories
 */
public class FileUtils2 {

	/**
	 * Both values are taken once, when the class loads.
	 */
	private static final transient boolean windowsPlatform = DesktopSupport.isWindowsPlatform();

	private static final transient FileSystemView fileSystemView = FileSystemView.getFileSystemView();

	/**
	 * Characters not valid in a file name
	 */
	private static final char[] INVALID_FILENAME_CHARS = { '/', '\\', ':', '*', '?', '"', '<', '>', '|' };

	private static final String[] SHORTCUT_EXTENSIONS = { ".lnk", ".pif", ".url" };

	/**
	 * Equals 4; a path of that length or shorter is never treated as a shortcut.
	 */
	private static final int SHORTCUT_MIN_LENGTH = ".lnk".length();

	public static final String JAR_VERSION_KEY = "Jar-Version";

	/**
	 * @param fileToUse
	 * @return extension without leading delimiter (dot)
	 */
	public static String getExtension(final File fileToUse) {
		String extPart = null;
		if (fileToUse != null)
			extPart = getExtension(fileToUse.getName());
		return extPart;
	}

	/**
	 * @param filenameToTest
	 * @return extension without leading delimiter (dot) or null
	 */
	public static String getExtension(final String filenameToTest) {

		String ext = null;

		if (null == filenameToTest)
			return ext;

		String s = filenameToTest;
		int length = filenameToTest.length();

		if (0 != length) {

			int i = filenameToTest.lastIndexOf('.');

			// A dot at index 0 or at the end gives null. "Photo.JPG" gives "jpg", "a.tar.gz" gives
			// "gz", and ".profile" and "name." give null.
			if (i > 0 && i < length - 1)
				ext = s.substring(i + 1).toLowerCase();

		}

		return ext;

	}

	/**
	 * Replace all slashes with the new directory char and collapse repeated
	 * ones
	 * 
	 * @param dirString
	 *            not null if string to be converted
	 * @param newDirChar
	 *            probably DesktopSupport.separatorChar
	 * @return converted string; never null if source is not null
	 */
	public static final String normalizeSeparators(final String dirString, final char newDirChar) {

		String converted = dirString;

		// The platform separator is replaced first, then '/'. On Windows with '/', "a\\b/c"
		// becomes "a/b/c".
		if (newDirChar != DesktopSupport.separatorChar)
			converted = converted.replace(DesktopSupport.separatorChar, newDirChar);

		if (newDirChar != DesktopSupport.unixSeparatorChar)
			converted = converted.replace(DesktopSupport.unixSeparatorChar, newDirChar);

		converted = StringUtils.collapseRepeats(converted, newDirChar);

		return converted;

	}

	/**
	 * @param pathToAdjust
	 * @param newDirChar
	 * @return validated and converted string; never null
	 */
	public static String appendTrailingChar(final String pathToAdjust, final char newDirChar) {

		final int length = pathToAdjust.length();

		// An empty path always yields "/", whatever newDirChar is.
		if (length <= 0)
			return String.valueOf(DesktopSupport.unixSeparatorChar);

		if (pathToAdjust.charAt(length - 1) != newDirChar) {
			return pathToAdjust + newDirChar;
		}

		return pathToAdjust;

	}

	/**
	 * @return not null string with characters not valid in file name
	 */
	public static String getInvalidFileNameChars() {
		return new String(INVALID_FILENAME_CHARS);
	}

	/**
	 * @param fileNameToTest
	 * @return true string containing only valid Filename characters
	 */
	public static boolean isValidFileName(final String fileNameToTest) {
		return ((null != fileNameToTest) && (fileNameToTest.length() >= 1) && (FileUtils2
				.hasOnlyValidChars(fileNameToTest)));
	}

	/**
	 * @param filenameToTest
	 * @return false if NOT NULL filename contains an invalid char or begins or
	 *         ends with a space
	 */
	public static boolean hasOnlyValidChars(final String filenameToTest) {

		// A leading or trailing space fails before any character is checked.
		if (filenameToTest.startsWith(" ") || filenameToTest.endsWith(" "))
			return false;

		int i, num = INVALID_FILENAME_CHARS.length;

		for (i = 0; i < num; i++)
			if (-1 != filenameToTest.indexOf(INVALID_FILENAME_CHARS[i]))
				return false;

		return true;

	}

	/**
	 * @param fileName
	 *            to be converted; never null
	 * @param newSeparator
	 *            File separator char
	 * @return converted string; never null
	 */
	public static final String sanitizeFileName(String fileName, char newSeparator) {

		// The result always ends with the separator, e.g. "a\\b" on Windows with '/' gives "a/b/".
		String newName = normalizeSeparators(fileName, newSeparator);

		newName = appendTrailingChar(newName, newSeparator);

		return newName;

	}

	/**
	 * @return true if child.parent == parent; explicitly order of parameters
	 */
	public static final boolean isDirectParentOf(File rootToFind, final File possibleChild) {

		if (null == rootToFind)
			throw new NullPointerException();
		if (null == possibleChild)
			throw new NullPointerException();

		return fileSystemView.isParent(rootToFind, possibleChild);

	}

	/**
	 * @return true if rootToFind is an ancestor of possibleChild; explicitly
	 *         order of parameters
	 */
	public static final boolean isAncestorOf(File rootToFind, final File possibleChild) {

		if (null == rootToFind)
			throw new NullPointerException();
		if (null == possibleChild)
			throw new NullPointerException();

		File parentDir = possibleChild;

		boolean found = false;

		// Walks up from possibleChild until rootToFind is the direct parent of some step, or no
		// parent is left. For root /a and child /a/b/c, the check fails at /a/b/c and succeeds at
		// /a/b.
		while (null != parentDir && false == (found = fileSystemView.isParent(rootToFind, parentDir)))
			parentDir = fileSystemView.getParentDirectory(parentDir);

		return found;

	}

	/**
	 * @param filename
	 *            MAY or may not have extension
	 * @param newExtension
	 *            may display leading dot; MUST have text follow up if not null
	 * @return new filename with appropriate extension or filename + extension
	 *         just concat
	 */
	public static String replaceExtension(final String filename, final String newExtension) {

		String retValue;

		final String extensionToUse;

		// A missing dot is added, so "readme" with "txt" gives "readme.txt" and "a.doc" with
		// ".pdf" gives "a.pdf". Unlike getExtension, a dot at index 0 counts here.
		if (false == newExtension.startsWith("."))
			extensionToUse = "." + newExtension;
		else
			extensionToUse = newExtension;

		final int lastDot = filename.lastIndexOf('.');

		if ((lastDot >= 0) && (lastDot < filename.length() - 1))
			retValue = filename.substring(0, lastDot) + extensionToUse;
		else
			retValue = filename + extensionToUse;

		return retValue;

	}

	/**
	 * Read manifest from jar file
	 * 
	 * @param jarFile
	 * @return null if Manifest could not be read or Parsed
	 */
	public static Manifest readManifest(final File jarFile) {
		Manifest manifest = null;
		try {

			JarFile jar = new JarFile(jarFile);
			try {
				manifest = jar.getManifest();
			} finally {
				jar.close();
			}

		} catch (IOException ex) {
			// no additional logging here
		}
		return manifest;
	}

	/**
	 * @param completePath
	 *            of the file to be read
	 * @return null if could not load/parse Manifest
	 */
	public static String getJarVersion(final String completePath) {
		String value = null;
		Manifest manifest = readManifest(new File(completePath));
		if (null != manifest)
			value = manifest.getMainAttributes().getValue(JAR_VERSION_KEY);
		return value;
	}

	/**
	 * @param completePath
	 *            to file to read Manifest from
	 * @param pattensToFormat
	 * @return formatted Jar version or null
	 * @see getJarVersion
	 * @see formatVersion
	 */
	public static String getFormattedJarVersion(final String completePath, final String[] pattensToFormat) {
		String extractedVersion = getJarVersion(completePath);
		if (null == extractedVersion)
			return null;
		else
			return formatVersion(extractedVersion, pattensToFormat);
	}

	/**
	 * @param version
	 *            to process
	 * @param pattensToFormat
	 *            for every numeric pice in version; NON numeric symbols are
	 *            ignored; if more patterns than numeric push zeroes
	 * @return pretty formatted string
	 */
	private static String formatVersion(String version, String[] pattensToFormat) {
		// One pattern per numeric group, and the output always has as many groups as patterns.
		// "1.2" with {"0", "00", "000"} gives "1.02.000".
		StringBuffer sb = new StringBuffer();
		char[] digitSource = version.toCharArray();
		int srcLen = digitSource.length;
		int numericGroupCount = pattensToFormat.length;
		DecimalFormat digits = new DecimalFormat();

		int srcPos = 0;
		for (int a = 0; a < numericGroupCount; a++) {

			String pattern = pattensToFormat[a];
			Long numver;

			if (srcPos < srcLen) {

				StringBuffer digB = new StringBuffer();

				for (; srcPos < srcLen; srcPos++) {

					char c = digitSource[srcPos];

					if ('0' > c || '9' < c) {
						if (digB.length() == 0)
							continue;
						// The single separator character is consumed, so the next group starts
						// after it.
						srcPos++;
						break;
					}

					digB.append(c);
				}

				String stringNum = digB.toString();

				numver = (0 == stringNum.length()) ? new Long(0) : new Long(stringNum);
			} else
				numver = new Long(0);

			// apply the pattern and append the digit
			digits.applyPattern(pattern);
			sb.append(digits.format(numver));
			// Groups are always joined with '.', whatever the source separator was, so "1_2"
			// becomes "1.2".
			if (a < numericGroupCount - 1)
				sb.append('.');
		}

		return sb.toString();
	}

	/**
	 * Reads the file itself as manifest text, not as a jar; a missing or unreadable file gives
	 * null.
	 */
	public static String readJarVersionFromFile(final String filename) {
		File jar = new File(filename);
		Manifest m = null;
		try {
			FileInputStream in = new FileInputStream(jar);
			try {
				m = new Manifest(in);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException ex) {
			// not logged here
		} catch (IOException ex) {
			// not logged here
		}
		String value = null;

		if (null != m)
			value = m.getMainAttributes().getValue(JAR_VERSION_KEY);

		return value;
	}

	public static String getFormattedJarVersionFromFile(final String filename, String[] patterns) {
		String extractedVersion = readJarVersionFromFile(filename);
		if (null == extractedVersion)
			return null;
		else
			return formatVersion(extractedVersion, patterns);
	}

	/**
	 * @return false if file is NOT Explorable / Traversing on this machine
	 * @param fileToCheck
	 *            MAY not exist
	 */
	public static final boolean isExplorable(final File fileToCheck) {

		// shortcuts on Windows are never explorable
		boolean explorable = false; 

		try {

			if ((true == DesktopSupport.isWindows()) && (FileUtils2.isShortcut(fileToCheck)))
				explorable = false;
			else
				explorable = fileSystemView.isTraversable(fileToCheck);

		} catch (SecurityException e) {
			DebugLog.log(e.getMessage(), DebugLog.ErrorLevel.INFO, false);
		} catch (Exception e) {
			DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.INFO);
		}

		return explorable;

	}

	/**
	 * On Windows checks only against shortcut extensions; elsewhere asks the
	 * shell folder
	 * 
	 * @param link
	 *            to be tested
	 * @return true if it is a shortcut or symbolic link
	 */
	public static final boolean isShortcut(File link) {

		boolean shortcut = false;

		if (DesktopSupport.isWindows()) {

			final String path = link.getPath();

			// On Windows only the path ending is checked; the file need not exist.
			if (path.length() <= FileUtils2.SHORTCUT_MIN_LENGTH)
				return shortcut;

			if (-1 != StringUtils.indexOfEnding(path, SHORTCUT_EXTENSIONS, windowsPlatform))
				shortcut = true;
			else
				shortcut = false;

		}

		else {

			try {

				// Elsewhere a missing file is never a link, and any exception from the shell
				// folder lookup leaves false.
				if (false == link.exists())
					return false;

				shortcut = fileSystemView.isLink(link);

			} catch (SecurityException e) {

				DebugLog.log(e.getMessage(), DebugLog.ErrorLevel.INFO, false);

			} catch (Exception e) {

				DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.INFO);

			}

		}

		return shortcut;

	}

	/**
	 * @param fileToRead
	 *            MUST exist
	 * @param useUTF
	 *            if a line separator is appended after every line read
	 * @return not NULL content of the file
	 * @exception FileNotFoundException
	 *                or IOException on error
	 */
	public static final String readFile(final File fileToRead, final boolean useUTF) throws IOException {
		return readFileToBuffer(fileToRead, useUTF).toString();
	}

	/**
	 * @param fileToRead
	 *            MUST exist
	 * @param useUTF
	 *            if a line separator is appended after every line read
	 * @return not NULL buffer read
	 * @exception FileNotFoundException
	 *                or IOException on error
	 * @see readFile
	 */
	public static final StringBuffer readFileToBuffer(final File fileToRead, final boolean useUTF)
			throws IOException {

		// The file length is only the initial capacity; it is cast to int.
		final StringBuffer buffer = new StringBuffer((int) fileToRead.length());

		final RandomAccessFile raf = new RandomAccessFile(fileToRead, "r");

		try {

			String lineRead = null;

			do {

				// readLine maps each byte to one char with no charset decoding and strips the line
				// terminator. Without useUTF the lines are joined with nothing between them.
				lineRead = raf.readLine();

				if (null != lineRead) {
					buffer.append(lineRead);
					if (true == useUTF)
						buffer.append(DesktopSupport.lineSeparator);
				}

			} while (null != lineRead);

		} finally {
			raf.close();
		}

		return buffer;

	}

	/**
	 * @return true on success
	 * @param wantedContent
	 *            not null to write
	 */
	public static final boolean writeStringToFile(final String wantedContent, final File fileToContain,
			final boolean append) {

		boolean forced = false;

		BufferedWriter buffWriter = null;

		try {

			// append true writes at the end of an existing file; the writer is closed in finally
			// even when writing fails.
			buffWriter = new BufferedWriter(new FileWriter(fileToContain, append));

			buffWriter.write(wantedContent);

			forced = true;

		} catch (Throwable t) {

			DebugLog.log("", DebugLog.ErrorLevel.WARN, true);

		} finally {

			if (null != buffWriter) {

				try {
					buffWriter.close();
				} catch (IOException ignore) {
					DebugLog.logThrowable(ignore);
					forced = false;
				}

			}

		}

		return forced;

	}

	/**
	 * @param origName
	 *            MUST be valid file name not null at least 1 char
	 * @param maxChars
	 *            how much characters could fit into buffer - exclude
	 *            non-displayed positional addition ;
	 * @param fileIndex
	 *            append counter; negative for no append
	 * @param replacementChar
	 * @return new value or the old one if no space left
	 */
	public static final String buildFileName(final String origName, final int fileIndex, final int maxChars,
			final char replacementChar) {

		String newName = origName;

		// Cuts the name only when a counter will be added and the name already fills maxChars.
		// "report" with maxChars 6 and index 3 gives "repor3", and with index 12 it gives
		// "repo12".
		if ((maxChars > 0) && (origName.length() >= maxChars) && (fileIndex > -1)) {

			// Number of characters that could be added to buffer
			final int addedCounterSpace = String.valueOf(fileIndex).length();

			// cut the name to leave space for the counter
			newName = newName.substring(0, maxChars - addedCounterSpace);

		}

		if (fileIndex > -1)
			newName += fileIndex;

		// '\0' turns replacement off; replacement runs after the counter is appended.
		if ('\0' != replacementChar)
			for (int i = 0; i < INVALID_FILENAME_CHARS.length; i++)
				newName = newName.replace(INVALID_FILENAME_CHARS[i], replacementChar);

		return newName;

	}

	/**
	 * @return display path of current file; NOT null string.
	 */
	public static final String getDisplayPath(File itemToAnalyze) {

		if (null == itemToAnalyze)
			throw new IllegalArgumentException("Invalid file");

		// complete display name 
		final StringBuffer completeDisplayName = new StringBuffer();

		FileUtils2.appendDisplayPath(itemToAnalyze, completeDisplayName);

		return completeDisplayName.toString();

	}

	/**
	 * Add full path into result buffer passed
	 * 
	 * @param file
	 * @param outBuf
	 */
	private static final void appendDisplayPath(final File file, final StringBuffer outBuf) {

		// Recurses to the top first, so the path reads from the root down. File.getParentFile is
		// used when the view gives no parent.
		File parentDir = fileSystemView.getParentDirectory(file);

		if (null == parentDir)
			parentDir = file.getParentFile();

		// A missing parent is logged only for an item that is not a root.
		if (null != parentDir)
			FileUtils2.appendDisplayPath(parentDir, outBuf);
		else // no parent with un-displayed root - log this
		if (false == fileSystemView.isRoot(file))
			DebugLog.log("getParent() returns null for not root item: " + file.getPath(),
					DebugLog.ErrorLevel.INFO, true);

		outBuf.append(fileSystemView.getSystemDisplayName(file));

		// Every level is followed by separatorChar, so the result always ends with one.
		outBuf.append(DesktopSupport.separatorChar);

	}

}
