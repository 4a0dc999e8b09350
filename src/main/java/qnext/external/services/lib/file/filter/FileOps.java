package qnext.external.services.lib.file.filter;

import com.zalrelix.common.dialog.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Random;
import java.util.Vector;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.KPath;

/** File operations using java.io.
 */
public final class FileOps
{
	public static final int LIST_FLAT = 1;
	public static final int LIST_TREE = 2;

	public static final int SUCCESS = 0;
	public static final int ERROR_DELETE_FAILED = -1;
	public static final int ERROR_SECURITY = -2;
	public static final int ERROR_UNKNOWN = -3;
	public static final int ERROR_IO = -4;
	public static final int ERROR_FAILED = -5;
	public static final int ERROR_NOT_FOUND = -6;

	private static final boolean DEBUG = false;

	/** Create a file or directory.
	 * @param file FilePath to create
	 * @param isDirectory True to create a directory, else a file.
	 * @param createParents Also create missing parent directories.
	 * @param wait If true, success is decided by whether the path exists afterwards
	 * @param result If not null and a single directory is created, a unique name is used and added to result.
	 * @return SUCCESS, or one of the ERROR_ values
	 */
	public static final int create(
								FilePath file,
								boolean isDirectory,
								boolean createParents,
								boolean wait,
								KPath result)
	{
		// bRes is overwritten by each step, so an IOException leaves it false and the result is
		// ERROR_FAILED unless wait finds the path.
		boolean bRes = false;
		File fNative = file.getFile();
		
		try
		{
			if (! isDirectory)
			{
				// Without createParents, bRes stays true and createNewFile alone decides the
				// outcome.
				bRes = (createParents) ? (fNative.getParentFile().mkdirs() || fNative.getParentFile().isDirectory()) : true;
				if (true == bRes)
					bRes = fNative.createNewFile();
			}
			else
			{
				if (createParents)
					bRes = fNative.mkdirs();
				else
				{
					// With a result container, an existing directory does not block creation: a
					// free numbered name is chosen instead.
					if (null != result)
						fNative = makeUnique(fNative);

					if ((fNative != null) && (false == fNative.exists()))
					{
						// make sure parent folder exists
						if (false == fNative.getParentFile().exists())
							return ERROR_NOT_FOUND;

						// The name is added to result before mkdir runs, whatever mkdir returns.
						if (null != result)
							result.addChild(fNative.getName());

						bRes = fNative.mkdir();
					}
				}
			}
		}
		catch (IOException ioe)
		{
			DebugLog.logThrowableAt(ioe, DebugLog.ErrorLevel.WARN);
		}

		// Existence overrides the step results, so a path that already existed counts as SUCCESS.
		if (wait)
			bRes = fNative.exists();

		return (bRes) ? SUCCESS: ERROR_FAILED;
	}

	/** Return a unique filename for file.
	 * @param file File whose name should be made unique
	 * @return file {file.toString} {i}
	 */
	public static final File makeUnique(File file)
	{
		// limit to 1,000 files
		long i = 2;
		// Tries suffixes 2 through 999, e.g. "photos" becomes "photos (2)" and "report.txt"
		// becomes "report (2).txt". A path that does not exist comes back unchanged. If all 998
		// names are taken, the last candidate is returned even though it exists.
		File bak = new File(file.getAbsolutePath());

		// Only an existing directory keeps its whole name and gets the suffix at the end.
		if (bak.isDirectory())
		{
			while ((true == bak.exists()) && (i < 1000))
			{
				String saveName = file.getAbsolutePath() + " (" + i + ")";
				bak = new File(saveName);
				i++;
			}
		}
		else
		{
			File parentDir = bak.getParentFile();

			while ((true == bak.exists()) && (i < 1000))
			{
				String saveName;
				String ext = FileUtils2.getExtension(bak);

				if (ext == null)
					ext = "";

				String fileName = file.getName();
				String baseName = fileName.substring(0, fileName.length() - ext.length());

				// Removing "txt" from "report.txt" leaves "report.", so the dot goes here and is
				// put back before the extension.
				if (baseName.endsWith("."))
					baseName = baseName.substring(0, baseName.length() - 1);

				saveName = baseName + " (" + i + ")" + ((ext.length() > 0) ? "." + ext : "");
				bak = new File(parentDir, saveName);
				i++;
			}
		}

		return bak;
	}

	/**
	 * Renames a file from oldName to newName.
	 * 
	 * @param oldName - old Name to change
	 * @param newName - new Name for file
	 * @return SUCCESS if the file was renamed; otherwise, returns ERROR_* constant
	 */
	public static final int rename(FilePath oldName, FilePath newName)
	{
		File src = oldName.getFile();
		File dst = newName.getFile();

		if (false == src.exists())
			return ERROR_NOT_FOUND;

		int result = SUCCESS;

		try
		{
			result = (src.renameTo(dst)) ? SUCCESS : ERROR_FAILED;
		}
		catch (SecurityException se)
		{
			DebugLog.logThrowableAt(se, DebugLog.ErrorLevel.WARN);
			result = ERROR_SECURITY;
		}
		catch (Throwable t)
		{
			DebugLog.logThrowableAt(t, DebugLog.ErrorLevel.WARN);
		}

		return result;
	}

	/**
	 * Deletes a file.
	 * 
	 * @param aFile - File to delete
	 * @return SUCCESS if the file is deleted; otherwise, returns ERROR_* constant
	 */
	public static final int delete(FilePath aFile)
	{
		return delete(aFile, false);
	}

	/**
	 * Deletes a file or folder.
	 * 
	 * @param aFolder - File or folder to delete
	 * @param bRecursive - If true, does a recursive delete
	 * @return SUCCESS if the file is deleted; otherwise, returns ERROR_* constant
	 */
	public static final int delete(FilePath aFolder, boolean bRecursive)
	{
		File dFile = aFolder.getFile();
		return delete(dFile, bRecursive);
	}

	/**
	 * Non-recursive deletes fail on a non-empty directory, because File.delete removes only empty
	 * ones.
	 */
	public static final int delete(File aFolder, boolean bRecursive)
	{
		if (bRecursive)
			return deleteRecursively(aFolder);
		else
			return deleteFile(aFolder);
	}

	private static final int deleteFile(File f)
	{
		int result = SUCCESS;

		// Existence is checked first, so a missing path reports ERROR_NOT_FOUND rather than
		// ERROR_SECURITY.
		if (false == f.exists())
			result = ERROR_NOT_FOUND;
		else if (false == FilePath.isFileSystemFile(f))
			result = ERROR_SECURITY;
		else
		{
			try
			{
				result = (f.delete()) ? SUCCESS : ERROR_DELETE_FAILED;
			}
			catch (SecurityException se)
			{
				DebugLog.logThrowableAt(se, DebugLog.ErrorLevel.WARN);
				result = ERROR_SECURITY;
			}
			catch (Throwable t)
			{
				DebugLog.logThrowableAt(t, DebugLog.ErrorLevel.WARN);
				result = ERROR_UNKNOWN;
			}
		}

		return result;
	}

	/**
	 * Children are deleted before their directory. A null listing counts as no children.
	 */
	private static final int deleteRecursively(File dir)
	{
		int result = SUCCESS;

		if (true == dir.isDirectory())
		{
			File[] children = FileOps.listFiles(dir, LIST_FLAT);

			int res;

			if (children != null)
			{
				for (int i = 0; i < children.length; i++)
				{
					res = deleteRecursively(children[i]);
					// Keeps the first error code. Later children are still tried, but any error
					// stops the directory itself from being deleted.
					if ((res != 0) && (result == 0))
						result = res;
				}
			}
		}

		if (result == 0)
			result = deleteFile(dir);

		return result;
	}

	/**
	 * Returns null when dir cannot be listed. A null filter keeps every child; a child whose
	 * filter call throws is left out.
	 */
	public static final Vector listFiltered(File dir, int listType, DescribedFilter filter)
	{
		File[] children = listFiles(dir, listType);

		if (null == children)
			return null;

		Vector matches = new Vector(children.length);

		for (int i = 0; i < children.length; i++)
		{
			try
			{
				if(null == filter || filter.accept(children[i]))
					matches.add(children[i]);
			} catch (Throwable e) { DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.INFO); }
		}

		return matches;
	}

	/**
	 * Returns null for a null dir, one that fails FilePath.isSpecialFile or does not exist, or
	 * when listing throws. listType is passed on to FileUtils.listFiles.
	 */
	public static final File[] listFiles(File dir, int listType)
	{
		if (null == dir)
			return null;

		File[] children = null;

		try
		{
			if ((true == FilePath.isSpecialFile(dir)) && dir.exists())
				children = FileUtils.listFiles(dir, listType);
			else
				DebugLog.log("Try to list invalid item: " + dir, DebugLog.ErrorLevel.INFO, true);

		} catch (Throwable e) { DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.WARN); }

		return children;
	}

	/** Copies the source file to the destination.
	 * Only the contents of the source file will be copied, not its properties.
	 * @param src Source file to copy 
	 * @param dst Target of copy operation
	 */
	public static void copyFile(File src, File dst) throws IOException
	{
		FileChannel srcChannel = null;
		FileChannel dstChannel = null;

		try
		{
			// FileOutputStream truncates dst when opened, so copying a file onto itself would
			// empty it before it was read.
			if (true == src.equals(dst))
				throw new IOException("Source and destination cannot be the same");

			srcChannel = new FileInputStream(src).getChannel();
			dstChannel = new FileOutputStream(dst).getChannel();

			long size = srcChannel.size();

			// The whole file is mapped at once. map accepts at most Integer.MAX_VALUE bytes, so
			// larger sources throw IllegalArgumentException.
			MappedByteBuffer buf = srcChannel.map(FileChannel.MapMode.READ_ONLY, 0, size);
			dstChannel.write(buf);
		}
		finally
		{
			if (srcChannel != null)
				srcChannel.close();

			if (dstChannel != null)
				dstChannel.close();
		}
	}

	/** Create a new temporary file, with filename starting with
	 * prefix, in dir directory (must be a directory).
	 * If dir is null, then it is assumed to be the default temporary, which
	 * is equal to the first directory from the following list,
	 * that is both writable, and an existant directory:
	 * <ul>
	 * <li>/tmp</li>
	 * <li>/var/tmp</li>
	 * <li>c:\temp</li>
	 * <li>c:\windows\temp</li>
	 * <li>/</li>
	 * <li>.</li>
	 * </ul>
	 * @param prefix Prefix to filename. If null, assumed to be empty string.
	 * @param dir Directory to save in.
	 */
	public static File createTempFile(String prefix, File dir) throws IOException
	{
		File f;
		int seed;
		String tmpFileName;
		if (prefix == null)
			prefix = "";

		String tmpDir = null;
		if (dir != null)
		{
			// A dir that is not a directory stands for its parent folder.
			if (dir.isDirectory())
				tmpDir = dir.getAbsolutePath();
			else
				tmpDir = new File(dir.getAbsolutePath()).getParent();
		}

		// The fixed list is searched only when no usable dir was given.
		if (dir == null || (dir != null && !isWritableDirectory(tmpDir)))
		{
			String fileSeparator = System.getProperty("file.separator");
			if (isWritableDirectory(fileSeparator + "tmp"))
			{
				tmpDir = fileSeparator + "tmp";
			}
			else if (isWritableDirectory(fileSeparator + "var" + fileSeparator + "tmp"))
			{
				tmpDir = fileSeparator + "var" + fileSeparator + "tmp";
			}
			else if (isWritableDirectory("c:" + fileSeparator + "temp"))
			{
				tmpDir = "c:" + fileSeparator + "temp";
			}
			else if (isWritableDirectory("c:" + fileSeparator + "windows" + fileSeparator + "temp"))
			{
				tmpDir = "c:" + fileSeparator + "windows" + fileSeparator + "temp";
			}
			else if (isWritableDirectory(fileSeparator))
			{
				tmpDir = fileSeparator;
			}
			else if (isWritableDirectory("."))
			{
				tmpDir = ".";
			}
			else
			{
				throw new IOException("Could not find directory for temporary file");
			}
		}

		Random rand = new Random();

		do
		{
			seed = rand.nextInt();
			seed = seed & (0x7FFFFFFF);
			// Masking clears the sign bit, giving 0 to 2^31-1. Modulo 90000 plus 10000 gives
			// 10000..99999, so the name is always five digits, e.g. "log12345.tmp" for prefix
			// "log".
			seed = (seed % 90000) + 10000;
			tmpFileName = prefix + Integer.toString(seed) + ".tmp";
			f = new File(tmpDir, tmpFileName);
		}
		while (f.exists());

		// now create file:
		FileOutputStream fos = new FileOutputStream(f);
		// Closed at once: the file stays empty and only reserves the name.
		fos.close();
		return f;
	}

	/** Check if directory is an existing directory, and can be written to.
	 * @param dirPath Directory to check.
	 * @return True if directory is an existing directory, that can be
	 * written to, else false.
	 */
	private static boolean isWritableDirectory(String dirPath)
	{
		File d = new File(dirPath);
		return (d.isDirectory() && d.canWrite());
	}
}
