package com.zalrelix.common.dialog.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Keeps a text field's content a number from 0 to 255 (or empty while it is typed); edits that
 * would leave anything else are refused with a beep.
 */
public class ByteDocumentFilter extends DocumentFilter
{
	private boolean replacing = false;

	/**
	 * True while a replace runs: its removal is then only the first half of the edit.
	 */
	public boolean isReplacing()
	{
		return replacing;
	}

	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException
	{
		replace(fb, offset, 0, text, attr);
	}

	public void remove(FilterBypass fb, int offset, int length) throws BadLocationException
	{
		if (isByte(edited(fb, offset, length, "")))
			super.remove(fb, offset, length);
		else
			Toolkit.getDefaultToolkit().beep();
	}

	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
	{
		if (!isByte(edited(fb, offset, length, text)))
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		replacing = true;
		try
		{
			super.replace(fb, offset, length, text, attrs);
		}
		finally
		{
			replacing = false;
		}
	}

	private static String edited(FilterBypass fb, int offset, int length, String text) throws BadLocationException
	{
		String content = fb.getDocument().getText(0, fb.getDocument().getLength());
		return content.substring(0, offset) + (text == null ? "" : text) + content.substring(offset + length);
	}

	private static boolean isByte(String text)
	{
		if (text.length() == 0)
			return true;
		if (text.length() > 3)
			return false;
		for (int i = 0; i < text.length(); i++)
		{
			if (!Character.isDigit(text.charAt(i)))
				return false;
		}
		return Integer.parseInt(text) <= 255;
	}
}
