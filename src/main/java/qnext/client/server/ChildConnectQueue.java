package qnext.client.server;

import java.util.ArrayList;

import qnext.client.http.HttpRequestHandler;

public class ChildConnectQueue {
	private QNextServer server = null;
	private ArrayList children = new ArrayList();

	private class ChildConnectEntry {
		private HttpRequestHandler connection = null;
		private int port = 0;
		private int timeout = 0;
		private long createdTime = 0;

		public ChildConnectEntry(HttpRequestHandler connection, int port, int timeout) {
			this.connection = connection;
			this.port = port;
			this.timeout = timeout;
			createdTime = System.currentTimeMillis();
		}
	}
	
	public ChildConnectQueue(QNextServer server) {
		this.server = server;
	}
	
	// *** METHOD-DOC ***
	//
	// Method:	addChildConnect
	// Access:	public
	//
	// Description: Adds a request handler as an incoming child connection for later resolution
	//
	// Parameters(s):	ChildConnect		Child connection request handler.
	//					int					Port on which the child connect was created.
	//					int					Timeout for caching the child connect (in ms)
	//
	// Returns: None
	//
	synchronized public boolean addChildConnect(HttpRequestHandler childConnect, int port, int timeout) {
		if (server.isDebugToken("http")) {
			System.out.println("Adding http child connect: " + childConnect.getApplication().getIdentification() + " - " + port);
			System.out.println("Timeout set to: " + timeout);
		} 
		return children.add(new ChildConnectEntry(childConnect, port, timeout));
	}

	// *** METHOD-DOC ***
	//
	// Method:	resolveChildConnect
	// Access:	public
	//
	// Description: Resolves a request handler from a pending child connection
	//
	// Parameters(s):	String	Identification of the child process.
	//					int		Port from which connections are expected.
	//
	// Returns: Request handler associated with the child process.
	//
	synchronized public HttpRequestHandler resolveChildConnect(String identification, int port) {
		for (int i = 0; i < children.size(); i++) {
			ChildConnectEntry entry = (ChildConnectEntry)children.get(i);
			
			// Expired entries are dropped and the search starts over

			try {
				long current = System.currentTimeMillis();
				
				if ((current - entry.createdTime) >= entry.timeout) {
					if (server.isDebugToken("http")) {
						System.out.println("Removing expired http child connect: " + entry.connection.getApplication().getIdentification() + " - " + entry.port);
						System.out.println("start = " + entry.createdTime + "   end = " + current);
						System.out.println("Time elapsed since creation of child connect: " + (current - entry.createdTime));
					} 
					children.remove(entry);				
					return resolveChildConnect(identification, port);
				}
				
				if (entry.port == port && entry.connection.getApplication().getIdentification().equalsIgnoreCase(identification)) {
					if (server.isDebugToken("http")) {
						System.out.println("Child connect resolved and removed: " + entry.connection.getApplication().getIdentification() + " - " + entry.port);
					} 
					children.remove(entry);
					return entry.connection;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (server.isDebugToken("http")) {
			System.out.println("Child connect unresolved: " + identification + " : " + port);
		} 
		
		return null;
	}
}
