package qnext.client.upnp;

import com.zalrelix.upnp.PortMappingEntry;
import com.zalrelix.upnp.PortMappingManager;
import com.zalrelix.upnp.Log;
import com.zalrelix.upnp.StateListener;
import com.zalrelix.utility.BackgroundTask;
import com.zalrelix.utility.Logger;
import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.server.QNextServer;

/**
 * <B>UpnpManager</B> is the general gateway between the client <br>
 * and all UPnP services.<br>
 * <p>
 * It acquires the proxy port, scans for a listen port pair (TCP/UDP), <br>
 * tracks the ports it owns and releases them again.<br>
 * <p>
 * Once this manager is released, it stays released.<br>
 */
public final class UpnpManager implements Logger.Listener, StateListener {
    
    /**
     * Common port-mapping description string.  Used to check port <br>
     * mappings for our own entries.
     */
    protected static final String description="Qnext";
    
    /**
     * Time to allow for all owned ports to be removed.
     */
    private static final int releaseTimeoutMs=10000;
    
    // valid states
    /**
     * UPnP state = STATE_IDLE.
     */
    public static final int STATE_IDLE             = 0;
    /**
     * UPnP state = STATE_DISCOVERING.
     */
    public static final int STATE_DISCOVERING      = 1;
    /**
     * UPnP state = STATE_INITIALIZING.
     */
    public static final int STATE_INITIALIZING     = 2;
    /**
     * UPnP state = STATE_PROXY_ACQUIRED.
     */
    public static final int STATE_PROXY_ACQUIRED   = 3;
    /**
     * UPnP state = STATE_PORTS_READY.
     */
    public static final int STATE_PORTS_READY      = 4;
    /**
     * UPnP state = STATE_RELEASED.
     */
    public static final int STATE_RELEASED         = 5;	
    
    // maximum wait for root not found
    private static final int rootWaitMs            = 9000;
    
    // maximum wait before the proxy port owner is removed
    private static final int proxyOwnerTimeoutMs   = 12000;
    
    // start/end scan range of listen port trials
    protected static final int scanStartPort       = getBasePort() + 3;
    /**
     * These are computed at class load from getBasePort(), so test mode must be set before this
     * class loads. Base 5235 gives TCP ports 5238..5265 and udpPortOffset 28, so the UDP partners
     * 5266..5293 never overlap the TCP range.
     */
    protected static final int scanEndPort         = getBasePort() + 30;
    
    // defines port offset required for UDP usage
    protected static final int udpPortOffset       = scanEndPort-scanStartPort+1;
    
    // number of attempts maximum when proxy port queries fail
    private static final int retryLimit            = 4;
    
    /**
     * Construct the UpnpManager and register it for UPnP state changes.
     * @param server server instance
     */
    public UpnpManager(QNextServer server) {
    	this.server=server;
    	try           {localAddress = server.networkHosts.localHost().getHostAddress();}
    	catch(Throwable t) {/*this shouldn't fail...*/}
    	Log.getInstance().addStateListener(this);
    }
	
    /**
     * Once configured, returns the UPnP-assigned TCP port.
     * @return the TCP port of this client
     */
    public int getTcpPort() {
    	return tcpPort;
    }
    
    /**
     * Once configured, returns the UPnP-assigned UDP port.
     * @return the UDP port of this client
     */
    public int getUdpPort() {
    	return udpPort;
    }
    
    /**
     * Return the ID string for this client instance.
     * @return the ip+port specific to this instance, e.g. 127.0.0.1-5235
     */
    public String getInstanceId() {
    	// This uses the base port until scanForPort succeeds.
    	return "127.0.0.1-"+getTcpPort();
    }
    
    /**
     * Return the ID string for this default instance (only). 
     * @return the ip+port of the default instance, e.g. 127.0.0.1-5235
     */
    public static String getDefaultInstanceId() {
    	return "127.0.0.1-"+getBasePort();
    }
    
    /**
     * Get TCP/UDP base port. <br>
     * Different port if in test mode.
     * @see UpnpManager#scanStartPort
     * @return TCP/UDP base port (override only if testing/debugging with multiple clients)
     */
    public static int getBasePort() {
        return QNextServer.isTestMode() ? 5335 : 5235;   
    }
    
	/**
	 * This is the reference point for waitForRoot's rootWaitMs limit and for the timing log lines.
	 */
	private long startTime = System.currentTimeMillis();

    // tcp/udp ports
    private int tcpPort=getBasePort();
    private int udpPort=getBasePort()+2;
    
    // current state
    private int state=STATE_IDLE;
    
    private List ownedPorts             = Collections.synchronizedList(new ArrayList());
    private PortMappingManager portMapper=Log.getInstance().getMappingManager();
    
    // our application server
    private QNextServer server;
    
    // our IP address
    private String localAddress="127.0.0.1";
    
    // advances the state if necessary
    private synchronized void raiseState(int newState) {
    	// States only move forward, so once RELEASED, the highest value, is reached the manager
    	// never leaves it.
    	if (newState>state) {
    		this.state=newState;    		
    	}
    }
    
    /**
     * Get the current state of UPnP discovery.
     * <p>
     * @return STATE_IDLE, STATE_DISCOVERING, STATE_INITIALIZING, STATE_PROXY_ACQUIRED, <br>
     *          STATE_PORTS_READY, STATE_RELEASED
     */
    public int getState() {
    	return state;
    }
    
    /**
     * Register as the logger's listener.
     */
    public void registerListener() {
    	Log.getLogger().setListener(this);    		
    }
    
    /**
     * Dump UPnP log data (if the debug token is set).
     */
    public void dumpStatus() {    	
        	
        	// show debug info
        	if (server.isDebugToken("upnp")) {
            	System.out.println(Log.getLogger().getData());        		
        	}    	    	    	
    }

    /*
     * ***********************************
     *   Port Tracking/Mapping Routines
     * ***********************************
     */
        
    /**
     * Find an owned port in the list.
     * @param portNumber port
     * @param tcp true for TCP, false for UDP
     * @return the owned port if found, null otherwise
     */
    private PortMapping findOwnedPort(int portNumber, boolean tcp) {
    	// The lock is held for the whole scan so that size() and get() see one consistent list. It
    	// is reentrant, so callers already holding it, such as releasePorts, are fine.
    	synchronized(ownedPorts) {    		
    		for (int i=0; i<ownedPorts.size(); i++) {
    			PortMapping e=(PortMapping)ownedPorts.get(i);
    			if (e.getPort()==portNumber && e.isTcp()==tcp) {
    				return e;
    			}    			
    		}
    		
    		return null; 
    	}
    }
    
    /**
     * Add an owned port to the list.
     * @param e owned port list entry to add
     */
    private void addOwnedPort(PortMapping e) {
    	// Duplicates by port and protocol are ignored.
    	if (findOwnedPort(e.getPort(),e.isTcp())==null) {
    		ownedPorts.add(e);
    		System.out.println("UPnP added owned port: "+e);
    	}    	    	
    }
    
    /**
     * Remove an owned port from the list and unregister its mapping.
     * @param portNumber port to remove
     * @param tcp TCP/UDP
     */
    private void removeOwnedPort(int portNumber, boolean tcp) {
    	PortMapping e=findOwnedPort(portNumber,tcp);
    	// e is null when the port is not owned, and contains(null) is then false, so only owned
    	// ports are ever deleted from the router.
    	if (ownedPorts.contains(e)) {
    		ownedPorts.remove(e);
    		portMapper.deleteMapping(e.getPort(),e.isTcp());
    		System.out.println("UPnP removed owned port: "+e);
    	}    	
    }
    
    // true once the port release task is done
    private volatile boolean releaseDone=false;
    
    private void releasePorts() {	
    	new BackgroundTask("UPnP - Port Release",true) {
    		public void performTask() {    			
    			// release all owned ports
    			synchronized(ownedPorts) {
    				// Each pass removes index 0, so the loop ends once the list is empty.
    				while (ownedPorts.size()>0) {
    					PortMapping e=(PortMapping)ownedPorts.get(0);
    					removeOwnedPort(e.getPort(),e.isTcp());    					
    				}
    			}
    			
    			// flag we're done
    			releaseDone=true;
    		}
    	}.start();    	
    }    
    
	/**
	 * <b>releaseAll</b> unregisters every owned port, including the proxy. <br>
	 * Waits at most releaseTimeoutMs for the release to complete.<br>
	 * <p>
	 * Afterwards the manager is in the RELEASED state and further <br>
	 * calls only wake waiting threads.<br>
	 */
	public synchronized void releaseAll() {
		if (state==STATE_RELEASED) {
			this.notifyAll();
			return;
		}		
				
		// stop the monitor
    	if (monitor!=null) {
    		monitor.requestStop();
    		monitor=null;
    	}
    	
    	// clear port mappings in a background thread
    	releasePorts();    	    	
    	long t=System.currentTimeMillis();
    	// wait() releases this object's lock, so other synchronized calls can run while this polls
    	// every 100 ms. After releaseTimeoutMs the state still becomes RELEASED, and the
    	// background task may keep running. releaseDone is never reset.
    	while (!releaseDone) {
    		try {   			
    			this.wait(100);
    		} catch (InterruptedException ie) {    		
    		}
    		if (System.currentTimeMillis()-t>releaseTimeoutMs) {
    			break;
    		}
    	}
    	
		System.out.println("UPnP port release: "+(System.currentTimeMillis()-t)+" ms - complete: "+releaseDone);
    	        
		// flag that we're done
		raiseState(STATE_RELEASED);
		
		// wake any waiting threads
		this.notifyAll();
	}
	
    /*
     * *********************
     *   Discovery Methods
     * *********************
     */
    
    /**
     * <b>waitForRoot</b> blocks the current thread until the <br>
     * given state is reached. Stops waiting if the root has not <br>
     * been found within rootWaitMs.
     * <p>
     * 
     * @param nedState the state to wait for
     * @return always true
     */
    public boolean waitForRoot(int nedState) {
		try {
			while (getState()<nedState) {
				
				// stop waiting if 9 seconds have elapsed and we are not in the process of adding mappings
				if (getState()<STATE_INITIALIZING && 
						System.currentTimeMillis()-startTime>rootWaitMs) {
					// The rootWaitMs limit counts from construction, not from this call. Forcing
					// PORTS_READY also stops a later discovery notification from starting port
					// acquisition.
					raiseState(STATE_PORTS_READY);
	                System.out.println("UPnP root not found within "+rootWaitMs+"ms");
	                break;
				}
				
				// sleep for a bit
				synchronized(this) {
					try {
						this.wait(100);
					} catch (InterruptedException ie) {
					
					}
				}		
			}		
		} catch (Throwable t) {
				
		}
		
		// connect on the UDP port, whatever the UPnP outcome
		server.connectionMonitor.connect(udpPort);
		return true;
	}
    
    /**
     * Release the proxy port.
     */
    public synchronized void releaseProxyPort() {
		System.out.println("UPnP releasing proxy port");
		// The proxy mapping (TCP 5236) is removed only if this instance owns it.
		removeOwnedPort(5236,true);
    }
            
    // private vars    
    private PortMonitor monitor=null;
    private boolean proxyFailed=false;
            
    // acquire the proxy port
    private boolean acquireProxy() {
    	
    	// get the time before our first query
    	long t=System.currentTimeMillis();
    	int i=0;
    	
    	// get owner when it changes
    	String owner=null;
    	
    	// true after we've removed the owner's mapping
    	boolean ownerSet=false;
    	
    	// On each pass, 5236 is queried and claimed if free. The result then either makes it ours,
    	// retries a failed query, or waits out another host. Failed queries count across the whole
    	// call, and the retryLimit-th failure gives up.
    	while (true) {    
    		PortMappingEntry p;    		
    		System.out.println("Attempting to query proxy port");
    		
    		// query on proxy port will either return null or non-null 
    		p=portMapper.findMapping(5236,true);
    		System.out.println("Proxy port query returned: "+p);
    		
    		// handle normal case: no entry, i.e. first app on this service
    		if (p==null) {
    			portMapper.addMapping(5236,true,true,UpnpManager.description);
    			p=portMapper.findMapping(5236,true);
    		}
    		
    		// try again if the query failed
    		if (p==null) {
    			i++;
    			if (i==retryLimit) {
    				proxyFailed=true;
    	        	Toolbox.reportException("UPnP failure in getReportedPortMapping() during acquireProxy");    				
    	        	raiseState(STATE_PORTS_READY);
    				return false;
    			} else {
           			System.out.println("UPnP failure in getReportedPortMapping() during acquireProxy: "+i+" of "+retryLimit);
	            	try {
	            		synchronized(this) {
	            			this.wait(200);
	            		}
	    			} catch (InterruptedException ie) {            	
	            	}            	
    			}
    			
    		} else if (p!=null && p.getHost().equals(localAddress)) {
    			
                System.out.println("UPnP Proxy port acquired in "+(System.currentTimeMillis()-t)+" ms");
    	        
        	    raiseState(STATE_PROXY_ACQUIRED);    	      	    
        	    
    	        // add to port list
    	        addOwnedPort(new PortMapping(5236,true));    	                	        
    	        return true;
    	        
    		} else if (p!=null) { // another host owns the proxy port
    			
    			// restart the timeout when the owner changes
    			if (!p.getHost().equals(owner)) {
    				// A new owner restarts the timer. The first sighting also counts as a change,
    				// since owner starts null.
    				t=System.currentTimeMillis();
    				owner=p.getHost();
    				ownerSet=false;    				
    				    				
    			} else if (!ownerSet) {
    				// Once the same foreign host has held 5236 for proxyOwnerTimeoutMs, its
    				// mapping is deleted once. The next pass then finds the port free and claims
    				// it.
    				if (System.currentTimeMillis()-t>=proxyOwnerTimeoutMs) {
        				
        				// remove the owner
        				System.out.println("UPnP proxy port owner removed: "+p.getHost());
        				portMapper.deleteMapping(5236,true);
        				ownerSet=true;
        			}
        				
        			// periodic wait for timeout 
                	try {
                		synchronized(this) {
                			this.wait(100);
                		}
            		} catch (InterruptedException ie) {            	
                	}            						
    			} else {
    				// The same host still owns the port after its mapping was deleted.
    				proxyFailed=true;
    	        	Toolbox.reportException("UPnP failure in removeMapping() during acquireProxy");   				
    	        	raiseState(STATE_PORTS_READY);
    	        	return false;       							
    			} 
    			
    		}
    	}    	   	    		      
    }
	
	// acquire an available data port
    private boolean scanForPort() {    	
		long t=System.currentTimeMillis();
    
		// loop until an available port is found
		int i=0;
    	PortMapping requestedPair;
        // Ports are tried in order, and the first one that is free or already ours is taken. A
        // port held by another host moves the scan to the next port. Five failed queries across
        // the whole scan abort it.
        for (int port=scanStartPort; port<=scanEndPort; ) {
            requestedPair=new PortMapping(port,true);     
            
            System.out.println("UPnP scanning port availability "+requestedPair);
            
            while (true) {
            	// query this port        	   		            			   		
    		    PortMappingEntry p=portMapper.findMapping(port,true);
	
	    		// if we have no owner, acquire it
	    		if (p==null) {
	        		portMapper.addMapping(port,true,true,UpnpManager.description);
	    	    	p=portMapper.findMapping(port,true);
	    		}
	    		
	    		// try again if the query failed
	    		if (p==null) {
	    			i++;
	    			if (i==5) {
	    				proxyFailed=true;
	    	        	Toolbox.reportException("UPnP failure in getReportedPortMapping() during scanForPort");	    				
	    				return false;
	    			} else {
	           			System.out.println("UPnP failure in getReportedPortMapping() during scanForPort: "+i+" of "+5);
		            	try {
		            		synchronized(this) {
		            			this.wait(200);
		            		}
		    			} catch (InterruptedException ie) {            	
		            	}     
	    			}
	    		} else if (p!=null && p.getHost().equals(localAddress)) {    	    		    		    		    		
		        	addOwnedPort(requestedPair);  
		            System.out.println("UPnP listen port acquired "+requestedPair);
    	    		tcpPort=requestedPair.getPort();      	    	    		

    	    		// proactively delete any default matching UDP port that matches the offset
    	    		portMapper.deleteMapping(port+udpPortOffset,false);
    	    		// The UDP partner is deleted and re-added without checking its owner, then
    	    		// recorded as owned. For example, TCP 5238 pairs with UDP 5266.
    	    		portMapper.addMapping(port+udpPortOffset,false,true,UpnpManager.description);
    	    		PortMapping requestedPairUDP=new PortMapping(port+udpPortOffset,false);
    	    		addOwnedPort(requestedPairUDP);
    	            System.out.println("UPnP listen port acquired "+requestedPairUDP);
	    	        udpPort=requestedPairUDP.getPort();
    	        	
	    	        System.out.println("UPnP TCP/UDP ports configured in "+(System.currentTimeMillis()-t)+" ms");
	    	        return true;
	    		} else {
	    			break;
	    		}
    		}
    		
    		port++;            
        }

        
        // if we get here, we haven't found a port
        return false;
    }
    
    private void startMonitor() {
    	// launch the port monitor
    	monitor=new PortMonitor(server.utilityThreads);
    	// The monitor runs in the server's utility thread group and is started even when no listen
    	// port was found.
    	monitor.start();    		    			    		
    }    
	
    /**
     * This holds this object's lock for the whole acquisition except inside the wait() calls, and
     * releaseAll() re-enters it.
     */
    private synchronized void configurePorts() {
	    
    	// On failure, acquireProxy has already raised PORTS_READY, and no monitor or release
    	// follows.
    	if (acquireProxy()) {
	    
		    // try to scan for a port if we acquired the proxy
		    scanForPort();
		    
		    // released while waiting: drop anything acquired since and stop here
		    if (state==STATE_RELEASED) {
		    	releasePorts();
		    	return;
		    }
		    		    
		    // monitor ports for bad registrations
		    startMonitor();
		    
	    	// raise state whether or not the scan succeeded
	    	raiseState(STATE_PORTS_READY);

	    	// After a successful acquireProxy, only scanForPort's query failures set proxyFailed.
	    	// PORTS_READY is raised first so that waiters wake, and releaseAll then moves the
	    	// state to RELEASED.
	    	if (proxyFailed) {
	    		releaseAll();
	    	}			    
    	}	    
	}
    
    private void startDiscovery() {
		// raise state; don't start if already in process
		if (state<=STATE_DISCOVERING) {
			// The guard covers IDLE and DISCOVERING. Once INITIALIZING or later is reached,
			// repeated 0 notifications do nothing.
			raiseState(STATE_INITIALIZING);	    			 						
            System.out.println("UPnP initialization latched in "+(System.currentTimeMillis()-this.startTime)+" ms");
            
            // acquire ports on a background thread
    		new BackgroundTask("UPnP - Acquire Proxy Port",true) {
    			public void performTask() {
    				configurePorts();
    			}
    		}.start();    		
		}    	
    }
    
	// UPnP state notifications: 0 starts discovery, 2 marks the SSDP broadcast
	public void onStateChanged(int newState) {
		// These codes belong to the library, not to this class's STATE_ values; code 2 maps to
		// STATE_DISCOVERING. Other codes are ignored.
		switch (newState) {
	        case 0:        		
	        	startDiscovery();	
	        	break;
	        	
	        case 2:
	        	if (getState()<STATE_DISCOVERING) {
	                System.out.println("UPnP SSDP broadcast in "+(System.currentTimeMillis()-this.startTime)+" ms");
	                raiseState(STATE_DISCOVERING);
	        	}
	        	break;
		}
	}

}
