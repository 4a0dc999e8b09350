package com.melralix.linux;

public class ScrollToY extends CanvasTask{
    protected int yPos;
    
    public ScrollToY(MozillaBrowserCanvas canvas, int py){
        super(canvas);
        
        yPos = py;
    }
    
    public boolean task(TaskContext tc){

        if (canvas.getNativePointer() != 0 ){
        	NativeMozillaLibrary.scrollToY(canvas.getNativePointer(), yPos);
            return false; // Ok - we are done
        }
        return true; // no mozilla instance yet - wait for it.

    }
    
}
