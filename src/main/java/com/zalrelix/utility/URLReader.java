package com.zalrelix.utility;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Resolution of links found in a document.
 */
public final class URLReader
{
	private URLReader()
	{
	}

	/**
	 * The absolute form of path: resolved against base when given, else against the location of
	 * the document that holds it. A path that can't be resolved comes back as it is.
	 */
	public static String getAbsoluteURL(String location, String base, String path)
	{
		try
		{
			return new URL(new URL(base != null ? base : location), path.trim()).toString();
		}
		catch (MalformedURLException e)
		{
			return path;
		}
	}
}
