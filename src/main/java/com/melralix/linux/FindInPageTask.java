package com.melralix.linux;

class FindInPageTask extends ResultTask{
  String text;
  boolean matchCase;
  boolean backwards;
  boolean wrapAround;
  boolean highlight;

  public FindInPageTask(final MozillaBrowserCanvas canvas,final String s,final boolean cas,final boolean back,final boolean wrap,final boolean high){
    super(canvas);
    text=s;
    matchCase=cas;
    backwards=back;
    wrapAround=wrap;
    highlight=high;
  }

  public boolean task(final TaskContext workerthread){
    final int check=NativeMozillaLibrary.findInPage(canvas.getNativePointer(),text,matchCase,backwards,wrapAround,highlight);
    setResult(new Integer(check));
    return false;
  }
}
