package qnext.client.request;

import com.zalrelix.utility.Toolbox;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The sections of a query between a web page and a web application of this client: each section
 * (a question) holds keys and values. On the wire the buffer is text, one line per section
 * ("[section]") and per value ("key=value", URL-encoded), encrypted with Triple DES under a key
 * that both sides derive from the key type.
 */
public class MessageBuffer
{
	private ArrayList sections = new ArrayList();
	private Hashtable values = new Hashtable();

	/** The names of the sections, in the order they came. */
	public ArrayList getSections()
	{
		return sections;
	}

	/** A value of a section, or null. */
	public String getValue(String section, String key)
	{
		Hashtable table = (Hashtable)values.get(section);
		return table != null ? (String)table.get(key) : null;
	}

	/** Sets a value of a section; the section is added if it is new. A null value is "". */
	public void put(String section, String key, String value)
	{
		Hashtable table = (Hashtable)values.get(section);
		if (table == null)
		{
			table = new Hashtable();
			values.put(section, table);
			sections.add(section);
		}
		table.put(key != null ? key : "", value != null ? value : "");
	}

	/**
	 * The key of a key type: the first size bits of the SHA-256 digest of its number (size is at
	 * most 256).
	 */
	public byte[] createKey(int keyType, int size)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(("MessageBuffer " + keyType).getBytes("UTF-8"));
			byte[] key = new byte[size / 8];
			System.arraycopy(digest, 0, key, 0, key.length);
			return key;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e.toString());
		}
	}

	public byte[] encode(byte[] key) throws GeneralSecurityException
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < sections.size(); i++)
		{
			String section = (String)sections.get(i);
			text.append('[').append(escape(section)).append("]\n");
			Hashtable table = (Hashtable)values.get(section);
			for (Enumeration e = table.keys(); e.hasMoreElements();)
			{
				String name = (String)e.nextElement();
				text.append(escape(name)).append('=').append(escape((String)table.get(name))).append('\n');
			}
		}
		try
		{
			return Toolbox.encryptData(text.toString().getBytes("UTF-8"), key);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}

	/** Reads the sections of encoded data into this buffer. */
	public void decode(byte[] data, byte[] key) throws GeneralSecurityException
	{
		String text;
		try
		{
			text = new String(Toolbox.decryptData(data, key), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.toString());
		}
		String section = null;
		for (StringTokenizer lines = new StringTokenizer(text, "\n"); lines.hasMoreTokens();)
		{
			String line = lines.nextToken();
			if (line.startsWith("[") && line.endsWith("]"))
			{
				section = unescape(line.substring(1, line.length() - 1));
				if (!values.containsKey(section))
				{
					values.put(section, new Hashtable());
					sections.add(section);
				}
			}
			else if (section != null && line.indexOf('=') >= 0)
			{
				int split = line.indexOf('=');
				put(section, unescape(line.substring(0, split)), unescape(line.substring(split + 1)));
			}
		}
	}

	private static String escape(String text)
	{
		try
		{
			return URLEncoder.encode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}

	private static String unescape(String text)
	{
		try
		{
			return URLDecoder.decode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}
}
