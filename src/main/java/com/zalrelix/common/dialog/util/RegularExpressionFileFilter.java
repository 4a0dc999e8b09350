/*
 * Compiles the expression once and tests each file's bare name against it; folders pass untested,
 * and toString gives the description.
 */
package com.zalrelix.common.dialog.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Shows folders and the files whose whole name matches a regular expression.
 */
public class RegularExpressionFileFilter implements FileFilter
{
	private final Pattern pattern;

	private final String description;

	public RegularExpressionFileFilter(String regularExpression, String description)
	{
		// A malformed expression throws PatternSyntaxException here, before any file is tested.
		this.pattern = Pattern.compile(regularExpression);
		this.description = description;
	}

	public boolean accept(File file)
	{
		return file.isDirectory() || pattern.matcher(file.getName()).matches();
	}

	public String toString()
	{
		return description;
	}
}
