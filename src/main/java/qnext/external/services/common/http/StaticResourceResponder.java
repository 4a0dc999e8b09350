package qnext.external.services.common.http;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Response;
import qnext.external.services.develop.log.DevLog;

/**
 * Description of the class <b>StaticResourceResponder</b><br/>
 *
 * Produces a web response. The type of the response defines
 * the method of the implementation.
 */
public class StaticResourceResponder {

	// Http commands
	private static final String STATUS_OK 				= "HTTP/1.1 200 OK";
	/**
	 * Used only by the TYPE_XML branch, when isNotModified() holds; that reply carries no body.
	 */
	private static final String STATUS_NOT_MODIFIED 	= "HTTP/1.1 304 Not Modified";

	// Http content types
    private static final String MIME_HTML 				= "text/html";
    private static final String MIME_CSS 				= "text/css";
    private static final String MIME_XML 				= "application/xml";
    private static final String MIME_JSON 				= "text/json";
    private static final String MIME_JAVASCRIPT			= "application/x-javascript";
    private static final String MIME_JPEG 				= "image/jpeg";
    private static final String MIME_GIF 				= "image/gif";
    private static final String MIME_PNG 				= "image/x-png";
    private static final String MIME_FLASH 				= "application/x-shockwave-flash";

    // Default content
	protected int type;
	/**
	 * respond() casts this per branch: a String for TYPE_NONE, TYPE_SCRIPT and TYPE_STREAM, a
	 * byte[] for the others; any other type fails with ClassCastException.
	 */
	protected Object content;
	/**
	 * Milliseconds since the epoch, passed to response.send() by the byte[] branches.
	 */
	protected long lastModified;
	
	/**
	 * Default constructor
	 * @param type Type of the content
	 * @param content Content object
	 * @param lastModified Last modification time
	 */
	public StaticResourceResponder(int type, Object content, long lastModified) {
		this.type			= type;
		this.content		= content;
		this.lastModified 	= lastModified;
	}
	
	/**
	 * Constructor convenience method
	 * @param type Type of the content
	 * @param content Content object
	 */
	public StaticResourceResponder(int type, Object content) {
		// Without an explicit time the content counts as modified at construction.
		this( type, content, System.currentTimeMillis() );
	}

	/**
	 * Indicates if the request carries a valid If-Modified-Since date not older than lastModified.
	 * @param connection Connection object
	 * @return <code>true</code> if a positive If-Modified-Since date not older than lastModified was sent, <code>false</code> otherwise
	 */
	protected boolean isNotModified(HTTPConnect connection){
		
		// Find a request value
		String modifiedSince = connection.request.getHeader("If-Modified-Since");
		if ( null == modifiedSince ){
			return false;
		}
		
		// Debug
		DevLog.log("modifiedSince: "+modifiedSince);
		
		// Parse the request string
		Date modifiedSinceDate 	= null;
		// Day and month names are parsed in the default locale; a header that does not parse in it
		// yields false, so the full body is sent.
		DateFormat formatter 	= new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
		
		try {
			modifiedSinceDate = formatter.parse(modifiedSince);
		}
		catch (ParseException e) {
			DevLog.log(e);
			// An unparsable header falls back to a full response, never to 304.
			return false;
		}
		
		// Debug
		DevLog.log("modifiedSinceDate: "+modifiedSinceDate);
		
		// A valid date not older than lastModified counts as not modified
		if ( null != modifiedSinceDate && 0 < modifiedSinceDate.getTime()
				&& modifiedSinceDate.getTime() / 1000L >= lastModified / 1000L ){
			// Compared in whole seconds, the precision of the header date.
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Default method to respond to requests
	 * @param connection Http request object 
	 */
	public void handle(HTTPConnect connection){
		this.respond(connection, this.type);
	}
	
	/**
	 * Method for specifying different responses for different data types.
	 * @param connection Connect to the service
	 * @param type Type to be respond
	 */
    public void respond(HTTPConnect connection, int type) {
    	
    	Response response = connection.response;
    	
    	// Prevent from shutdown
		connection.request.putHeader("Connection", "Keep-Alive");
		
		// A code with no case here, such as TYPE_CACHED, writes nothing and commits nothing.
		switch (type) {
			case MessageType.TYPE_NONE 	:
				response.out((String)content);
				response.addHeader( "Content-Type", MIME_HTML );
				response.commit( STATUS_OK, false );
				break;
			case MessageType.TYPE_HTML 	:
				response.out(new String((byte[])content));
				response.addHeader( "Content-Type", MIME_CSS );
				response.commit( STATUS_OK, false );
				break;
			case MessageType.TYPE_CSS 	:
				response.out(new String((byte[])content));
				response.addHeader( "Content-Type", MIME_JAVASCRIPT );
				response.commit( STATUS_OK, false );
				break;
			case MessageType.TYPE_SCRIPT 	:
				response.out((String)content);
				response.addHeader( "Content-Type", MIME_XML );
				response.commit( STATUS_OK, false );
				break;
			case MessageType.TYPE_STREAM :
				response.out((String)content);
				response.addHeader( "Content-Type", MIME_JSON );
				response.commit( STATUS_OK, false );
				break;
            case MessageType.TYPE_IMAGE :
                response.send( (byte[])content, MIME_FLASH, lastModified, false );
                break;
			case MessageType.TYPE_ID :
				addDateHeader(response);
				addExpiresHeader(response);
				response.send( (byte[])content, MIME_JPEG, lastModified, false );
				break;
			case MessageType.TYPE_FILE :
				response.addHeader( "Cache-Control", "public" );
				response.send( (byte[])content, MIME_GIF, lastModified, false );
				break;
			
			case MessageType.TYPE_XML:
				addDateHeader(response);
				// Only a request without a usable If-Modified-Since date, or with one older than
				// lastModified, gets the body, Cache-Control and Expires.
				if ( ! this.isNotModified(connection) ){
					response.addHeader( "Cache-Control", "public" );
					addExpiresHeader(response);
					response.send( (byte[])content, MIME_PNG, lastModified, false );
				}
				else{
					response.addHeader( "Content-Type", MIME_PNG );
					response.commit( STATUS_NOT_MODIFIED, false );
				}
				break;
		}
		
	}
    
    /**
     * Set dynamic content length
     * @param connection Connection to be set
     * @param length Content length
     */
    protected void setContentLength(HTTPConnect connection, int length){
    	connection.response.addHeader( "Content-Length", String.valueOf(length) );
    }
    
    /**
     * Add header with current time
     * @param response Respond to be added to
     */
    private void addDateHeader(Response response){
    	
    	Date date = new Date();
		
		// Same pattern as the parser in isNotModified(), written in the default time zone with a
		// numeric offset.
		SimpleDateFormat formatter 	= new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
		String pattern				= formatter.format(date);
		
		// Debug
		DevLog.log("Date   ->   "+pattern);
		
		response.addHeader( "Date", pattern );
    	
    }
    
    /**
     * Add header with expire time in the future
     * @param response Respond to be added to
     */
    private void addExpiresHeader(Response response){
    	Date date = new Date();
    	// 1000000 ms is 1000 seconds, so Expires lies about 16.7 minutes after now.
    	Date dateExp = new Date( date.getTime() + 1000000L );
		
		SimpleDateFormat formatter 	= new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
		String pattern				= formatter.format(dateExp);
		
		// Debug
		DevLog.log("Expires ->   "+pattern);
		
		response.addHeader( "Expires", pattern );
    }
	
}
