package qnext.client.http;

import java.net.URLConnection;

/**
 * The content types of the files that web applications serve.
 */
public class MimeType
{
	private MimeType()
	{
	}

	/** The content type for a file name, by its extension; unknown ones are binary data. */
	public static String getMimeType(String name)
	{
		String type = URLConnection.guessContentTypeFromName(name);
		if (type == null && name.toLowerCase().endsWith(".css"))
			type = "text/css";
		if (type == null && name.toLowerCase().endsWith(".js"))
			type = "application/javascript";
		return type != null ? type : "application/octet-stream";
	}
}
