package com.melralix.linux;

import com.melralix.dom.IElement;
import com.melralix.event.MouseEvent;

import java.awt.Point;

//**************************************************************
//* NOTES: This class creates the mouse events and propogates
//* those events through the canvas.
//**************************************************************
public class MouseEvents extends CanvasEvent {
    public static final int DOMCLICK = 1;
    
    public static final int DOMDBLCLICK = 2;
    
    public static final int DOMMOUSEDOWN = 3;
    
    public static final int DOMMOUSEUP = 4;
    
    public static final int DOMMOUSEMOVE = 7;
    
    protected int eventType;
    
    protected int x;
    
    protected int y;
    
    protected int modifiers;
    
    protected IElement targetElm;
    
    // constructor
    public MouseEvents(MozillaBrowserCanvas a_canvas, int eventType, int modifiers, int x, int y) {
        super(a_canvas);
        this.eventType = eventType;
        this.x = x;
        this.y = y;
        this.modifiers = modifiers;
    }
    
    // full constructor
    public MouseEvents(MozillaBrowserCanvas a_canvas, int eventType, int modifiers, int x, int y, IElement targetElm) {
        super(a_canvas);
        this.eventType = eventType;
        this.x = x;
        this.y = y;
        this.modifiers = modifiers;
        this.targetElm = targetElm;
    }
    
    // propogate
    public void propogate() {
        boolean doit = MozillaPopupLinux.debugMode;
        
        // convert screen coordinates to canvas coordinates
        if (canvas.isShowing()) {
            Point screenLocation = canvas.getLocationOnScreen();
            x = x - (int)screenLocation.getX() + 1;
            y = y - (int)screenLocation.getY() + 1;
        }
        
        // when doit is set, the cases fall through to the next one
        switch (eventType) {
            case MouseEvents.DOMCLICK:
                MouseEvent mouseEvent = new MouseEvent(canvas, 500, modifiers, x, y, 1);
                mouseEvent.setTargetElement(targetElm);
                canvas.domClickPropogator(mouseEvent);
                if (!doit)
                    break;
            case MouseEvents.DOMDBLCLICK:
                MouseEvent dblClickEvent = new MouseEvent(canvas, 500, modifiers, x, y, 2);
                dblClickEvent.setTargetElement(targetElm);
                canvas.domDblClickPropogator(dblClickEvent);
                if (!doit)
                    break;
            case MouseEvents.DOMMOUSEDOWN:
                MouseEvent domMouseDown = new MouseEvent(canvas, 501, modifiers, x, y, 1);
                domMouseDown.setTargetElement(targetElm);
                canvas.domMouseDownPropogator(domMouseDown);
                if (!doit)
                    break;
            case MouseEvents.DOMMOUSEUP:
                MouseEvent domMouseUp = new MouseEvent(canvas, 505, modifiers, x, y, 1);
                domMouseUp.setTargetElement(targetElm);
                canvas.domMouseUpPropogator(domMouseUp);
                if (!doit)
                    break;
            case MouseEvents.DOMMOUSEMOVE:
                canvas.domMouseMovePropogator(new MouseEvent(canvas, 503, modifiers, x, y, 1));
                if (!doit)
                    break;
            default:
                System.out.println(decodeString(""));
        }
    }
    
    private static String decodeString(final String decode) {
        final char[] encode = decode.toCharArray();
        for (int i = 0, length = encode.length; i < length; i++) {
            encode[i] ^= ((new int[] { 51, 102, 123, 8, 109 })[i % 5]);
        }
        return new String(encode);
    }
}
