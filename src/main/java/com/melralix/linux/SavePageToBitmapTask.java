package com.melralix.linux;

/*
 * Class - SavePageToBitmapTask 
 * 	Class to do a rendering operation
 * 	in the native thread.
 */
class SavePageToBitmapTask extends ResultTask{
    protected String path;
    protected boolean full;
    
    public SavePageToBitmapTask(MozillaBrowserCanvas canvas, String pth, boolean fl){
        super(canvas);
        
        full = fl;
        path = pth;
    }
    
    public boolean task(TaskContext tc){

        if (canvas.getNativePointer() != 0 ){
            int result = NativeMozillaLibrary.savePageToBitmapImage(path, full, canvas.getNativePointer());
            setResult(new Integer(result));
            return false; // Ok - we are done
        }
        return true; // no mozilla instance yet - wait for it.

    }
    
}
