package com.melralix.linux;

class GetUrlTask extends ResultTask{
	public GetUrlTask(final MozillaBrowserCanvas canvas){
		super(canvas);
	}

	public boolean task(final TaskContext workerthread){
		if(canvas.getNativePointer()!=0){
			final String check=NativeMozillaLibrary.getURL(canvas.getNativePointer());
			setResult(check);
		}else
			setResult("");
		return false;
	}
}
