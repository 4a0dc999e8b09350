package com.melralix.linux;

/*
 * Class - SetFocusTask 
 * 	Task to give focus to the child
 * 	component (in native terms).
 */
class SetFocusTask extends ResultTask{

    protected int flags;
    
    public SetFocusTask(MozillaBrowserCanvas canvas, int spFlags){
        super(canvas);
        flags = spFlags;
    }
    
    public boolean task(TaskContext tc){
    	NativeMozillaLibrary.setFocus(canvas.getNativePointer(), flags);
        setResult(new Object());
        
        return false;
    }

    
}
