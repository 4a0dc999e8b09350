package qnext.external.services.common.http;

import qnext.external.services.common.NodeServiceBase;

/**
 * Description of the class <b>ConnectionKeyBuilder</b><br/>
 *
 * Builds a key from the service id and the session, destination
 * and source ids of a request.
 */
public class ConnectionKeyBuilder {
	
	protected NodeServiceBase context;
	
	public ConnectionKeyBuilder(NodeServiceBase context){
		this.context=context;
	}

    /**
     * Parts are joined in the order service id, session, destination, source, separated by dots;
     * e.g. service S, session 3, destination 12, source 5 gives "S.3.12.5".
     */
    public String buildKey(RequestParams request){
		
		int fromUid 	= request.getSourceUid();
		int sessionID 	= request.getSessionId();
		int toUid 		= request.getDestinationUid();
		
		StringBuffer buffer = new StringBuffer();
    	buffer.append(context.getServiceId());
    	buffer.append(".");
    	buffer.append(sessionID);
    	buffer.append(".");
    	buffer.append(toUid);
    	buffer.append(".");
    	buffer.append(fromUid);
    	
    	return( buffer.toString() );
    	
	}
	

	
}
