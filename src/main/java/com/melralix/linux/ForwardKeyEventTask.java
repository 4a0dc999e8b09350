package com.melralix.linux;

import java.awt.event.KeyEvent;

/*
 * Class - ForwardKeyEventTask 
 * 	Task to send a key event to backend Mozilla.
 */
class ForwardKeyEventTask extends CanvasTask{
    protected int eventType;
    protected int modifiers;
    protected int keyCode;
    protected char keyChar;
    protected long when;
    
    public ForwardKeyEventTask(MozillaBrowserCanvas canvas, int eid, int kC, int mod, long when, 
            char kc){
        super(canvas);
        
        eventType = eid;
        modifiers = mod;
        this.when = when;
        keyCode = kC;
        keyChar = kc;
    }
    
    public boolean task(TaskContext arg0) {
        switch(keyCode){
		    case KeyEvent.VK_BACK_SPACE:
		    	keyChar = (char)65288;
	    	    if (MozillaPopupLinux.debugMode){
	    	      keyChar = (char)65421;
	    	    }
	    	    break;
		    case KeyEvent.VK_ENTER:
		    	keyChar = (char)65421;
		    	break;
        }
        
        NativeMozillaLibrary.forwardKeyEvent(canvas.getNativePointer(), eventType, keyChar, when, modifiers);
        return false;
    }

    
    
    
}
