package com.zalrelix.common.dialog.util;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

/**
 * Folder helpers of the choosers.
 */
public class PathUtils
{
	/**
	 * The folder a chooser opens at when none is given: the user's own folder.
	 */
	public static File getDefaultDirectory()
	{
		return FileSystemView.getFileSystemView().getDefaultDirectory();
	}

	/**
	 * The folder that holds the file, or null for null or a root.
	 */
	public static File getParentFolder(File file)
	{
		return (file == null) ? null : file.getAbsoluteFile().getParentFile();
	}

	/**
	 * True for a folder a chooser can open.
	 */
	public static boolean isTraversable(File file)
	{
		return file != null && file.isDirectory();
	}
}
