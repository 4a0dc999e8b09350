package com.zalrelix.common.dialog.find;

/**
 * What the find dialog was closed with: the result (0 find next, 1 cancel) and the text to find.
 */
public class FindDlgAnswer
{
	private final int result;

	private final String text;

	public FindDlgAnswer(int result, String text)
	{
		this.result = result;
		this.text = text;
	}

	public int getResult()
	{
		return result;
	}

	public String getText()
	{
		return text;
	}
}
