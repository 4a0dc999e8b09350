package com.zalrelix.common.dialog.util;

import java.awt.FontMetrics;

/**
 * String helpers of the common dialogs: button mnemonics, text cut to a width, literal
 * replacement.
 */
public class StringUtils
{
	private static final String ELLIPSIS = "...";

	/**
	 * Picks one mnemonic per text, each different from the ones picked before it: the first
	 * letter or digit of the text that is still free. A null text, or one with no free character,
	 * gets '\0'.
	 */
	public static char[] getMnemonics(String[] texts)
	{
		char[] mnemonics = new char[texts.length];
		StringBuffer used = new StringBuffer();
		for (int i = 0; i < texts.length; i++)
		{
			if (texts[i] == null)
				continue;
			for (int j = 0; j < texts[i].length(); j++)
			{
				char c = Character.toUpperCase(texts[i].charAt(j));
				if (Character.isLetterOrDigit(c) && used.indexOf(String.valueOf(c)) < 0)
				{
					mnemonics[i] = c;
					used.append(c);
					break;
				}
			}
		}
		return mnemonics;
	}

	/**
	 * Returns the text unchanged when it fits the width, else its longest start that fits with
	 * "..." appended.
	 */
	public static String ensureLimitedWidth(String text, FontMetrics metrics, int width)
	{
		if (text == null || metrics.stringWidth(text) <= width)
			return text;
		int length = text.length();
		while (length > 0 && metrics.stringWidth(text.substring(0, length) + ELLIPSIS) > width)
			length--;
		return text.substring(0, length) + ELLIPSIS;
	}

	/**
	 * Replaces the first occurrence of the literal text find; the text is returned unchanged when
	 * it holds none.
	 */
	public static String replaceFirst(String text, String find, String replace)
	{
		int index = text.indexOf(find);
		if (index < 0)
			return text;
		return text.substring(0, index) + replace + text.substring(index + find.length());
	}
}
