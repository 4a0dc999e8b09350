package com.melralix.linux;

import com.melralix.event.KeyEvent;

//**************************************************************
//* NOTES: This class creates the keys events and propogates
//* those events through the canvas.
//**************************************************************
public class KeysEvents extends CanvasEvent {
    public static final int DOMKEYPRESS = 7;
    
    public static final int DOMKEYUP = 8;
    
    public static final int DOMKEYDOWN = 9;
    
    protected int eventType;
    
    protected int modifiers;
    
    protected int keyCode;
    
    protected char keyChar;
    
    // constructor
    public KeysEvents(MozillaBrowserCanvas a_canvas, int eventType, int modifiers, int keyCode, char keyChar) {
        super(a_canvas);
        // the Enter key code 13 is passed on as 10
        if (keyCode == 13){
            keyCode = 10;
        }
        
        this.eventType = eventType;
        this.modifiers = modifiers;
        this.keyCode = keyCode;
        this.keyChar = keyChar;
    }
    
    // propogate
    public void propogate() {
        boolean doit = MozillaPopupLinux.debugMode;
        
        // when doit is set, the cases fall through to the next one
        switch (eventType) {
            case KeysEvents.DOMKEYPRESS:
                canvas.domKeyPressPropogator(new KeyEvent(canvas, 401, modifiers, keyCode, keyChar));
                if (!doit)
                    break;
            case KeysEvents.DOMKEYDOWN:
                canvas.domKeyDownPropogator(new KeyEvent(canvas, 401, modifiers, keyCode, keyChar));    
                if (!doit)
                    break;
            case KeysEvents.DOMKEYUP:
                canvas.domKeyUpPropogator(new KeyEvent(canvas, 402, modifiers, keyCode, keyChar));
                if (!doit)
                    break;
            default:
                
        }
    }
}
