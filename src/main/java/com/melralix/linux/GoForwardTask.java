package com.melralix.linux;

/*
 * Class - GoForwardTask 
 * 	Task to go to the next page.
 * 
 */
class GoForwardTask extends CanvasTask {

    public GoForwardTask(MozillaBrowserCanvas canvas) {
        super(canvas);
    }

    public boolean task(TaskContext arg0) {
    	NativeMozillaLibrary.goForward(canvas.getNativePointer());
        return false;
    }
}
