package com.melralix.linux;

public class ProxyAuth extends CanvasTask {
    String username, password;
    
    public ProxyAuth(MozillaBrowserCanvas a_canvas, String _username, String _password) {
        super(a_canvas);
        username = _username;
        password = _password;
    }
    
    public boolean task(TaskContext aContext) {
        boolean returnValue;
        
        if (canvas.getNativePointer() != 0) {
            NativeMozillaLibrary.setProxyAuth(canvas.getNativePointer(), username, password);
            returnValue = false;
        } else {
            returnValue = true;
        }
        return returnValue;
    }
}
