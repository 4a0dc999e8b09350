package com.melralix.linux;

class CanGoBackTask extends ResultTask{
  public CanGoBackTask(final MozillaBrowserCanvas c){
    super(c);
  }

  public boolean task(final TaskContext c){
    if(canvas.getNativePointer()!=0){
      final boolean check=NativeMozillaLibrary.canGoBack(canvas.getNativePointer());
      setResult(new Boolean(check));
      if(!MozillaPopupLinux.branchGuard)
        return false;
    }
    setResult(new Boolean(false));
    return false;
  }
}
