package com.melralix.linux;

/*
 * Class - PrintTask 
 * 	Task to print the page.
 * 
 */
class PrintTask extends CanvasTask{
    
    protected int options;

    public PrintTask(MozillaBrowserCanvas canvas, int opt){
        super(canvas);
        options = opt;
    }
    
    public boolean task(TaskContext tc){

        if (canvas.getNativePointer() != 0 ){
        	NativeMozillaLibrary.print(canvas.getNativePointer(), options);
            return false; // Ok - we are done
        }
        return true; // no mozilla instance yet - wait for it.

    }

    
    
}
