package qnext.client.upnp;

import com.zalrelix.upnp.PortMappingEntry;
import com.zalrelix.upnp.PortMappingManager;
import com.zalrelix.upnp.Log;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * <b>PortMonitor</b> is a periodic check by the <br>
 * UPnP manager to verify that all ports owned <br>
 * by the client are responsive to a connect.
 * 
 */
public class PortMonitor extends Thread {

	// interval per check
	private static final int checkIntervalMs = 120000;
	private static final int responseWaitMs  = 30000;
	
	/**
	 * Create the monitor on the given thread group.
	 * @param group thread group
	 */
	public PortMonitor(ThreadGroup group) {
		super(group, "UPnP Map Monitor");
		// As a daemon thread, a running monitor never keeps the JVM alive.
		setDaemon(true);
	}
	
	/**
	 * Request the monitor to stop.  Interrupts any wait, but 
	 * has no effect if a port connect is in progress.
	 */
	public void requestStop() {
		synchronized(this) {
			stopped=true;
			// This wakes whichever wait is pending, in run() or in verifyMapping(), since both
			// wait on this object.
			notifyAll();
		}
	}
	
	// this is for internal use
	private boolean stopped=false;
	
    // connections to mapping routines
    private PortMappingManager mappings=Log.getInstance().getMappingManager();
	
	// check whether we're still assigned to a port, and connect if we are
	private void verifyMapping(int portNumber) {
		try {
			PortMappingEntry e=mappings.findMapping(portNumber,true);
			if (null!=e) {
				
				// don't do anything unless this is one of our own mappings
				if (e.getDescription().indexOf(UpnpManager.description)<0) {
					return;
				}				
							
				// give it 30 seconds, then verify again
				synchronized(this) {
					try {
						wait(responseWaitMs);
					} catch (InterruptedException ie) {
						
					}
				}
				
				// has the requestStop() method been called?  exit now
				if (stopped) {
					return;
				}
				
				// recheck the same port, and still bail if not owned by the same host
				PortMappingEntry recheck=mappings.findMapping(portNumber,true);
				// The host must be unchanged after the wait, so a mapping taken over in the
				// meantime is never deleted.
				if (null!=recheck && recheck.getHost().equals(e.getHost())) {
									
					// attempt to connect 
					try {
						InetSocketAddress p=new InetSocketAddress(e.getHost(),portNumber);
						Socket s=new Socket();
						s.connect(p);
						s.close();
						return; 
					} catch (Exception ee) {								
						System.out.println("UPnP Monitor - removing unresponsive mapping: TCP port= "+portNumber+", host="+e.getHost());
						// A failed connect deletes both the TCP mapping and its UDP partner. With
						// base port 5235, TCP 5240 pairs with UDP 5268.
						mappings.deleteMapping(portNumber,true);
						System.out.println("UPnP Monitor - removing unresponsive mapping: UDP port= "+portNumber+", host="+e.getHost());
						mappings.deleteMapping(portNumber+UpnpManager.udpPortOffset,false);											
					}						
				}				
			}									
		} catch (Throwable t) {
			// An error here only skips this port, and the scan goes on.
			t.printStackTrace();
		}										
	}
	
	/**
	 * Monitor's execution target.  Scans each port in the range of <br>
	 * UPnP ports for verification of mapping, and performs a <br>
	 * connect to see if the owner is responding.
	 * 
	 * @see java.lang.Runnable#run()
	 */ 
	public void run() {
		System.out.println("UPnP Monitor starting");
	
		// This is a single pass that checks one port per checkIntervalMs and then ends the thread.
		// With 28 ports it takes at least 56 minutes.
		for (int i=UpnpManager.scanStartPort; i<=UpnpManager.scanEndPort && !stopped; i++) {
			
			verifyMapping(i);
											
			// sleep now
			synchronized(this) {
				try {
					this.wait(checkIntervalMs);
				} catch (InterruptedException e) {					
				}
			}							
		}
		
		System.out.println("UPnP Monitor closed");		
	}	
}
