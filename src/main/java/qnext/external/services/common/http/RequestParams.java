package qnext.external.services.common.http;

import qnext.client.http.HTTPConnect;

/**
 * Description of the class <b>RequestParams</b><br/>
 *
 * Predefined set of possible params that can be retrieved
 * from request and utility methods for retrieving this params.
 */
public class RequestParams {
	
	// Default parameter codes
	private static final String PARAM_HTML 		= "html";
	/**
	 * PARAM_XML_TYPE and PARAM_XML share the value "xml": getXml() reads the parameter named
	 * "xml", while isXmlOutput() compares the value of "output" with "xml".
	 */
	private static final String PARAM_SCRIPT 	= "script";
	private static final String PARAM_XML_TYPE 	= "xml";
	private static final String PARAM_STYLE 	= "style";
	private static final String PARAM_SWF 		= "swf";
	private static final String PARAM_GIF 		= "gif";
	private static final String PARAM_PNG 		= "png";
	private static final String PARAM_OUTPUT 	= "output";
	private static final String PARAM_XML 		= "xml";
	
	// Internal connection
	protected HTTPConnect connection;

    /**
     * Constructor convenience method
     * @param connection Http connection to be eveluates
     */
	public RequestParams(HTTPConnect connection){
		// Not checked for null; every getter dereferences it.
		this.connection = connection;
	}
	
	/**
	 * Returns a plain http connection for this requests. May be used
	 * to obtain or modify request's headers. Beware if you wanna modify
	 * request's content (this may be not desirable, because of the receiver
	 * should know about origin of the incoming data in case of all data is
	 * modified by the receiver and some modification on the way between
	 * transmitter and receiver).
	 * @return Http connection used by the requests. Handle with caution.
	 */
	public HTTPConnect getConnection(){
		return this.connection;
	}
	
	/**
	 * Returns string-value of the param from this request
	 * @param param Param to be retrieved
	 * @return String value of the param
	 */
	public String getParam(String param){
		// Returns what the underlying request yields; the getters below pass it on unchanged, so
		// an absent parameter reaches the caller as whatever getParam() gives.
		return this.connection.request.getParam(param);
	}
    
    /**
     * Return HTML param value from this request if present
     * @return HTML param value
     */
	public String getHtml(){
		return this.getParam(PARAM_HTML);
	}
	
    /**
     * Return XML param value from this request if present
     * @return XML param value
     */
	public String getXml(){
		return this.getParam(PARAM_XML);
	}
    
    /**
     * Return GIF param value from this request if present
     * @return GIF param value
     */
	public String getGif(){
		return this.getParam(PARAM_GIF);
	}
    
    /**
     * Return PNG param value from this request if present
     * @return PNG param value
     */
	public String getPng(){
		return this.getParam(PARAM_PNG);
	}

    /**
     * Return Javascript param value from this request if present
     * @return Javascript param value
     */
	public String getScript(){
		return this.getParam(PARAM_SCRIPT);
	}
    
    /**
     * Return CSS param value from this request if present
     * @return CSS param value
     */
	public String getStyle(){
		return this.getParam(PARAM_STYLE);
	}
    
    /**
     * Return SWF param value from this request if present
     * @return SWF param value
     */
	public String getSwf(){
		return this.getParam(PARAM_SWF);
	}

	/**
	 * Return int value of the session id associated with
	 * this request.
	 * @return int session id
	 */
	public int getSessionId(){
		// Session, source and destination ids are the parts ConnectionKeyBuilder joins into a key.
		return this.connection.getSessionID();
	}
	
	/**
	 * Return an int value of the source uid associated with
	 * this request.
	 * @return int source uid
	 */
	public int getSourceUid(){
		return this.connection.getSourceUID();
	}
	
	/**
	 * Return an int value of the destination uid associated with
	 * this request.
	 * @return int destination uid
	 */
	public int getDestinationUid(){
		return this.connection.getDestinationUID();
	}
	
    /**
     * Return Output param from this request if present
     * @return Output param value
     */
	public String getOutput(){
		return this.getParam(PARAM_OUTPUT);
	}
	
	/**
	 * Indicates if this request requires an xml data as output format
	 * @return <code>true</code> if xml data is requested, <code>false</code> otherwise
	 */
	public boolean isXmlOutput(){
		// True only when "output" equals "xml" exactly, case included; a missing parameter gives
		// false.
		String param = getParam(PARAM_OUTPUT);
		if ( null != param && param.equals(PARAM_XML_TYPE)){
			return true;
		}
		else{
			return false;
		}
	}
	
}
