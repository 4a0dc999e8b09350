package com.melralix.linux;

public class ScrollToX extends CanvasTask{
    protected int xPos;
    
    public ScrollToX(MozillaBrowserCanvas canvas, int px){
        super(canvas);
        xPos = px;
    }
    
    public boolean task(TaskContext tc){

        if (canvas.getNativePointer() != 0 ){
        	NativeMozillaLibrary.scrollToX(canvas.getNativePointer(), xPos);
            return false; // Ok - we are done
        }
        return true; // no mozilla instance yet - wait for it.

    }


    
}
