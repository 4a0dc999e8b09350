package com.melralix.linux;

import com.melralix.event.BrowserEvent;

public class OnBlockLoad extends CanvasEvent {
    
    protected BrowserEvent event;
    protected ResultHolder result;
    
    // constructor
    public OnBlockLoad(MozillaBrowserCanvas a_canvas, String _url) {
        super(a_canvas);
        event = new BrowserEvent(a_canvas);
        event.setURL(_url);
        result = new ResultHolder();
    }
    
    // propogate
    public void propogate() {
        boolean b = canvas.dispatchBlockLoad(event);
        this.setResult(new Integer(b ? 1 : 0));

    }
    
    protected void setResult(Object aResult) {
        result.set(aResult);
    }
    
    public Object getResult() {
        return result.get();
    }
}
