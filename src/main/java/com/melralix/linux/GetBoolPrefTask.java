package com.melralix.linux;

class GetBoolPrefTask extends ResultTask{
  String prefName;

  public GetBoolPrefTask(final MozillaBrowserCanvas canvas,final String pref){
    super(canvas);
    prefName=pref;
  }

  public boolean task(final TaskContext workerthread){
    if(canvas.getNativePointer()!=0){
      final int check=NativeMozillaLibrary.getBoolPref(prefName);
      setResult(new Integer(check));
    }else
      setResult(new Integer(0));
    return false;
  }
}
