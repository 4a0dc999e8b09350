package com.melralix.linux;

/*
 * Class - SendKeyTask 
 * 	Browser key event simulation
 * 
 */
class SendKeyTask extends CanvasTask {
    
	protected int keyC;
	protected int charC;
	
	public SendKeyTask(MozillaBrowserCanvas canvas, int keyC, int charC) {
		super(canvas);
		
		this.keyC = keyC;
		this.charC = charC;
	}
	
	public boolean task(TaskContext tc){

		if (canvas.getNativePointer() != 0 ){
			NativeMozillaLibrary.sendKeyToFocused(canvas.getNativePointer(), keyC, charC);
			return false; // Ok - we are done
		}
		return true; // no mozilla instance yet - wait for it.

	}
    
}
