package com.melralix.linux;

public class ResultHolder {
    protected final int WAIT_TIME = 20;
    
    protected Object result = null;
    protected boolean noResult = true;
    
    public synchronized void set(Object newResult){
        if (noResult){
            result = newResult;
            noResult = false;
            notify();
        }
    }
    
    public synchronized Object get(){
        boolean waitFirst = MozillaPopupLinux.debugMode;
        
        while (true){
            if (!waitFirst && !noResult){
                return result;
            }
            waitFirst = false;
            
            try {
                wait(WAIT_TIME);
            } 
            catch (InterruptedException ie){
                // keep waiting for the result
            }
        }
    }
    
    public boolean noResult(){
        return noResult;
    }


}
