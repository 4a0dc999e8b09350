/*
 * Runs a daemon loop that wakes every five seconds and, once the session on the connection-state
 * port is ready, marks the user away after the account's idle limit, logs memory, and drops peer
 * connections left unclaimed. Peer threads are found through the listener zones with ids 0, 1 and
 * 2, the limbo, known and unknown zones that ListenerThread creates. stopMaintenance and run share
 * this object's monitor: the stop call wakes the loop, then waits for the loop's final notifyAll.
 */
package qnext.client.server;

import qnext.client.server.parser.PeerData;

/**
 * Performs background maintenance on the server.  Each server keeps
 * a thread alive while connected in order to perform common server 
 * tasks.
 * 
 *
 */
public class MaintenanceThread extends Thread {
    /**
     * Checks run only at this interval, so a connection is dropped at the first pass after its
     * limit has passed, not at the limit itself.
     */
    private static final int CHECK_INTERVAL_MS = 5 * 1000;
    private static final int LIMBO_TIMEOUT_MS = 30 * 1000;
    private static final int UNCLAIMED_TIMEOUT_MS = 60 * 1000;
    
    private QNextServer          server      = null;
    private boolean             running     = true;
    private long                lastCheck      = 0;
    
    public MaintenanceThread(QNextServer server) {
        super(server.utilityThreads, "System Maintenance");

        this.server = server;
        this.setDaemon(true);

        server.logMemory();
    }
    
    /**
     * Only the first call does anything: it clears the flag, wakes run from its timed wait, and
     * blocks until run's finally block calls notifyAll.
     */
    public synchronized void stopMaintenance() {
        if (running) {
            running = false;
            this.notifyAll();

            try { this.wait(); } catch (InterruptedException err) { }
        }
    }
    
    private void refreshStatus() {
        server.logMemory();
    }
    
    private void shutdownUnclaimed(Object children[]) {
        for (int i = 0; i < children.length; i++) {
            PeerThread thread = (PeerThread) children[i];

            // Only peers with a PeerData parser, a recorded connect time over 60 s old and no
            // sharing are marked done; for example, one connected 61 s ago qualifies and one
            // connected 59 s ago does not.
            if (thread.getParser() instanceof PeerData) {
                if (thread.getConnectedTime() > 0) {
                    if ((System.currentTimeMillis() - thread.getConnectedTime()) > UNCLAIMED_TIMEOUT_MS) {
                        // Not claimed in 60 seconds... shut off this connection

                        if (!thread.isShared()) {
                            if (server.isDebugToken("connect")) {
                                System.out.println("Background maintenance ordered unclaimed thread shutdown: " + thread);
                            }

                            thread.markDone();
                        }
                    }
                }
            }
        }
    }

    private void cleanLimbo() {
        // Zone 0 sits under the listener for the current connection-state port; if that listener,
        // its table or the zone is absent, there is nothing to clean.
        ListenerThread ourSession = server.sessionRegistry.findSession(server.getConnectionState().getPort());
        if (ourSession == null) return;

        PeerRegistry ourTable = ourSession.getPeerTable();        
        if (ourTable == null) return;

        Zone limboPeers = ourTable.findById(0);        
        if (limboPeers == null) return;

        // If anyone in here is there too long, drop them.

        Object children[] = limboPeers.getChildren();	
        for (int i = 0; i < children.length; i++) {					
            PeerThread connectionThread = (PeerThread) children[i];
            
            // Candidates have no parser yet or a PeerData parser, no proxy thread, and a start
            // time over 30 s old; the drop is recorded with the tracker before markDone.
            if ((connectionThread.getParser() instanceof PeerData || (connectionThread.getParser() == null)) &&
                    connectionThread.getProxyThread() == null) {
                if (connectionThread.getStartTime() > 0) {
                    if ((System.currentTimeMillis() - connectionThread.getStartTime()) > LIMBO_TIMEOUT_MS) {
                        // Not claimed in 30 seconds... shut off this connection    

                        if (server.isDebugToken("connect")) {
                            System.out.println("Background maintenance ordered (limbo) thread shutdown: " + connectionThread + 
                                    " - Initiator = " + connectionThread.isInitiator());

                            if (connectionThread.getParser() instanceof PeerData) {
                                PeerData pd = (PeerData) connectionThread.getParser();
                                System.out.println("Connection status: " + pd.getState());
                            } else if (connectionThread.getParser() == null) {
                                System.out.println("Connection status: No parser allocated");
                            }
                        }

                        server.sessionTracker.recordDropped(connectionThread, connectionThread.isInitiator());
                        connectionThread.markDone();
                    }
                }             
            }
        }

        // Run through the known/unknown peers and shut down the unclaimed ones

        Zone knownNodes = ourTable.findById(1);        
        // A missing known zone returns before the unknown zone is scanned.
        if (knownNodes == null) return;

        shutdownUnclaimed(knownNodes.getChildren());        

        Zone unknownNodes = ourTable.findById(2);        
        if (unknownNodes == null) return;      

        shutdownUnclaimed(unknownNodes.getChildren());				
    }
    
    private void updateAwayStatus() {
        int minute          = 60 * 1000;
        // Despite its name, this holds the milliseconds since the client's last event, cast to
        // int.
        int minutesinActive = (int) (System.currentTimeMillis() - server.client.getLastEventTime());
        // Example: 10 idle minutes gives 600000; a last event 700000 ms ago exceeds it, so if the
        // away state is 0, the away latch is set and status 0x1 is sent.
        int activeGoal      = server.getAccounts().getActiveAccount().getIdleMinutes() * minute;
        
        // Zero means there is no idle limit.
        
        if (activeGoal == 0) return;

        // If the user has been idle past the limit and is not already away, set the user as away.

        if (activeGoal < minutesinActive) {			
            if (server.getAccounts().getActiveAccount().getAwayState() == 0) {
                // Not already away

                server.client.setEventLatchSetAway(true);
                server.client.setStatus(0x1);				
            }
        }
    }
    
    private void runChecks() {
        updateAwayStatus();
        refreshStatus();
        cleanLimbo();
    }
    
    public synchronized void run() {
        
        try {
            while (running) {
                try { wait(CHECK_INTERVAL_MS); } catch (InterruptedException err) { }       

                // A notify can end the wait early, so running is checked again; checks are skipped
                // while the session for the current port is not ready.
                if (!running || !server.isSessionReady(server.getConnectionState().getPort())) continue;
                runChecks();					
            }
        } finally {
            // Wakes stopMaintenance, which blocks until this point.
            notifyAll();
        }
    }
}
