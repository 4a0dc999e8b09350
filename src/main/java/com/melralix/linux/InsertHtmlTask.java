package com.melralix.linux;

/*
 * Class - InsertHtmlTask 
 * 	Task to insert HTML
 * 
 */
class InsertHtmlTask extends CanvasTask{
    protected String html;
    
    public InsertHtmlTask(MozillaBrowserCanvas canvas, String ht){
        super(canvas);
        
        html = ht;
    }
    
    public boolean task(TaskContext tc){

        if (canvas.getNativePointer() != 0 ){
        	NativeMozillaLibrary.insertHTML(canvas.getNativePointer(), html);
            return false; // Ok - we are done
        }
        return true; // no mozilla instance yet - wait for it.

    }

    
    
}
