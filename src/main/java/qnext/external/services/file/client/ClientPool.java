/*
 * Dispatches transfer data received from the server to per-packet handlers on its own thread.
 * enqueue adds an item to a queue and wakes the thread. run takes the items in arrival order and,
 * for the listed transfer commands, calls the ClientConnection registered under the packet's UID;
 * it drops that registration once the handler returns true. Error status messages are logged as
 * warnings, and unknown commands as errors. destroy sets a flag that turns enqueue,
 * registerHandler and unregisterHandler into no-ops and stops the thread.
 */
package qnext.external.services.file.client;

import java.util.Hashtable;
import java.util.Vector;

import qnext.external.services.util.log.Logger;
import qnext.external.services.common.configuration.PeerRegistry;
import qnext.external.services.file.common.SignalThread;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.net.ClientConnection;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;

public class ClientPool extends SignalThread implements ClientListener {
    /* data from server */
    private Vector pendingData;
    /* client handler register */
    private Hashtable handlers;
    /* 1 once destroyed */
    private volatile int destroyed;
    /**
     * Held around each dispatch; within this class only run takes it.
     */
    private Object dispatchLock =  new Object();

    {
        pendingData = new Vector();
        handlers = new Hashtable();
        destroyed = 0;
    }

    public ClientPool(PeerRegistry peerRegistry) {
        setName("FSS ClientPool UID:" + peerRegistry.getCurrentThreadId() + " Zone: " + peerRegistry.getCurrentZoneName());
    }

    @Override
    public void run() {
        running = true;
        KFSTransferData data;

        while (running) {
            try {
                // With an empty queue the thread pauses and waits until enqueue or registerHandler
                // calls resumeThread, then loops to check again.
                if (pendingData.isEmpty()) {
                    pause();
                    waitIndefinitely();
                    continue;
                } else {
                    // Once destroyed, queued items are no longer dispatched.
                    if (destroyed == 1) {
                        continue;
                    }
                    // Removing index 0 takes the oldest item, keeping arrival order.
                    data = (KFSTransferData) pendingData.remove(0);
                    if (data != null) {
                        synchronized (dispatchLock) {
                            int command = data.getCommand();
                            switch (command) {
                                case 0:
                                    if (DebugFlags.prefetchEnabled) {
                                        Logger.debug(DebugFlags.configLocation, "<- Client receive init");
                                    }
                                    // the init packet goes to its handler as well
                                case 2:
                                case 110:
                                case 301:
                                case 302:
                                case 303:
                                case 304:
                                case 305: {
                                    Long packetUID = data.getPacketUID();
                                    ClientConnection client = (ClientConnection) handlers.get(packetUID);
                                    if (client != null) {
                                        // A true result means the handler is done with this packet
                                        // UID, so it is removed; later packets with that UID are
                                        // then logged as not processed.
                                        if (client.handleTransferData(data)) {
                                            unregisterHandler(packetUID);
                                        }
                                    }  else  {
                                        Logger.log("Not processed packet: uid=" + packetUID + " cmd=" + command, Logger.LogLevel.WARNING, false);
                                    }
                                    break;
                                }
                                // Command -1 marks an error status; a message with this command
                                // that is not a StatusMessage is dropped.
                                case -1:
                                    if (data instanceof StatusMessage) {
                                        handleError((StatusMessage) data);
                                    }
                                    break;
                                default:
                                    Logger.log("ClientPool unknown command: " + data.getCommand(), Logger.LogLevel.ERROR, false);                                    
                            }
                        }
                    }
                }
                sleep(50L);
            } catch (InterruptedException e) {
                // An interrupt is only printed; the loop keeps going while running is set.
                e.printStackTrace();
            }
        }
    }

    public void enqueue(Object d) {
        if (destroyed == 1) {
            return;
        }
        // The cast throws ClassCastException for any other type before anything is queued.
        KFSTransferData data = (KFSTransferData) d;
        pendingData.add(data);
        resumeThread();
    }

    public void registerHandler(Long uid, ClientConnection client) {
        // Null keys or handlers are refused here, since a Hashtable would throw on them.
        if ((destroyed == 1) || (null == uid) || (null == client)) {
            return;
        }
        handlers.put(uid, client);
        // Waking the thread lets it check the queue for data that arrived before this handler was
        // registered.
        resumeThread();
    }

    public void unregisterHandler(Long uid) {
        if (destroyed == 1) {
            return;
        }    	
        handlers.remove(uid);
    }

    public void destroy() {
        if (destroyed == 1) {
            return;
        }
        // The flag is set before the thread is stopped, so calls to enqueue and registerHandler
        // from then on are refused, and a second destroy does nothing.
        destroyed = 1;
        super.stopThread();
        CollectionUtil.dispose(pendingData);
        CollectionUtil.dispose(handlers);
    }

    private void handleError(StatusMessage packet) {
        Logger.log("onError response is not used: " + packet, Logger.LogLevel.WARNING, false);        
    }

}
