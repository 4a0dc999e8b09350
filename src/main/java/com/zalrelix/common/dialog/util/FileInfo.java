package com.zalrelix.common.dialog.util;

import java.io.File;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * A file as the choosers show it: its name (the path for a root) and its system icon.
 */
public class FileInfo
{
	private final File file;

	private final String name;

	private Icon icon;

	public FileInfo(File file)
	{
		this.file = file;
		this.name = (file.getName().length() > 0) ? file.getName() : file.getPath();
	}

	public File getFile()
	{
		return file;
	}

	/**
	 * The system icon of the file, or the look and feel's file or folder icon when the system has
	 * none.
	 */
	public Icon getIcon()
	{
		if (icon == null)
		{
			icon = FileSystemView.getFileSystemView().getSystemIcon(file);
			if (icon == null)
				icon = UIManager.getIcon(file.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
		}
		return icon;
	}

	/**
	 * True for a plain file or folder, which may be deleted and renamed; false for a root of the
	 * file system.
	 */
	public boolean isCommon()
	{
		return file.getParentFile() != null;
	}

	public String toString()
	{
		return name;
	}
}
