package com.zalrelix.common.dialog.util;

import java.io.File;
import java.io.FileFilter;

/**
 * A file chooser validator that lets only existing files be chosen.
 */
public class ExistingOnlyFileValidator implements FileFilter
{
	private static final ExistingOnlyFileValidator instance = new ExistingOnlyFileValidator();

	private ExistingOnlyFileValidator()
	{
	}

	public static ExistingOnlyFileValidator getInstance()
	{
		return instance;
	}

	public boolean accept(File file)
	{
		return file.exists();
	}
}
