package com.zalrelix.common.dialog.util;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File system operations of the file and folder choosers.
 */
public class FileUtils
{
	/**
	 * List type that orders a listing as a tree shows it: folders first, then files, each by name
	 * ignoring case. Any other list type keeps the order of the file system.
	 */
	private static final int LIST_TREE = 2;

	private static final String NEW_FOLDER_NAME = "New Folder";

	/**
	 * Whether the choosers show hidden files: the system property CommonDialogsShowHiddenFiles.
	 */
	public static boolean getShowHiddenFiles()
	{
		return Boolean.getBoolean("CommonDialogsShowHiddenFiles");
	}

	/**
	 * The children of a folder, in the order the list type asks for; null when dir is no folder
	 * or cannot be read.
	 */
	public static File[] listFiles(File dir, int listType)
	{
		File[] children = dir.listFiles();
		if (children != null && listType == LIST_TREE)
		{
			Arrays.sort(children, new Comparator()
			{
				public int compare(Object a, Object b)
				{
					File fa = (File) a, fb = (File) b;
					if (fa.isDirectory() != fb.isDirectory())
						return fa.isDirectory() ? -1 : 1;
					return fa.getName().compareToIgnoreCase(fb.getName());
				}
			});
		}
		return children;
	}

	/**
	 * Deletes a file, or a folder with all it holds; false when anything stays.
	 */
	public static boolean delete(File file)
	{
		File[] children = file.isDirectory() && !Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null;
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
				delete(children[i]);
		}
		return file.delete();
	}

	/**
	 * Gives the file a new name in its folder; returns the renamed file, or null when the name is
	 * taken or the rename fails.
	 */
	public static File rename(File file, String newName)
	{
		File renamed = new File(file.getParentFile(), newName);
		if (renamed.exists() || !file.renameTo(renamed))
			return null;
		return renamed;
	}

	/**
	 * Creates a folder named "New Folder" in dir, "New Folder (2)" and so on when taken; null when
	 * it cannot be created.
	 */
	public static File createNewFolder(File dir)
	{
		if (dir == null)
			return null;
		File folder = new File(dir, NEW_FOLDER_NAME);
		for (int i = 2; folder.exists(); i++)
			folder = new File(dir, NEW_FOLDER_NAME + " (" + i + ")");
		return folder.mkdir() ? folder : null;
	}
}
