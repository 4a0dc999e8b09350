package com.melralix.linux;

class GetCookieModeTask extends ResultTask{
	public GetCookieModeTask(final MozillaBrowserCanvas canvas){
		super(canvas);
	}

	public boolean task(final TaskContext workerthread){
		final int result=NativeMozillaLibrary.getCookieMode();
		setResult(new Integer(result));
		return false;
	}
}
