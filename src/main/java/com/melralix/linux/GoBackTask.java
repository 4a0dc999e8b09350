package com.melralix.linux;

/*
 * Class - GoBackTask 
 * 	Task to go to the previous page.
 * 
 */
class GoBackTask extends CanvasTask{
   
    public GoBackTask(MozillaBrowserCanvas canvas){
        super(canvas);
    }
    
    public boolean task(TaskContext tc) {
    	NativeMozillaLibrary.goBack(canvas.getNativePointer());
        return false;
    }
}
