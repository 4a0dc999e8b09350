package com.melralix.linux;

/*
 * Class - LoadUrlTask 
 * 	Task to load a url
 * 
 */
class LoadUrlTask extends CanvasTask{
    protected String url;
    
    public LoadUrlTask(MozillaBrowserCanvas canvas, String ur){
        super(canvas);
        
        url = ur;
    }
    
    public boolean task(TaskContext tc){

        if (canvas.getNativePointer() != 0 ){
        	NativeMozillaLibrary.loadURL(canvas.getNativePointer(), url);
            return false; // Ok - we are done
        }
        return true; // no mozilla instance yet - wait for it.

    }

    
    
}
