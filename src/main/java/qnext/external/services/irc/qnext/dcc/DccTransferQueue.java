/*
 * Limits DCC transfers by keeping a first-in, first-out pending list and an active list for each
 * of two kinds: receive entries wrap a transfer in a DccSendOfferTask, and send entries wrap it in
 * a DccSendTask. Queuing adds to the pending list and tries to start one task, which starts only
 * while fewer than eight of its kind are active. The queue listens to each task it starts, and
 * when that transfer finishes or fails it drops the task and starts the next pending one of the
 * same kind. The static methods start a task at once, outside these limits.
 */
package qnext.external.services.irc.qnext.dcc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.irc.core.IrcEvent;
import qnext.external.services.irc.core.dcc.DCCFileListener;
import qnext.external.services.irc.core.dcc.DCCTransfer;

public final class DccTransferQueue implements DCCFileListener {
    /**
     * These caps are checked against the active list sizes; with eight sends active, a ninth
     * queueSend stays pending until one of them ends.
     */
    private final static int MAX_CONCURRENT_RECEIVES = 8;
    private final static int MAX_CONCURRENT_SENDS = 8;
    
    /**
     * Raw lists holding DccTransferTask entries; removeFirst gives oldest-first order.
     */
    private LinkedList pendingReceives = new LinkedList();
    private LinkedList pendingSends = new LinkedList();
    /**
     * Hold started tasks until their transfer reports finished or failed; sized up front to the
     * caps.
     */
    private ArrayList activeReceives;
    private ArrayList activeSends;
    
    private static final boolean DEBUG = false;
    
    public DccTransferQueue() {
        this.activeReceives = new ArrayList(MAX_CONCURRENT_RECEIVES);
        this.activeSends = new ArrayList(MAX_CONCURRENT_SENDS);
    }
    
    public void queueReceive(DCCTransfer transfer, IrcEvent session, String fileName, String nick) {
        DccSendOfferTask offer = new DccSendOfferTask(transfer, session, fileName, nick);
        this.pendingReceives.addLast(offer);
        
        startNextReceive();
    }
    
    public void queueSend(DCCTransfer transfer, String fileName, String localPath, Integer resumeOffset) {
        DccSendTask send = new DccSendTask(transfer, fileName, localPath, resumeOffset);
        this.pendingSends.addLast(send);
        
        startNextSend();
    }
    
    private void startNextSend() {
        if (pendingSends.isEmpty()) {
            return;
        }
        
        if (this.activeSends.size() >= MAX_CONCURRENT_SENDS) {
            return;
        }
        
        DccTransferTask task = (DccTransferTask) this.pendingSends.removeFirst();
        if (task != null) {
            // The listener is added before starting so the end callback comes back to
            // onTransferEnded.
            task.transfer.addListener(this);
            task.startTransfer();
            this.activeSends.add(task);
        }
    }
    
    private void startNextReceive() {
        if (this.pendingReceives.isEmpty()) {
            return;
        }
        
        if (this.activeReceives.size() >= MAX_CONCURRENT_RECEIVES) {
            return;
        }
        
        DccTransferTask task = (DccTransferTask) pendingReceives.removeFirst();
        if (task != null) {
            task.transfer.addListener(this);
            task.startTransfer();
            this.activeReceives.add(task);
        }
        
        
    }
    
    //--//DccFileListener
    public void started(DCCTransfer transfer) { }
    
    public void transmitted(Integer transmitted, DCCTransfer transfer) { }
    
    public void finished(DCCTransfer transfer) {
        onTransferEnded(transfer);
    }
    
    public void failed(DCCTransfer transfer) {
        onTransferEnded(transfer);
    }
    
    
    /**
     * The active list to search is chosen by transfer.isSend(), not by which queue method added
     * the task.
     */
    private void onTransferEnded(DCCTransfer transfer) {
        boolean isSend = transfer.isSend();
        boolean ok;
        if (isSend) {
            //Seek in sender
            ok = removeTransfer(this.activeSends, transfer);
        } else {
            //Seek in receivers
            ok = removeTransfer(activeReceives, transfer);
        }
        
        // A transfer not found in the list starts nothing, so an unknown or repeated end event
        // cannot start extra tasks.
        if (ok) {
            if (isSend) {
                startNextSend();
            } else {
                startNextReceive();
            }
        }
        
    }
    
    private boolean removeTransfer(ArrayList list, DCCTransfer transfer) {
        DccTransferTask task = null;
        for (Iterator it = list.iterator(); it.hasNext();) {
            DccTransferTask temp = (DccTransferTask) it.next();
            // Matches by reference identity, not equals.
            if (temp.transfer == transfer) {
                task = temp;
                break;
            }
        }
        
        if (task != null) {
            boolean ok = list.remove(task);
            task.transfer.removeListener(this);
            return ok;
        }
        
        return false;
    }
    
    //Non-queue methods
    public static void startReceive(DCCTransfer transfer, IrcEvent session, String fileName, String nick) {
        // Started directly, with no pending or active list, no cap and no listener, so its end
        // never triggers another start.
        DccSendOfferTask task = new DccSendOfferTask(transfer, session, fileName, nick);
        
        task.startTransfer();
    }
    
    public static void startSend(DCCTransfer transfer, String fileName, String localPath, Integer resumeOffset) {
        DccSendTask task = new DccSendTask(transfer, fileName, localPath, resumeOffset);
        
        task.startTransfer();
    }
    
}
