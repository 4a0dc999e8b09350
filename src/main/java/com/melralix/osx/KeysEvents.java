package com.melralix.osx;

import com.melralix.event.KeyEvent;

public class KeysEvents extends CanvasEvent{
  public static final int DOMKEYPRESS=7;
  public static final int DOMKEYUP=8;
  public static final int DOMKEYDOWN=9;
  protected int eventType;
  protected int modifiers;
  protected int keyCode;
  protected char keyChar;

  public KeysEvents(NativeBrowserCanvas c,final int eventType,final int modifiers,final int keyCode,final char keyChar){
    super(c);
    this.eventType=eventType;
    this.modifiers=modifiers;
    this.keyCode=keyCode;
    this.keyChar=keyChar;
  }

  @Override
  public void propogate(){
    final boolean guard=NativeMozillaLibrary.flowGuard;
    switch(eventType){
      case DOMKEYPRESS: //keyPressed
        canvas.dispatchKeyPress(new KeyEvent(canvas,400,modifiers,0,keyChar));
        if(!guard)
          return;
      case DOMKEYDOWN:
        canvas.dispatchKeyDown(new KeyEvent(canvas,401,modifiers,keyCode,keyChar));
        if(!guard)
          return;
      case DOMKEYUP: //keyReleased
        canvas.dispatchKeyUp(new KeyEvent(canvas,402,modifiers,keyCode,keyChar));
        break;
    }
  }
}
