package qnext.client.server;

import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.user.ZoneManager;

/**
 * Listens passively for incoming connections on a TCP port.  These
 * listeners carry a SWING tree node so they can be shown in a JTree.
 * 
 * 
 */
public class ListenerThread extends Thread {
	private SessionManager owner;									// Session that owns this object
	private PeerRegistry peerTable = new PeerRegistry(this);		// User table mapped to this listener
	volatile boolean running = true;								// Running flag, cleared to stop listening
	public int port;												// Port upon which to listen
	private ServerSocket serverSocket = null;						// Normal server socket, as a hook
	private DefaultMutableTreeNode node = new DefaultMutableTreeNode(this);	
	private boolean paused = true;									// Start as paused, run as not paused.
	private boolean started = false;								// Set once socket creation has been attempted
	
	/**
	 * Constructor, creates the listener and its system peer zones.
	 */
	public ListenerThread(SessionManager owner, int port) {
		super(owner.getServer().utilityThreads, "TCP Port Listener - " + port);		

		this.port = port;
		this.owner = owner;
		
		// Initialize the system nodes
		
		peerTable.addPeer("Limbo", 0);		
		peerTable.addPeer("Known Peers", 1);
		peerTable.addPeer("Unknown Peers", 2);
	}
	
	/**
	 * Return the tree node associated with the object, for mapping
	 * into higher level swing trees.
	 */
	public DefaultMutableTreeNode getNode() {
		return node;
	}
	
	public String toString() {
		return "Listener Port: " + port;
	}
	
	public QNextServer getServer() {
		return owner.getServer();
	}
	
	public int getPort() {
		return port;
	}
	
	/**
	 * Add a peer zone for each zone in the local account data.
	 */
	public synchronized void refreshPeers() {
		ZoneManager         zoneManager     = this.getServer().getAccounts().getActiveAccount().getZoneManager();
		
		for (int i = 0; i < zoneManager.getZoneCount(); i++) {
			qnext.client.user.Zone peerZone = zoneManager.getZone(i);
			peerTable.addPeer(peerZone.getName(), peerZone.getUid());
		}
	}
	
	public synchronized void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	public synchronized boolean isPaused() {
		return paused;
	}
	
	/**
	 * Set the running flag and spin until thread death occurs.
	 */
	public synchronized void stopListening() {
		running = false;
		
		while (serverSocket != null) {
			try {
				wait(600);
			} catch (InterruptedException err) {
			}
		}
	}
	
	/**
	 * Start the thread, and spin until a new listener is established.
	 * 
	 * @return True if a listener has been established and started, 
	 *         false otherwise.
	 */
	public synchronized boolean startAndWait() {
		start();
		
		while (!started) {
			try {
				wait(1000);
			} catch (InterruptedException err) {				
			}
		}
					
		return (serverSocket != null);
	}
	
	/**
	 * Notify anyone waiting on this thread.
	 */
	private synchronized void wakeWaiters() {
		notifyAll();
	}
	
	public boolean isRunning() {
		return running; 
	}
	
	public PeerRegistry getPeerRegistry() { return peerTable; }

	public PeerRegistry getPeerTable() {
		return peerTable;
	}
	
	/**
	 * Hands a socket to the peer zone with the given id.
	 */
	public synchronized boolean deliverSocket(int ownerUid, Socket socket, boolean isProxy, int proxyPort, boolean linkClient, int linkId) {
		Zone ourLimbo = peerTable.findById(ownerUid);
		if (ourLimbo != null) ourLimbo.connect(socket, isProxy, proxyPort, linkClient, linkId);
		 		
		return (ourLimbo != null);
	}
	
	/**
	 * Opens a server socket and listens until told to stop, or the server shuts down.
	 */
	public void run() {
		try {			
			try {
				// We set a timeout on the accept, a small one... since we have to wake this guy up
				// to let us know we want to die...
				
				serverSocket = new ServerSocket(port, 100);
				serverSocket.setSoTimeout(600);
				serverSocket.setReuseAddress(true);								
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			started = true;
			wakeWaiters();
			
			if (serverSocket == null) {				
				return;
			}
			
			// If we are paused, wait for a running response to be valid.
			
			synchronized (this) {				
				while (paused) {	
					if (!running) {
						serverSocket.close();
						owner.removeSession(this);
						return;
					}
										
					try {
						wait(600);
					} catch (InterruptedException err) {	
					}
				}
			}
			
			while (running) {
				try {
					Socket incoming = serverSocket.accept();
					if (running) deliverSocket(0, incoming, false, 0, false, 0);
					else incoming.close();
				} catch (InterruptedIOException err) {
				}
			}
			
			serverSocket.close();
					
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (serverSocket != null) {							
				synchronized (this) {					
					try { wait(400); } catch (InterruptedException err) { }				
				}
			}
			
			running = false;
			if (serverSocket != null) {
				try { serverSocket.close(); } catch (Exception err) { }
			}
			serverSocket = null;
			wakeWaiters();	
			
			peerTable.disconnectAll();
			owner.removeSession(this);
		}	
	}
}
