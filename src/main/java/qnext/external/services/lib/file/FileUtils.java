package qnext.external.services.lib.file;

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
import qnext.external.services.lib.external.util.NameValidator;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.lib.external.util.text.StringUtils;


/**
 * Global and static functions on Files.
 * 
 * @see java.io.File
 */
public class FileUtils
{
	/** Convenience flag for the platform support. */
	private static final transient boolean ON_WINDOWS = FileSystemSettings.isWindows();
	/** Reference to the FileSystemView. */
	private static final transient FileSystemView fileSystemView = FileSystemView.getFileSystemView();

	/** List of chars not allowed within a filename. */
	private static final char[] INVALID_CHARS = { '/', '\\', ':', '*', '?', '"', '<', '>', '|' };
	/** List of shortcut extensions we know.*/
	private static final String[] SHORTCUT_EXTENSIONS = { ".lnk", ".pif", ".url" };
	/** Minimal size for a shortcut name */
	private static final int MIN_SHORTCUT_LENGTH = 4;

	/** Manifest attribute containing version String. */
	public static final String JAR_VERSION_KEY = "Jar-Version";

	/**
	 * Gets the extension of the specified <code>File</code>
	 * @param file the <code>File</code>.
	 * @return the extension. (Without delimiter).
	 */
	public static String getExtension(final File file)
	{
		// A null file is passed on as a null name, so the result is null rather than an exception.
		return FileUtils.getExtension(null != file ? file.getName() : null);
	}

	/**
	 * Gets the extension of the specified name.
	 * @param itemName The name to be parsed.
	 * @return The extension of the String name.
	 */
	public static String getExtension(final String itemName)
	{
		String ext = null;
		if (null != itemName && 0 != itemName.length())
		{
			// Only the last dot counts, so "archive.tar.gz" gives "gz".
			final int i = itemName.lastIndexOf('.');
			// A dot at index 0 or at the end gives no extension. ".profile" and "notes." both
			// return null, and "Report.TXT" returns "txt".
			if (i > 0 && i < itemName.length() - 1)
			{
				ext = itemName.substring(i + 1).toLowerCase();
			}
		}
		return ext;
	}

	/**
	 * Replaces invalid chars with specified substitute. The separators are only replaced if they differ from the
	 * substitute.
	 * @param path String to sanitize
	 * @param substitute Char used to replace invalid chars
	 * @return substituted String
	 */
	public static final String replaceInvalidChars( final String path, final char substitute )
	{
		String sanPath = path;
		// Replacing a separator with itself would change nothing, so each separator is only
		// replaced when the substitute differs.
		if ( substitute != FileSystemSettings.DISPLAY_SEPARATOR )
		{
			sanPath = sanPath.replace( FileSystemSettings.DISPLAY_SEPARATOR, substitute);
		}
		if ( substitute != FileSystemSettings.ALT_SEPARATOR )
		{
			sanPath = sanPath.replace( FileSystemSettings.ALT_SEPARATOR, substitute );
		}
		return StringUtils.sanitize( sanPath, substitute );
	}

	/**
	 * Check if given path has a trailing char.
	 * @param path String to check
	 * @param c char
	 * @return String with trailing char
	 */
	public static String ensureTrailingChar( final String path, final char c)
	{
		// The path must not be null.
		final int len = path.length();
		String trailedPath = null;
		if ( len > 0 )
		{
			if ( path.charAt( len - 1 ) != c)
			{
				trailedPath = path + c;
			}
			else
			{
				trailedPath = path;
			}
		}
		else
		{
			// An empty path yields ALT_SEPARATOR alone, whatever c is.
			trailedPath = String.valueOf( FileSystemSettings.ALT_SEPARATOR);
		}

		return trailedPath;
	}

	/**
	 * Retrieves a String containing the chars not allowed for filenames.
	 * @return String containing not allowed chars.
	 */
	public static String getInvalidChars()
	{
		return new String( FileUtils.INVALID_CHARS );
	}

	/**
	 * Checks whether the given name is a valid file name.
	 * @param name The name to check.
	 * @return <code>true</code> if the name is not empty and contains no invalid chars.
	 */
	public static boolean isValidFileName(final String name)
	{
		if ( null == name || ( name.length() < 1) )
			return false;
		return FileUtils.hasNoInvalidChars(name);
	}

	public static boolean hasNoInvalidChars(final String name)
	{
		// A leading or trailing space makes the name invalid. This method does no null check of
		// its own; isValidFileName does it first.
		if ( name.startsWith(" ") || name.endsWith(" ") ) return false;
		for (int i = 0; i < FileUtils.INVALID_CHARS.length; i++)
		{
			if (-1 != name.indexOf(FileUtils.INVALID_CHARS[i])) return false;
		}
		return true;
	}

	/**
	 * Does a complete sanitization by consecutively calling replaceInvalidChars() and ensureTrailingChar().
	 * @param pathName Path to sanitize
	 * @param substitute Char used for replacement
	 * @return Sanitized string
	 */
	public static final String sanitize( final String pathName, final char substitute )
	{
		// Replacement runs first, so the trailing char added afterwards is the substitute and is
		// not itself replaced.
		return FileUtils.ensureTrailingChar( FileUtils.replaceInvalidChars( pathName, substitute ), substitute );
	}

	/**
	 * Check if given child is a sub path of parent.
	 * @param parent Parent File
	 * @param child Child File
	 * @return true if child is a sub path of parent, false otherwise
	 */
	public static final boolean isParentOf( final File parent, final File child)
	{
		if ( null == parent)
		{
			throw new NullPointerException();
		}
		if ( null == child)
		{
			throw new NullPointerException();
		}
		// isParent tests only the direct parent; isAncestorOf covers deeper levels.
		return FileUtils.fileSystemView.isParent( parent, child );
	}

	/**
	 * Check if given child is a sub path of grand*-parent.
	 * @param potentialAncestor Parent File
	 * @param child Child File
	 * @return true if child is a sub path of grand*-parent, false otherwise
	 */
	public static final boolean isAncestorOf( final File potentialAncestor, final File child)
	{
		if ( null == potentialAncestor)
		{
			throw new NullPointerException();
		}
		if ( null == child)
		{
			throw new NullPointerException();
		}
		boolean isAncestor = false;
		// The walk starts with child itself and climbs through the file system view. It stops when
		// a level has potentialAncestor as its parent or no parent is left.
		for ( File current = child;
			  null != current && (false == isAncestor);
			  current = FileUtils.fileSystemView.getParentDirectory(current) )
		{
			isAncestor = FileUtils.fileSystemView.isParent( potentialAncestor, current );
		}

		return isAncestor;
	}

	/**
	 * Replaces the extension of the specified filename by a new extension.
	 * @param name The name to be changed.
	 * @param ext The new extension.
	 * @return The String with the new extension.
	 */
	public static String replaceExtension(final String name, final String ext)
	{
		// Unlike getExtension, a dot at index 0 counts here, so ".profile" with "txt" becomes
		// ".txt".
		final int i = name.lastIndexOf('.');
		// The new extension is accepted with or without its leading dot.
		final String dotExt = !ext.startsWith(".") ? "." + ext : ext;
		String newName;
		// Example: "notes.md" with "txt" gives "notes.txt". "notes." has no valid suffix, so it
		// gives "notes..txt".
		if (i >= 0 && i < name.length() - 1)
		{
			final String body = name.substring(0, i);
			newName = body + dotExt;
		}
		else
		{
			// the name is without a valid suffix, so just append the new one
			newName = name + dotExt;
		}
		return newName;
	}

	/**
	 * The name with the extension ext: unchanged when it has it already (any case), else with its
	 * extension replaced, so "beach.png" with "jpg" gives "beach.jpg".
	 */
	public static String ensureExtension(final String name, final String ext)
	{
		final String plainExt = ext.startsWith(".") ? ext.substring(1) : ext;
		return plainExt.equalsIgnoreCase(getExtension(name)) ? name : replaceExtension(name, plainExt);
	}

	/**
	 * Reads the {@link java.util.jar.Manifest} of the given file.
	 * @param jarTarget File pointing to a .jar file.
	 * @return the {@link java.util.jar.Manifest}, <code>null</code> if the file does not exist or target is not a
	 * .jar file.
	 */
	public static Manifest readManifest(final File jarTarget)
	{
		Manifest manifest = null;
		try
		{
			// A missing file, or one that is not a jar, raises IOException and leaves the result
			// null.
			final JarFile file = new JarFile(jarTarget);
			try
			{
				manifest = file.getManifest();
			}
			finally
			{
				file.close();
			}
		}
		catch (final IOException e)
		{ /* ignore */
		}
		return manifest;
	}

	/**
	 * Gets the jar's version.
	 * @param mainClazz The path of the jar file.
	 * @return The jar's version or <code>null</code> if not found.
	 */
	public static String getJarVersion(final String mainClazz)
	{
		String version = null;
		// mainClazz is used as the path of the jar file.
		final Manifest mf = FileUtils.readManifest(new File(mainClazz));
		if (null != mf)
		{
			version = mf.getMainAttributes().getValue(FileUtils.JAR_VERSION_KEY);
		}
		return version;
	}

	/**
	 * Reads the jar version from the given jar file. The version is parsed according to the given patterns. Note: The
	 * lenght of the given pattern array is used for the retruned version String -> so add a least <code>1 *</code>
	 * to the patterns!
	 * @param mainClazz The path of the jar file.
	 * @param patterns The format to apply for the formatted version string.
	 * @return The formatted version string, or <code>null</code> if not found.
	 */
	public static String getFormattedJarVersion(final String mainClazz, final String[] patterns)
	{
		final String version = FileUtils.getJarVersion(mainClazz);
		return (null != version) ? FileUtils.formatVersion(version, patterns) : null;
	}

	/**
	 * Applies the given format on the version String.
	 * @param version The original version String.
	 * @param formats The formatting String array.
	 * @return The formatted Version String.
	 */
	private static String formatVersion(final String version, final String[] formats)
	{
		final StringBuffer sBuff = new StringBuffer();
		final char[] versionArr = version.toCharArray();
		final int n = versionArr.length;
		final int m = formats.length;
		final DecimalFormat df = new DecimalFormat();
		int i = 0;
		for (int j = 0; j < m; ++j)
		{
			final String df_String = formats[j];
			Long number = null;
			if (i < n)
			{
				// there are still chars to parse before applying next format
				final StringBuffer sb = new StringBuffer();
				for (; i < n; ++i)
				{
					final char c = versionArr[i];
					if ('0' > c || '9' < c)
					{
						if (0 == sb.length())
							continue;
						// end of int number
						++i;
						break;
					}
					else
					{
						sb.append(c);
					}
				}
				final String myNum = sb.toString();
				// Non-digits before a run are skipped, so a run is empty only at the end.
				number = (0 == myNum.length()) ? new Long(0) : new Long(myNum);
			}
			else
			{
				number = new Long(0);
			}
			df.applyPattern(df_String);
			final String group = df.format(number);
			sBuff.append(group);
			// separate patterns
			if (j < m - 1)
			{
				// The output always uses '.', even when the input used another delimiter.
				sBuff.append('.');
			}
		}
		return sBuff.toString();
	}

	/**
	 * Gets the value of the jar version attribute.
	 * @param jarFileName The manifest file to read the value from.
	 * @return The valueof the {@link #JAR_VERSION_KEY} attribute or <code>null</code> if not found.
	 */
	public static String readJarVersion(final String jarFileName)
	{
		String version = null;
		final File jarFile = new File(jarFileName);
		Manifest man = null;
		try
		{
			// The file is parsed as a plain manifest, not opened as a jar. A missing or unreadable
			// file leaves the version null.
			final FileInputStream in = new FileInputStream(jarFile);
			try
			{
				man = new Manifest(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (final FileNotFoundException fnfe)
		{
		}
		catch (final IOException e)
		{
		}
		if (null != man)
		{
			version = man.getMainAttributes().getValue(FileUtils.JAR_VERSION_KEY);
		}
		return version;
	}

	/**
	 * Gets the formatted version string of the given manifest file. This method reads the value of the {@link
	 * #JAR_VERSION_KEY} attribute of the given file, if present, and formats it according to the given format
	 * hints.
	 * @param jarFileName The manifest file to read the value from.
	 * @param formats The format hints according to (@see java.text.DecimalFormat#applyPattern(String pattern)).
	 * @return The formatted Version String, or <code>null</code> if not found.
	 */
	public static String readFormattedJarVersion(final String jarFileName, final String[] formats)
	{
		final String version = FileUtils.readJarVersion(jarFileName);
		return (null != version) ? FileUtils.formatVersion(version, formats) : null;
	}

	/**
	 * Checks if this file can be traversed.
	 * @param file The <code>File</code> to be checked.
	 * @return <code>true</code> if traversable, <code>false</code> otherwize.
	 */
	public static final boolean isTraversable(final File file)
	{
		boolean isTraversable;
		try
		{
			// With extension checking on, shortcut files are reported as not traversable without
			// asking the file system view.
			if ((true == FileSystemSettings.useExtensionCheck() && FileUtils.isShellLink(file)))
			{
				// special windows shortcut handling
				isTraversable = false;
			}
			else
			{
				isTraversable = FileUtils.fileSystemView.isTraversable(file);
			}
		}
		catch (final SecurityException e1)
		{
			// no exception stacks pls
			DebugLog.log(e1.getMessage(), DebugLog.LogLevel.ERROR, false);
			// Security failures are logged without a stack trace. Any failure reports the file as
			// not traversable.
			isTraversable = false;
		}
		catch (final Exception e)
		{
			DebugLog.log(e, DebugLog.LogLevel.ERROR);
			isTraversable = false;
		}

		return isTraversable;
	}

	/**
	 * Checks if this <code>File</code> corresponds to a shortcut.
	 * @param file <code>File</code> to be checked.
	 * @return <code>true</code> if this file refers to a shortcut (.lnk), <code>false</code> otherwise.
	 */
	public static final boolean isShellLink(final File file)
	{
		if (FileSystemSettings.useExtensionCheck())
		{
			final String path = file.getPath();
			// A path of four chars or fewer, such as ".lnk" alone, is not treated as a shortcut.
			if (path.length() <= FileUtils.MIN_SHORTCUT_LENGTH) return false;

			if (-1 != StringUtils.indexOfEnding(path, FileUtils.SHORTCUT_EXTENSIONS, FileUtils.ON_WINDOWS)) return true;

			// else
			return false;
		}
		try
		{
			// Without extension checking, the file must exist before the shell folder is asked
			// whether it is a link. Any failure here returns false.
			if (false == file.exists()) return false;

			return FileUtils.fileSystemView.isLink(file);
		}
		catch (final SecurityException e1)
		{
			// no exception stacks pls
			DebugLog.log(e1.getMessage(), DebugLog.LogLevel.ERROR, false);
		}
		catch (final Exception e)
		{
			DebugLog.log(e, DebugLog.LogLevel.ERROR);
		}
		return false;
	}

	/**
	 * Reads all lines of a file into a String.
	 * @param file File to read
	 * @param preserveLfLfs Preserve LF's/LFS
	 * @return String containing the file's content
	 * @throws java.io.IOException
	 */
	public static final String readFile( final File file, final boolean preserveLfLfs ) throws IOException
	{
		return FileUtils.readFileToBuffer( file, preserveLfLfs ).toString();
	}

	/**
	 * Reads the content of a file to a string buffer.
	 * @param file The file to read data from.
	 * @param preserveLfLfs <code>true</code>, if line breaks should be preserved, <code>false</code> otherwise.
	 * @return The string buffer holding the file context.
	 * @throws IOException if file can't be opened or read.
	 */
	public static final StringBuffer readFileToBuffer(final File file, final boolean preserveLfLfs)
			throws IOException
	{
		// The buffer is presized to the file length in bytes.
		final StringBuffer sbuff = new StringBuffer((int) file.length());

		final RandomAccessFile scriptFile = new RandomAccessFile(file, "r");
		try
		{
		String current = null;
		do
		{
			// RandomAccessFile.readLine turns each byte into one char and strips the line
			// terminator, so multi-byte encodings are not decoded. With preserveLfLfs,
			// LINE_SEPARATOR follows every line, including the last.
			current = scriptFile.readLine();
			if (null != current)
			{
				sbuff.append(current);
				if (true == preserveLfLfs)
				{
					sbuff.append(FileSystemSettings.LINE_SEPARATOR);
				}
			}
		}
		while (null != current);
		}
		finally
		{
			scriptFile.close();
		}

		return sbuff;
	}

	/**
	 * Writes a String to a file. In the case that the file specified does not exist, it will be created.
	 * @param data The String to be written to the file.
	 * @param outFile The file to write into.
	 * @param append <code>true</code> to append to the file, <code>false</code> to overwrite it.
	 * @return <code>true</code> on success, <code>false</code> otherwise.
	 */
	public static final boolean writeFile(final String data, final File outFile, final boolean append)
	{
		boolean success = true;
		BufferedWriter outWriter = null;

		try
		{
			// With append true the data is added to an existing file; a missing file is created
			// either way.
			outWriter = new BufferedWriter(new FileWriter(outFile, append));
			outWriter.write(data);
		}
		catch (final Throwable e)
		{
			// Any Throwable, errors included, is turned into a false result.
			DebugLog.log("", DebugLog.LogLevel.WARNING, true);
			success = false;
		}
		finally
		{
			if (null != outWriter)
			{
				try
				{
					// Closing flushes the buffered data. A failure here is logged and reported as
					// a false result.
					outWriter.close();
				}
				catch (final IOException e1)
				{
					DebugLog.log(e1);
					success = false;
				}
			}
		}

		return success;
	}

	/**
	 * Creates a unique filename for a collision list.
	 * @param file The original file name.
	 * @param uniIndex The index distinguishes the copy number.
	 * @param maxLength The maximun length of the new name.
	 * @param replaceChar The character to replace an invalid char of the source file path.
	 * @return A new unique name for the specified index.
	 */
	public static final String makeUniqueName(final String file, final int uniIndex, final int maxLength,
					final char replaceChar)
	{
		String sanitized = file;
		// Truncation happens only when a limit is set, the name reaches it and a suffix will
		// follow. The reserve is the digit count of uniIndex. With maxLength 8, index 3 keeps
		// 7 chars, index 12 keeps 6 and index 100 keeps 5.
		if (maxLength > 0 && file.length() >= maxLength && uniIndex > -1)
		{
			final int x_length = maxLength - String.valueOf(uniIndex).length();
			sanitized = file.substring(0, x_length);
		}
		// A negative index means no suffix.
		if (uniIndex > -1)
		{
			sanitized += uniIndex;
		}
		// A '\0' replaceChar leaves invalid chars in place.
		if ('\0' != replaceChar)
		{
			final int n = FileUtils.INVALID_CHARS.length;
			for (int i = 0; i < n; ++i)
			{
				sanitized = sanitized.replace(FileUtils.INVALID_CHARS[i], replaceChar);
			}
		}
		return sanitized;
	}

	/**
	 * Provides the display path of the file. The file must not be <code>null</code>. All items of the path are
	 * separated by {@link FileSystemSettings#DISPLAY_SEPARATOR FileSystemSettings.DISPLAY_SEPARATOR flags}. Example:
	 * "Desktop\Arbeitsplatz\Lokaler Datenträger (C)\Programme\Scripts\myScript.xml"
	 * @param file The file to process.
	 * @return The display string of the file.
	 */
	public final static String getDisplayPath(final File file)
	{
		if (null == file)
		{
			// A null file is rejected with IllegalArgumentException, not NullPointerException.
			throw new IllegalArgumentException("Invalid file");
		}
		final StringBuffer sbuffer = new StringBuffer();
		FileUtils.appendDisplayPath(file, sbuffer);
		return sbuffer.toString();
	}

	/**
	 * Emedds the {@link #getDisplayPath(File)} method.
	 * @param file The file to process.
	 * @param sbuffer The buffer to append the character data to.
	 */
	private final static void appendDisplayPath(final File file, final StringBuffer sbuffer)
	{
		// manually retrieve parent if the file system view returns none
		File parent = FileUtils.fileSystemView.getParentDirectory(file);
		if (null == parent)
		{
			parent = file.getParentFile();
		}
		// Recursing before appending puts the root first. Every name, the last included, is
		// followed by DISPLAY_SEPARATOR.
		if (null != parent)
		{
			// this parent could be null not only if no parent exists but in case of 
			// buggy getParent() implementations on some platforms
			FileUtils.appendDisplayPath(parent, sbuffer);
		}
		else
		{
			// check against broken platforms
			final boolean isRoot = FileUtils.fileSystemView.isRoot(file);
			// A null parent is expected only for a root. For any other item it is logged, and the
			// path starts at that item.
			if (false == isRoot)
			{
				// buggy getParent() impl? log as error
				DebugLog.log("getParent() returns null for not root item: " + file.getPath(), DebugLog.LogLevel.ERROR, true);
			}
		}
		final String displayName = FileUtils.fileSystemView.getSystemDisplayName(file);
		sbuffer.append(displayName);
		sbuffer.append(FileSystemSettings.DISPLAY_SEPARATOR);
	}

	/** With this flag, listSystemFiles leaves hidden items out. */
	private static final int LIST_VISIBLE = 0x1;

	/**
	 * The items in a folder; with flags LIST_VISIBLE (0x1) hidden items are left out. Null when the
	 * folder cannot be listed.
	 */
	public static File[] listSystemFiles(final File folder, final int flags)
	{
		final File[] children = (null == folder) ? null : folder.listFiles();
		if (null == children || 0 == (flags & LIST_VISIBLE))
		{
			return children;
		}
		int count = 0;
		final File[] visible = new File[children.length];
		for (int i = 0; i < children.length; i++)
		{
			if (false == children[i].isHidden())
			{
				visible[count++] = children[i];
			}
		}
		final File[] result = new File[count];
		System.arraycopy(visible, 0, result, 0, count);
		return result;
	}

	public static File[] listFiles(final File folder, final int flags)
	{
		return FileUtils.listSystemFiles(folder, flags);
	}

	/**
	 * Creates a folder (directory true) or an empty file, and its missing parent folders when
	 * parents is true. An item that exists already counts as made when resolveExisting is true.
	 * The codes: 0 made, -4 invalid name, -6 the parent folder is missing, -2 the parent may not
	 * be written, -5 the item exists, -1 it could not be made. template is not used.
	 */
	public static int createSystemPath(final SystemPath path, final boolean directory, final boolean parents,
			final boolean resolveExisting, final KPath template)
	{
		if (false == NameValidator.isValidName(path.getItemName()))
		{
			return -4;
		}
		final File file = path.toFile();
		if (file.exists())
		{
			return resolveExisting ? 0 : -5;
		}
		final File parent = file.getAbsoluteFile().getParentFile();
		if (null != parent && false == parent.exists())
		{
			if (false == parents || false == parent.mkdirs())
			{
				return parents ? -1 : -6;
			}
		}
		if (null != parent && false == parent.canWrite())
		{
			return -2;
		}
		try
		{
			return (directory ? file.mkdir() : file.createNewFile()) ? 0 : -1;
		}
		catch (final IOException e)
		{
			DebugLog.log(e);
			return -1;
		}
	}

	public static int create(final SystemPath path, final boolean directory, final boolean parents,
			final boolean resolveExisting, final KPath template)
	{
		return FileUtils.createSystemPath(path, directory, parents, resolveExisting, template);
	}

	/** Deletes a file or an empty folder; see deleteSystemPath(SystemPath, boolean). */
	public static int deleteSystemPath(final SystemPath path)
	{
		return FileUtils.deleteSystemPath(path, false);
	}

	/**
	 * Deletes a file or a folder, with what the folder holds when recursive is true. The codes: 0
	 * deleted, -6 missing, -2 the folder that holds it may not be written, -1 it could not be
	 * (wholly) deleted.
	 */
	public static int deleteSystemPath(final SystemPath path, final boolean recursive)
	{
		final File file = path.toFile();
		if (false == file.exists())
		{
			return -6;
		}
		final File parent = file.getAbsoluteFile().getParentFile();
		if (null != parent && false == parent.canWrite())
		{
			return -2;
		}
		return FileUtils.delete(file, recursive) ? 0 : -1;
	}

	private static boolean delete(final File file, final boolean recursive)
	{
		final File[] children = (recursive && file.isDirectory()) ? file.listFiles() : null;
		if (null != children)
		{
			for (int i = 0; i < children.length; i++)
			{
				FileUtils.delete(children[i], true);
			}
		}
		return file.delete();
	}

	/**
	 * Moves (renames) an item. The codes: 0 moved, -4 invalid new name, -6 the item is missing, -5
	 * the new name is taken, -2 the folder may not be written, -1 the move failed.
	 */
	public static int moveSystemPath(final SystemPath source, final SystemPath target)
	{
		if (false == NameValidator.isValidName(target.getItemName()))
		{
			return -4;
		}
		final File from = source.toFile();
		final File to = target.toFile();
		if (false == from.exists())
		{
			return -6;
		}
		if (to.exists())
		{
			return -5;
		}
		final File parent = from.getAbsoluteFile().getParentFile();
		if (null != parent && false == parent.canWrite())
		{
			return -2;
		}
		return from.renameTo(to) ? 0 : -1;
	}
}
