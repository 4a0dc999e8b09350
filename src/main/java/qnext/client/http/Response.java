package qnext.client.http;

import com.zalrelix.utility.Toolbox;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import qnext.client.server.QNextServer;
import qnext.services.api.ResourceAPI;

/*****************************************************************************
 * This class encapsulates a server-side response to an HTTP resource request.
 *****************************************************************************/
public class Response
{
	/**
	 * Response header keys keep their exact case. Unlike Request, lookups here are case-sensitive,
	 * so "content-type" and CONTENT_TYPE are different keys.
	 */
	public static final String CONTENT_LENGTH  = "Content-Length";
	public static final String CONTENT_TYPE    = "Content-Type";
	public static final String LAST_MODIFIED   = "Last-Modified";
	public static final String CONNECTION      = "Connection";


	public static final String SERVER          = "Server";

	public static final String IF_MODIFIED_SINCE = "If-Modified-Since";
	public static final String PRAGMA            = "Pragma";
	public static final String NO_CACHE          = "no-cache";

	public static final String TEXT_HTML       = "text/html";
	public static final String KEEP_ALIVE      = "Keep-Alive";
	public static final String CLOSE           = "Close";

	public static final String CACHE_CONTROL   = "Cache-Control";
	public static final String SET_COOKIE      = "Set-Cookie";


	private static final String serverName           = "Qnext HTTP Application Link";
	/**
	 * Every status line sent from here says HTTP/1.1, whatever protocol version the client used.
	 */
	private static final String statusOk             = "HTTP/1.1 200 ";
	private static final String statusNotModified    = "HTTP/1.1 304 ";
	private static final String statusNotFound       = "HTTP/1.1 404 ";

	private static final String gmtZone              = "GMT";

	private StringBuffer body = null;
	private Hashtable headers = new Hashtable();
	private HTTPConnect connection  = null;
	/**
	 * This is only the initial capacity; the StringBuffer grows past it.
	 */
	private static final int bufferSize = 8192;

	private QNextServer serverConfig()
	{
		// Needs a non-null peer thread on the handler. Every debug check in this class goes
		// through here.
		return connection.connection.getPeerThread().getAppContext();
	}


	/*************************************************************************
	 * Create a new Response object and attach it to the specified HTTPConnect
	 * @param connection The HTTPConnect object for which a response can be
	 * read or queried.
	 *************************************************************************/
	public Response(HTTPConnect connection)
	{
		//allocate a sizeable buffer to contain response
		body = new StringBuffer(bufferSize);
        this.connection = connection;
	}


	/*************************************************************************
	 * clear all headers, cookies, and data already written or returned.
	 *************************************************************************/
	protected void reset()
	{
		// Removes every header, including those set by the caller. The next writeHeaders adds
		// Server and Connection again.
		headers.clear();

		//reallocate a sizeable buffer to contain response
		body = new StringBuffer(bufferSize);
	}


	/*************************************************************************
	 * method returns a response header defined by the provided 'key' value
	 * @param key The name of the response header to be returned (e.g. "Date")
	 * @return The header value, or null if the heaer is not present in the
	 * resposne.
	 *************************************************************************/
	public String getHeader(String key)
	{
		return (String)headers.get(key);
	}


	/*************************************************************************
	 * This method writes a Header into the HTTP Response. It must be called
	 * at least once as a asprt of this mechanism to write HTTP resposnes to
	 * the connected client.
	 * @param key The name of the response header to be added (e.g. "My-Header").
	 * @param value The value of the new header to be added (e.g. "42").
	 *************************************************************************/
	public void addHeader(String key, String value)
	{
		headers.put(key, value);
	}


	public void removeHeader (String key)
	{
		headers.remove (key);
	}


	/*************************************************************************
	 * Add the Server and Connection headers sent with every response.
	 *************************************************************************/
	private void addDefaultHeaders()
	{
		// Runs on every writeHeaders, overwriting any Server or Connection header the caller set.
		addHeader(SERVER, serverName);
		if (connection.connection.isKeepAlive ())
			addHeader(CONNECTION, KEEP_ALIVE);
		else
		{
			addHeader(CONNECTION, CLOSE);
		}
	}


	/*************************************************************************
	 * This helper method prints the HTTP headers that have been added thus
	 * far into the object through calls to addHeader().
	 * Everything is written out using connection.connection.sendString() using
	 * newLine=true. This sequence also ends the HTTP header with an additional
	 * blank line.
	 * @param statusLine The first line of the HTTP response
	 * (e.g. "HTTP/1.0 200 Ok")
	 *************************************************************************/
	private void writeHeaders (String statusLine)
	{
		// add information about this servlet host
		addDefaultHeaders ();

		connection.connection.sendString (statusLine, true);
		// Keys and values come from two separate enumerations. They pair up only because the table
		// is not changed between them. Headers go out in hash order, not in the order they were
		// added.
		Enumeration en = headers.keys ();
		Enumeration enVal =headers.elements ();
		String key = null;
		String value = null;

		while (en.hasMoreElements ())
		{
			key = (String) en.nextElement ();
			value = (String) enVal.nextElement ();
			connection.connection.sendString (key + ": " + value, true);
			if (serverConfig().isDebugToken ("http"))
				System.out.println ("<Writing HTTP Header> " + key + ": " + value);
		}

		// This blank line ends the header block; any body has to follow it.
		connection.connection.sendString("", true);
		if (serverConfig().isDebugToken ("http"))
			System.out.println ("<Writing HTTP Header> " + "");
	}


	/*************************************************************************
	 * Call commit to write the body content and header for the HTTP Response
	 * to the client.
	 * @param statusLine The first line of the HTTP response.
   * @param allowUTF indicates whether commit() may deliver UTF8 Encoding in
   * the HTTP response stream.
	 *************************************************************************/
   public void commit(String statusLine, boolean allowUTF)
   {
       String bodyStr = body.toString();
       int contentLength = (allowUTF)
          ? ((bodyStr.length () + 1) * 2)
          : (bodyStr.length () + 1);
       addHeader (CONTENT_LENGTH, contentLength + "");
       // Falls back to text/html only when the caller set no Content-Type.
       if (headers.get (CONTENT_TYPE) == null)
          addHeader (CONTENT_TYPE, TEXT_HTML);
       writeHeaders (statusLine);
       connection.connection.sendString (bodyStr, !allowUTF);
   }

   public void commit(boolean allowUTF)
   {
       commit (statusOk, allowUTF);
   }

   public void commit()
   {
       // Sends status 200 with UTF allowed.
       commit (statusOk, true);
   }


	/*************************************************************************
	 * This method appends the supplied 'line' of String text onto the end of the
	 * current body of the HTTP response available for transmission back to the
	 * remote client. A line-termination will be also appended.
	 * @param line The body content to be appended to the response back to the
	 * client.
	 *************************************************************************/
	public void outln(String line)
	{
		body.append(line+"\n");
	}


	/*************************************************************************
	 * This method appends the supplied 'text' onto the end of the current
	 * body of the HTTP response available for transmission back to the
	 * remote client.
	 * @param text The String text to be appended to the HTTP response.
	 *************************************************************************/
	public void out(String text)
	{
		body.append(text);
	}

	public void send(byte[] arr)
	{
		// Writes the bytes without adding or sending any headers.
		if (serverConfig().isDebugToken ("http"))
			System.out.println ("HTTP content: writing streaming data: " +
				arr.length + " bytes");
		connection.connection.sendBytes(arr);
	}

	/*************************************************************************
	 * This method enables an Extension or WebApp to deliver a binary file
	 * into the stream of an HTTP response back to the remote client. This
	 * can be useful for extensions to serve an image on their website, or
	 * respond to an XMLHttpRequest - or any other transaction format that
	 * can enjoy its own MIME-Type and resource family.
	 * @param arr The binary data array to be written out to the connection.
	 * @param mimeType The MIME Type for the data to be delivered such as
	 * 'image/jpeg', or null to leave the Content-Type header unchanged.
	 * @param lastModified The last-modified time of the data in millis, or a
	 * negative value when the resource has no last-modified date. When it
	 * matches the client's If-Modified-Since header, a 304 (not modified)
	 * response is sent instead of the data.
	 * @param allowCaching Whether a 304 (not modified) response may be sent.
	 * @return Returns true if a 304 (not modified) response was sent, or
	 * false if the data itself was written to the client.
	 *************************************************************************/
	public boolean send(byte[] arr, String mimeType, long lastModified,
		boolean allowCaching)
	{
		//set MIME type for this content
		if (mimeType != null)
		{
			// A null mimeType leaves any Content-Type already set unchanged.
			addHeader(CONTENT_TYPE, mimeType);
			if (serverConfig().isDebugToken ("http"))
				System.out.println ("Adding HTTP content header: " +
					CONTENT_TYPE + " = " + mimeType);
		}

		boolean cacheable = (allowCaching);

		//determine whether the current client can accept a cached response
		if (allowsCache() && modifiedSince(lastModified) && cacheable)
		{
			if (serverConfig().isDebugToken ("http"))
				System.out.println ("HTTP content: Responding with cached=true");
			//write the header back to the connection
			writeHeaders(statusNotModified);
			// With a 304 no body is written, but any Content-Type added above is still sent.
			return true;
		}

		//add the content length unless already set
		if (getHeader (CONTENT_LENGTH) == null)
		{
			addHeader(CONTENT_LENGTH, arr.length + "");
		}
		//add any last-modified date where provided
		if (lastModified>=0)
		{
			addHeader(LAST_MODIFIED, formatHttpDate(lastModified));
			if (serverConfig().isDebugToken ("http"))
				System.out.println ("Adding HTTP content header: " +
					LAST_MODIFIED + " = " + formatHttpDate(lastModified));
		}

		if (serverConfig().isDebugToken ("http"))
			System.out.println ("HTTP content: writing headers");

		writeHeaders(statusOk);

		if (serverConfig().isDebugToken ("http"))
			System.out.println ("HTTP content: writing data: " + arr.length +
				" bytes");
		connection.connection.sendBytes(arr);

		return false;
	}

	public boolean send(Class classLoader, String resource)
	{
		if (serverConfig().isDebugToken ("http"))
			System.out.println ("HTTP request to send: " + resource);

		// Leading slashes are stripped, so "//a/b.png" resolves as "a/b.png" under wwwroot.
		while (resource.startsWith ("/"))
			resource = resource.substring (1);

		// Any path containing "..", even a name like "a..b.png", is refused. Nothing at all is
		// written to the client, unlike the 404 branch.
		if (resource.indexOf ("..") >= 0)
		{
			if (serverConfig().isDebugToken ("http"))
				System.out.println ("HTTP resource uses illegal relative " +
					"path: " + resource);
			return false;
		}

		byte[] arr = null;

		//strip the service's own wwwroot prefix from class resource paths
		String wcn = classLoader.getName ().replace ('.', '/');
		// Worked example: class com.x.svc.Main gives "com/x/svc/wwwroot/", so
		// "com/x/svc/wwwroot/Foo.class" becomes "Foo.class". A class with no package has no '/',
		// and substring then throws StringIndexOutOfBoundsException.
		wcn = wcn.substring(0,wcn.lastIndexOf("/")) + "/wwwroot/";
		if(resource.toLowerCase().endsWith(".class") &&
				resource.toLowerCase().startsWith(wcn))
		{
			resource = resource.substring (wcn.length ());
		}

		arr = ResourceAPI.getServiceResource(classLoader,resource, "/wwwroot");
		long timestamp = ResourceAPI.getServiceResourceTime(classLoader,
			resource, "/wwwroot");

		if (serverConfig().isDebugToken ("http") && arr!=null)
			System.out.println ("HTTP resource found: " + arr.length + " bytes");
		if (arr != null)
			send(arr, MimeType.getMimeType (resource), timestamp, true);
		else
		{
			if (serverConfig().isDebugToken ("http"))
				System.out.println("HTTP resource not found: Responding " +
					"with file not found (404)");
			// The 404 carries headers only, with no body.
			addHeader(CONTENT_LENGTH, "0");
			writeHeaders(statusNotFound);
		}
		return true;
	}


	/*************************************************************************
	 * This method returns a value of true when the provided MIME Type string
	 * is null or not text/html. A value of false implies that the provided
	 * MIME type is text/html (compared ignoring case).
	 * @param mimeType The MIME Type string for a body of HTTP content that the
	 * User would like to have interrogated.
	 *************************************************************************/
	private boolean isNonHtmlType(String mimeType)
	{
		if (mimeType==null) return true;
		return !mimeType.equalsIgnoreCase(TEXT_HTML);
	}


	/*************************************************************************
	 * Method returns a date String representing the time passed 'lastModified'
	 *   formatted for an HTTP transport mechanism.
	 * @param lastModified The long time as un-formatted Java time in millis for
	 *   a content object exist upon the server.
	 * @return The requested long time formatted for an HTTP Last-Modified header
	 *   construction.
	 *************************************************************************/
	private String formatHttpDate (long lastModified)
	{
		//give each formatter the GMT time-zone to force date formatting
		// to happen in UTC and no other time zone.
		TimeZone gmt = TimeZone.getTimeZone(gmtZone);
		DateFormat dayFormat = DateFormat.getDateInstance (
			DateFormat.FULL, Locale.US);
		dayFormat.setTimeZone(gmt);

		String HTTP_DAY_OF_WEEK = dayFormat.format (new Date(lastModified));
		//strip off the comma and anything after it - leaving ONLY the
		//day-of-week name (e.g. Sunday)
		try
		{
			// If the full date has no comma, indexOf returns -1, substring throws, and the
			// day-of-week prefix is left empty.
			HTTP_DAY_OF_WEEK = HTTP_DAY_OF_WEEK.substring(0,
				HTTP_DAY_OF_WEEK.indexOf(","));
			//insert a trailing space to comply with form
			HTTP_DAY_OF_WEEK = HTTP_DAY_OF_WEEK + ", ";
		}
		catch (Exception e)
		{
			HTTP_DAY_OF_WEEK = "";
		}

		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM,
			Locale.UK);
		dateFormat.setTimeZone(gmt);
		DateFormat timeFormat = DateFormat.getTimeInstance(
			DateFormat.LONG,Locale.UK);
		timeFormat.setTimeZone(gmt);
		String HTTP_DATE_FORMAT = dateFormat.format(new Date(lastModified));
		String HTTP_TIME_FOR_LAST_MODIFIED = timeFormat.format(new Date(lastModified));

		// The exact text depends on the JDK's US and UK locale data. It is only compared with
		// client dates through parseDate, never parsed back.
		return Toolbox.replaceAll (HTTP_DAY_OF_WEEK + HTTP_DATE_FORMAT + " " +
			HTTP_TIME_FOR_LAST_MODIFIED, "-", " ");
	}


	/*************************************************************************
	 * Method parses the supplied HTTP Date and returns only the date value
	 *   section without any of the subfields such as "expires=xxxx".
	 * @param httpDate The HTTP formatted date value to be parsed.
	 * @return The date component of the supplied date value.
	 *************************************************************************/

	private String parseDate (String httpDate)
	{
		int offset = 0;
		String value = null;
		try
		{
			// Keeps the text before the first ';' and drops everything up to and including the
			// first comma. For example, "Sunday, 06 Nov 1994 08:49:37 GMT; length=12" gives "06
			// Nov 1994 08:49:37 GMT". With no comma, indexOf returns -1 and the whole first token
			// is kept.
			value = new StringTokenizer(httpDate, ";").nextToken();
			//find the comma to peel off the date section
			offset = value.indexOf(",");
			value = value.substring(offset+1).trim();
		}
		catch (Exception e)
		{
			// An empty httpDate makes nextToken throw, so the empty string comes back unchanged.
			value = httpDate;
		}
		return value;
	}


	/*************************************************************************
	 * This method compares the requested resource's last-modified date against
	 * the If-Modified-Since date reported by the HTTP client. If the dates do
	 * not match, or the client sent no If-Modified-Since header, then a value
	 * of false is returned to indicate that the resource must be transmitted
	 * to the HTTP client. If a value of true is returned then the client
	 * already holds the cached data and will be able to retrieve the
	 * requested resource locally.
	 * @param lastMod The actual last-modified date for a resource stored
	 * on the local server.
	 * @return A value of true when the client's If-Modified-Since date matches
	 * the resource's last-modified date.
	 *************************************************************************/
	public boolean modifiedSince (long lastMod)
	{
		boolean response = false;
		String ifModSince = connection.request.getHeader(IF_MODIFIED_SINCE);
		if (ifModSince != null)
		{
			//parse out just the date section of the If-Modified-Since string
			ifModSince = parseDate(ifModSince);
			String test = parseDate (formatHttpDate (lastMod))   ;
			// This is a case-insensitive string match, not a date comparison. A client date in any
			// other layout never matches, so the full resource is sent.
			response = test.equalsIgnoreCase (ifModSince);
		}
		return response;
	}

	/*************************************************************************
	 * Returns false when the client sent a "Pragma: no-cache" header.
	 *************************************************************************/
	private boolean allowsCache()
	{
		boolean allow = true;
		//determine wheter client wants to mandate a hard "no-cache" stance
		String cache = connection.request.getHeader(PRAGMA);
		if (cache != null && cache.equalsIgnoreCase(NO_CACHE))
			allow = false;
		return allow;
	}
}
