package com.zalrelix.sax;

import java.awt.Color;

import org.xml.sax.SAXException;

/**
 * Receives the events of a Parser by element index: the position of the element's name in the
 * parser's tag names. Subclasses override the events they need; tokenPath tells where in the
 * document an event happens.
 */
public class SAXHandler
{
	/** The indices of the open elements, outermost first; -1 for names not in the list. */
	int[] openTags = new int[16];
	int depth = 0;

	/** Called when an element opens; it is already on the open-element path. */
	public void startElement(int index) throws SAXException
	{
	}

	/** Called when an element closes; it is still on the open-element path. */
	public void endElement(int index) throws SAXException
	{
	}

	/** The text of the innermost open element (the text before each child, and after the last). */
	public void characters(String text) throws SAXException
	{
	}

	/**
	 * True when the open elements end with the given indices, innermost last: {A, B} matches
	 * inside ...&lt;A&gt;&lt;B&gt;, however deep A lies.
	 */
	public boolean tokenPath(int[] path)
	{
		if (path.length > depth)
			return false;
		for (int i = 0, offset = depth - path.length; i < path.length; i++)
		{
			if (openTags[offset + i] != path[i])
				return false;
		}
		return true;
	}

	/** "true", "yes", "on" or "1" (any case, spaces ignored) give true; anything else false. */
	public boolean parseBoolean(String text)
	{
		String value = text.trim();
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")
			|| value.equalsIgnoreCase("on") || value.equals("1");
	}

	/**
	 * A colour written as "#RRGGBB", "#AARRGGBB" (also without "#", or with "0x") or as decimal
	 * "r,g,b" or "r,g,b,a".
	 */
	public Color parseEncodedColor(String text)
	{
		String value = text.trim();
		if (value.indexOf(',') >= 0)
		{
			String[] parts = value.split(",");
			int alpha = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 255;
			return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
				Integer.parseInt(parts[2].trim()), alpha);
		}
		if (value.startsWith("#"))
			value = value.substring(1);
		else if (value.startsWith("0x") || value.startsWith("0X"))
			value = value.substring(2);
		long rgb = Long.parseLong(value, 16);
		return new Color((int) rgb, value.length() > 6);
	}

	void push(int index)
	{
		if (depth == openTags.length)
		{
			int[] grown = new int[depth * 2];
			System.arraycopy(openTags, 0, grown, 0, depth);
			openTags = grown;
		}
		openTags[depth++] = index;
	}

	void pop()
	{
		depth--;
	}

	int current()
	{
		return depth == 0 ? -1 : openTags[depth - 1];
	}
}
