package com.melralix.linux;

class GetStringPrefTask extends ResultTask{
	String pref;
	public GetStringPrefTask(final MozillaBrowserCanvas canvas,final String name){
		super(canvas);
		pref=name;
	}

	public boolean task(final TaskContext workerthread){
		if(canvas.getNativePointer()!=0){
			final String result=NativeMozillaLibrary.getStringPref(pref);
			setResult(result);
		}else
			setResult("");
		return false;
	}
}
