package com.melralix.osx;

import com.melralix.event.BrowserEvent;

public class OnBlockLoad extends CanvasEvent{
  protected ResultHolder result;
  protected BrowserEvent e;

  public OnBlockLoad(NativeBrowserCanvas c,String tocheck){
    super(c);
    e=new BrowserEvent(c);
    e.setURL(tocheck);
    result=new ResultHolder();
  }

  @Override
  public void propogate(){
    boolean check=canvas.shouldBlockLoad(e);
    setResult(new Integer(check ? 1 : 0));
  }

  @Override
  public Object getResult(){
    return result.get();
  }

  protected void setResult(Object o){
    result.set(o);
  }
}
