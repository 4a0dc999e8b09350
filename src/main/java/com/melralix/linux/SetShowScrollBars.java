package com.melralix.linux;

public class SetShowScrollBars extends CanvasTask{
    protected boolean showScrolls;
    
    public SetShowScrollBars(MozillaBrowserCanvas canvas, boolean shS){
        super(canvas);
        
        showScrolls = shS;
    }
    
    public boolean task(TaskContext tc){

        if (canvas.getNativePointer() != 0 ){
        	NativeMozillaLibrary.setShowScrollBars(canvas.getNativePointer(), showScrolls);
            return false; // Ok - we are done
        }
        return true; // no mozilla instance yet - wait for it.

    }
    
}
