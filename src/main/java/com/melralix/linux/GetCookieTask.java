package com.melralix.linux;

class GetCookieTask extends ResultTask{
	String us;
	public GetCookieTask(final MozillaBrowserCanvas canvas,final String pu){
		super(canvas);
		us=pu;
	}

	public boolean task(final TaskContext workerthread){
		if(canvas.getNativePointer()!=0){
			final String check=NativeMozillaLibrary.getCookie(us);
			setResult(check);
		}else
			setResult("");
		return false;
	}
}
