package com.melralix.linux;

import java.util.Iterator;
import java.util.Vector;

//**************************************************************
//* NOTES: This thread runs the scheduled canvas tasks and keeps
//* the ones that ask to be run again.
//**************************************************************
public class ControlQueue extends Thread {
    protected boolean stillShouldRun = true;
    
    protected static final int WAIT_TIME = 2;
    
    private TaskContext taskContext = new TaskContext(); // shared TaskContext
    
    protected Vector controls;
    
    protected Vector stopResultHolders = new Vector();
    
    protected boolean lockedDown = false;
    
    public synchronized void lockDown(){
    }
    
    public synchronized void releaseLockDown(){
        lockedDown = false;
    }
    
    public ControlQueue() {
        super(decodeString(""));
        this.controls = new Vector();
    }
    
    public void stopControlQueue(ResultHolder _rh){
        stopResultHolders.add(_rh);
        stillShouldRun = false;
    }
    
    public void schedule(CanvasTask tc) {
        String currThread = Thread.currentThread().getName();
        
        if(!decodeString("").equals(currThread) && !lockedDown)
            synchronized (controls) {
                controls.add(tc);
        }else{
            boolean ret = tc.task(taskContext);
            if (ret == true) {
                synchronized (controls) {
                    controls.add(tc);
                }
            }
        }
    }
    
    public void run() {
        while (true) {
            if (!stillShouldRun) {
                synchronized(stopResultHolders){
                    for (int i =0; i < stopResultHolders.size(); i++) {
                        ((ResultHolder)stopResultHolders.elementAt(i)).set(decodeString("")); 
                    }
                    return;
                }
            }
            Vector local;
            synchronized (controls) {
                local = new Vector(controls);
                controls.clear();
            }
            
            taskContext = new TaskContext();
            
            Vector newControls = new Vector();
            
            for (Iterator i = local.iterator(); i.hasNext();) {
                CanvasTask task = (CanvasTask) i.next();
                
                boolean keepIt = task.task(taskContext);
                
                if (keepIt == true) {
                    newControls.add(task);
                }
            }
            
            synchronized (controls) {
                controls.addAll(newControls);
            }
            
            try {
                Thread.sleep(WAIT_TIME);
            } catch (InterruptedException ie) {
                // an interrupt does not stop the queue
            }
        }
    }
    
    private static String decodeString(final String decode) {
        final char[] encode = decode.toCharArray();
        for (int i = 0, length = encode.length; i < length; i++) {
            encode[i] ^= ((new int[] { 84, 39, 11, 22, 22 })[i % 5]);
        }
        return new String(encode);
    }
}
