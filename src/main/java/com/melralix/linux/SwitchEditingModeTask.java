package com.melralix.linux;

/*
 * Class - SwitchEditingModeTask 
 * 	Task to switch editing mode
 * 
 */
class SwitchEditingModeTask extends CanvasTask{
    
    boolean editable;
    
    public SwitchEditingModeTask(MozillaBrowserCanvas canvas, boolean ed){
        super(canvas);
        editable = ed;
    }
	
	public boolean task(TaskContext tc){

	    if (canvas.getNativePointer() != 0 ){
	    	NativeMozillaLibrary.switchEditingMode(canvas.getNativePointer(), editable);
	        return false; // Ok - we are done
	    }
	    return true; // no mozilla instance yet - wait for it.

	}

}
