package com.zalrelix.skin;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

/**
 * Reads a language string table from the class path: SkinConstants.LANGUAGE_PATH + name +
 * ".properties", then the entries of name_language.properties and name_language_COUNTRY.properties
 * of the default locale over it.
 */
public class SkinLanguage
{
	/**
	 * Return the string table of the given name; empty if none is found
	 */
	public Hashtable loadLanguage(String name)
	{
		Properties table = new Properties();
		Locale locale = Locale.getDefault();
		String[] suffixes = {"", "_" + locale.getLanguage(), "_" + locale.getLanguage() + "_" + locale.getCountry()};
		for (int i = 0; i < suffixes.length; i++)
		{
			if (i > 0 && suffixes[i].endsWith("_"))
				continue;
			InputStream in = SkinLanguage.class.getClassLoader().getResourceAsStream(SkinConstants.LANGUAGE_PATH + name + suffixes[i] + ".properties");
			if (in == null)
				continue;
			try
			{
				table.load(in);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		if (table.isEmpty())
			System.err.println("Language table not found: " + name);
		return table;
	}
}
