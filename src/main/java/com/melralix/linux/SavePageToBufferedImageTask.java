package com.melralix.linux;

/*
 * Class - SavePageToBufferedImageTask 
 * 	Class to do rendering of the offscreen browser
 * 	to the buffered image
 */
class SavePageToBufferedImageTask extends ResultTask{

    protected boolean full;
    protected int count = 0;
    
    public SavePageToBufferedImageTask(MozillaBrowserCanvas canvas, boolean full){
        super(canvas);
        this.full = full;
    }
    
    public boolean task(TaskContext tc){

        if (canvas.getNativePointer() != 0 ){
            setResult(NativeMozillaLibrary.savePageToBufferedImage(canvas.getNativePointer(), full));
            return false; // Ok - we are done
        }
        
        if (count++ < 50)   return true; // no mozilla instance yet - wait for it.
            
        setResult(null);
        return false; // no result.
    }
    
}
