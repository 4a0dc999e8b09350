package com.melralix.linux;

class SelectAllTask extends CanvasTask{

	public SelectAllTask(MozillaBrowserCanvas canvas){
	    super(canvas);
	}
	
	public boolean task(TaskContext tc) {
	    if (canvas.getNativePointer() != 0) {
	    	NativeMozillaLibrary.selectAll(canvas.getNativePointer());
	        return false; // Ok - we are done
	    } 
	    
	    return true;
	}

}
