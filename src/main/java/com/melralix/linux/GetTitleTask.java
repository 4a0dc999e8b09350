package com.melralix.linux;

class GetTitleTask extends ResultTask{
	public GetTitleTask(final MozillaBrowserCanvas canvas){
		super(canvas);
	}

	public boolean task(final TaskContext workerthread){
		if(canvas.getNativePointer()!=0){
			final String check=NativeMozillaLibrary.getTitle(canvas.getNativePointer());
			setResult(check);
		}else
			setResult("");
		return false;
	}
}
