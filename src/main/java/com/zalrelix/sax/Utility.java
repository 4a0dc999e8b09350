/*
 * Escapes text for XML and back: xmlEncode swaps the five special characters for named entities,
 * and xmlDecode turns each '&name;' or numeric reference it knows into its character, copying
 * everything else literally.
 */
package com.zalrelix.sax;

/**
 * Escaping of text written inside XML elements.
 */
public final class Utility
{
	private Utility()
	{
	}

	/** Escapes &amp;, &lt;, &gt;, quotes and apostrophes; null gives "". */
	public static String xmlEncode(String text)
	{
		if (text == null)
			return "";
		StringBuffer out = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/** Reverses xmlEncode, decimal and hex character references included; null gives "". */
	public static String xmlDecode(String text)
	{
		if (text == null)
			return "";
		StringBuffer out = new StringBuffer(text.length());
		int i = 0;
		while (i < text.length())
		{
			char c = text.charAt(i);
			// With no ';' after the '&', end is -1, so the '&' is copied as it is.
			int end = c == '&' ? text.indexOf(';', i) : -1;
			String entity = end > i ? text.substring(i + 1, end) : null;
			String value = entity == null ? null : decodeEntity(entity);
			if (value == null)
			{
				out.append(c);
				i++;
			}
			else
			{
				out.append(value);
				// Resumes after the ';', so decoded output is never scanned again: "&amp;lt;"
				// yields "&lt;", and "&lt;b" yields "<b".
				i = end + 1;
			}
		}
		return out.toString();
	}

	private static String decodeEntity(String entity)
	{
		if (entity.equals("amp")) return "&";
		if (entity.equals("lt")) return "<";
		if (entity.equals("gt")) return ">";
		if (entity.equals("quot")) return "\"";
		if (entity.equals("apos")) return "'";
		try
		{
			// Bad numbers, negatives and code points above 0x10FFFF throw
			// IllegalArgumentException, which is caught below so the reference stays literal;
			// "#65" gives "A".
			if (entity.startsWith("#x") || entity.startsWith("#X"))
				return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
			if (entity.startsWith("#"))
				return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
		}
		catch (IllegalArgumentException e)
		{
		}
		return null;
	}
}
