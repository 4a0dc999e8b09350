package qnext.client.server.parser;

import java.net.Socket;
import java.util.StringTokenizer;

import qnext.client.http.HttpRequestHandler;
import qnext.client.server.DefaultPeerParser;

public class HTTPData extends DefaultPeerParser {
	private static final String PROTOCOL_ID = "QNHTTPAPPL";
	
	private HttpRequestHandler httpConnection = null;
	
	public String getName() {
		return "PeerLink HTTP Parser";
	}
	
	public void sendPing() {
		parent.setAwaitingPong(false);
	}
	
	public void close() {
		if (httpConnection != null) {
			httpConnection.close();
		}
	}
	
	public boolean isParseable(Object obj) {
		if (super.isParseable(obj)) {
			return true;
		}
		
		if (obj instanceof String) {
			String data = (String)obj;
			if (data.indexOf("HTTP/1.") >= 0) {
				return true;
			}
			
			if (data.startsWith(PROTOCOL_ID)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean parseChildConnect(String data) {
		// Child HTTP connects are a PeerLink data stream initiated after a connection to
		// a child of a zone. The accepting PeerLink then resolves the child connect to its
		// registered HttpRequestHandler and hands the socket over to it directly.
		
		StringTokenizer tokens = new StringTokenizer(data, ":");
		if (tokens.countTokens() != 4) {
			System.out.println("HTTP child connect: Invalid format");
			return false;
		}
		
		try {
			String protocolId = tokens.nextToken().trim();
			String uid = tokens.nextToken().trim();
			String childIdentification = tokens.nextToken().trim();
			String port = tokens.nextToken().trim();
			
			if (parent.getAppContext().isDebugToken("http")) {
				System.out.println("HTTP child connect tokens: " + protocolId + " " + uid + " " + childIdentification + " " + port);
			} 
			
			if (!protocolId.equalsIgnoreCase(PROTOCOL_ID)) {
				if (parent.getAppContext().isDebugToken("http")) {
					System.out.println("HTTP child connect: Invalid type ID");
				} 
				return false;
			}
			
			int intPort = Integer.parseInt(port);
			int intUID  = Integer.parseInt(uid);
			
			// Spawn a proxy connection if the request is for a different zone
			
			if (parent.getAppContext().getAccounts().getZoneId() != intUID && intUID != 0) {
				if (parent.getAppContext().isDebugToken("http")) {
					System.out.println("Spawning proxy for private http connect: " + intUID);
				} 
				return new HttpRequestHandler(parent).proxyRequest(intUID, data);
			}
			
			// Check if the child is registered
			
			HttpRequestHandler httpConnect = parent.getAppContext().zoneManager.resolveChildConnect(childIdentification, intPort);
			if (httpConnect == null) {
				if (parent.getAppContext().isDebugToken("http")) {
					System.out.println("HTTP child connect: No registered connect found");
				} 
				return false;
			}
			
			if (parent.getAppContext().isDebugToken("http")) {
				System.out.println("HTTP child connect: Process found");
			}
			
			// Remove this socket from this parser and pass it to the root HttpRequestHandler
			
			Socket socket = parent.getSocket();
			parent.disconnect();
			
			try {
				socket.setSoTimeout(0);
			}
			catch (Exception e) {
			}
			
			httpConnect.getApplication().processChildConnection(httpConnect.getHttpConnect(), intPort, socket);
			return false;
		}
		catch (Exception e) {
			if (parent.getAppContext().isDebugToken("http")) {
				System.out.println("HTTP child connect: " + e.getMessage());
			}
		}
		return false;
	}
	
	public boolean parseData(Object obj) {
		if (super.parseData(obj)) {
			return true;
		}
		
		String data = (String)obj;
		if (data.startsWith(PROTOCOL_ID)) {
			return parseChildConnect(data);
		}

		// Process in a HttpConnection
		
		try {
    		if (httpConnection == null) {
    			httpConnection = new HttpRequestHandler(parent);
    	    }
		}
    	catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
		return httpConnection.processLine(data);
	}
}
