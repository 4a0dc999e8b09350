/*
 * Runs a one-shot proxy test: a ProxyProbe listens on port 5236, tagged with a time-derived id,
 * while the server layer is asked whether a proxy is needed, and awaitResult polls until the
 * answer is stored.
 */
package qnext.client.server;

import qnext.client.internal.QNextServerLayer;

public class ProxyTestThread extends Thread {
	
	private QNextServer server;
	private boolean proxyOk = true;
	private boolean done = false;
		
	public ProxyTestThread(QNextServer server) {
		this.server = server;
	}
	
	public boolean awaitResult() {
		while (!done) {
			synchronized (this) {
				try { wait(50); } catch (InterruptedException err) { }
			}
		}
		
		return proxyOk;
	}
	
	private synchronized void markDone() {
		done = true;
		notifyAll();
	}

	public void run() {
		server.getConnectionState().beginWork(4);
	
		// Attempt to connect to a test server on a pre-determined port.
		
		int ourId = (int) System.currentTimeMillis(); 
		ProxyProbe probe = new ProxyProbe(5236, ourId);
		System.out.println("Testing proxy via server on port: 5236");
				
		probe.start(); 
		QNextServerLayer.ServerResponse response = server.serverLayer.proxyRequired(Integer.toString(ourId));
		probe.finish();		
		
		server.getConnectionState().endWork();
		server.updateConnectionStatus();
		
		// Only a status of 1 replaces proxyOk with the response data; any other status leaves it
		// true.
		if (response.getStatus() == 1) {			
			proxyOk = (Boolean) response.getData();			
		}
		
		markDone();
	}
}
