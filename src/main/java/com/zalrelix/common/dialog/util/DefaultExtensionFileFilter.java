package com.zalrelix.common.dialog.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Shows folders and the files of one extension; a file named without it gets it.
 */
public class DefaultExtensionFileFilter implements FileFilter
{
	private final String extension;

	private final String suffix;

	/**
	 * @param extension the extension without its dot, e.g. "WAV"
	 */
	public DefaultExtensionFileFilter(String extension)
	{
		this.extension = extension;
		this.suffix = "." + extension.toLowerCase();
	}

	public boolean accept(File file)
	{
		return file.isDirectory() || file.getName().toLowerCase().endsWith(suffix);
	}

	/**
	 * Returns the file with the extension appended when its name does not end with it.
	 */
	public File enforceDefaultExtension(File file)
	{
		if (file.getName().toLowerCase().endsWith(suffix))
			return file;
		return new File(file.getPath() + suffix);
	}

	public String toString()
	{
		return extension + " (*" + suffix + ")";
	}
}
