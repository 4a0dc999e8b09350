/*
 * Copies bytes one way, from the source socket to the destination socket, on a daemon thread, and
 * closes both sockets once the source reaches end of stream or any error occurs.
 */
package qnext.client.server;

import java.net.Socket;

public class ProxyPipe extends Thread {
	private static final int BUFFER_SIZE = 8192;
	
	private Socket source = null;
	private Socket destination = null;
	private boolean logging;
	private String description = "HTTP Proxy - not set";
	
	public ProxyPipe(Socket source, Socket destination, boolean logging) {
		super();
		setDaemon(true);
		
		this.logging = logging;
		// If either socket is null, the description keeps its default text.
		if (source != null && destination != null) {
			description = "\tSource: " + source.getInetAddress().toString() + "\n" +
						  "\tDest: " + destination.getInetAddress().toString();
		}
		
		this.source = source;
		this.destination = destination;
	}
	
	public String toString() {
		return description;
	}
	
	public synchronized void run() {
		int read;
		byte[] buffer = new byte[BUFFER_SIZE];
		
		try {
			// The loop ends when read returns -1. Only the count actually read is written, and it
			// is flushed at once so no data waits in a buffer.
			while ((read = source.getInputStream().read(buffer)) >= 0) {
				if (logging) {
					System.out.println("HTTP Proxy Data\n" + this + "\n\tData read from source: " + read);
				}
				
				destination.getOutputStream().write(buffer, 0, read);			
				destination.getOutputStream().flush();

				if (logging) {
					System.out.println(this + "\n\tData written to destination: " + read);
				}
			}
		}
		catch (Exception e) {
		}

		// This is reached both on end of stream and after any exception in the copy loop.
		try {
			source.close();
			destination.close();
		}
		catch (Exception e) {
		}
	}
}
