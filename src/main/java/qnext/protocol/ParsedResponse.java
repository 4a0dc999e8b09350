package qnext.protocol;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a text reply of the central server, "P1=8&P2=1&P3=name": pairs joined by '&',
 * key and value URL-encoded each. parse replaces the fields of the previous reply.
 */
public class ParsedResponse
{
	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	public void parse(String text) throws UnsupportedEncodingException
	{
		fields.clear();
		for (String pair : text.split("&"))
		{
			if (pair.length() == 0)
				continue;
			int equals = pair.indexOf('=');
			String key = (equals < 0) ? pair : pair.substring(0, equals);
			String value = (equals < 0) ? "" : pair.substring(equals + 1);
			fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	public String get(String key)
	{
		return fields.get(key);
	}

	public int size()
	{
		return fields.size();
	}
}
