package com.zalrelix.common.dialog.util;

/**
 * Reads the file names typed into a file chooser: names in double quotes separated by spaces, or
 * one name without quotes.
 */
public class FileNameListParser
{
	private final String text;

	private int position = 0;

	public FileNameListParser(String text)
	{
		this.text = (text == null) ? "" : text;
	}

	/**
	 * The next name, or null when none is left.
	 */
	public String getNextFileName()
	{
		while (position < text.length() && Character.isWhitespace(text.charAt(position)))
			position++;
		if (position >= text.length())
			return null;
		int end;
		String name;
		if (text.charAt(position) == '"')
		{
			end = text.indexOf('"', position + 1);
			if (end < 0)
				end = text.length();
			name = text.substring(position + 1, end);
			position = end + 1;
		}
		else
		{
			end = text.indexOf('"', position);
			if (end < 0)
				end = text.length();
			name = text.substring(position, end).trim();
			position = end;
		}
		return (name.length() > 0) ? name : getNextFileName();
	}
}
