package com.melralix.linux;

class GetIntPrefTask extends ResultTask{
	String p;
	public GetIntPrefTask(final MozillaBrowserCanvas canvas,final String pref){
		super(canvas);
		p=pref;
	}

	public boolean task(final TaskContext workerthread){
		if(canvas.getNativePointer()!=0){
			final int result=NativeMozillaLibrary.getIntPref(p);
			setResult(new Integer(result));
		}else
			setResult(new Integer(0));
		return false;
	}
}
