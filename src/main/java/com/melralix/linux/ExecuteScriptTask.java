package com.melralix.linux;

/*
 * Class - ExecuteScriptTask 
 * 	Task to execute JavaScript
 * 
 */
class ExecuteScriptTask extends CanvasTask{
    
    String script;
    
    public ExecuteScriptTask(MozillaBrowserCanvas canvas, String script){
        super(canvas);
        this.script = script;
    }
    
    public boolean task(TaskContext arg0) {
    	NativeMozillaLibrary.executeScript(canvas.getNativePointer(), script);
        return false;
    }
}
