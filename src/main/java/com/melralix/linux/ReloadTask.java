package com.melralix.linux;

/*
 * Class - ReloadTask 
 * 	Task to reload the page.
 * 
 */
class ReloadTask extends CanvasTask{
    protected int flags;
    
    public ReloadTask(MozillaBrowserCanvas canvas, int flags){
        super(canvas);
        this.flags = flags;
    }
    
    public boolean task(TaskContext tc){

    	NativeMozillaLibrary.reload(canvas.getNativePointer(), flags);
        return false; // Ok - we are done

    }

    
    
}
