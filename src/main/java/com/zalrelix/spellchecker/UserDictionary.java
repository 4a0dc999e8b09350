package com.zalrelix.spellchecker;

import com.zalrelix.utility.FileTools;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The words the user added to spell checking, kept one a line in a UTF-8 file. Words match in
 * any case.
 */
public class UserDictionary
{
	private final String fileName;
	private final Set words = new HashSet();

	/** Reads the words of fileName, if it exists; added words are saved there. */
	public UserDictionary(String fileName)
	{
		this.fileName = fileName;
		byte[] data = FileTools.readFile(fileName);
		if (data == null)
			return;
		try
		{
			StringTokenizer lines = new StringTokenizer(new String(data, "UTF-8"), "\r\n");
			while (lines.hasMoreTokens())
				words.add(lines.nextToken().trim().toLowerCase());
		}
		catch (UnsupportedEncodingException e)
		{
		}
	}

	public synchronized boolean contains(String word)
	{
		return words.contains(word.trim().toLowerCase());
	}

	/** Adds the word and saves the dictionary. */
	public synchronized void add(String word)
	{
		if (!words.add(word.trim().toLowerCase()))
			return;
		StringBuffer text = new StringBuffer();
		for (Iterator i = words.iterator(); i.hasNext();)
			text.append(i.next()).append('\n');
		try
		{
			FileTools.createFile(fileName, text.toString().getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
		}
	}
}
