package com.melralix.linux;

class GetDocumentTask extends ResultTask{
	public GetDocumentTask(final MozillaBrowserCanvas canvas){
		super(canvas);
	}

	public boolean task(final TaskContext workerthread){
		final int result=NativeMozillaLibrary.getDocument(canvas.getNativePointer());
		setResult(new Integer(result));
		return false;
	}
}
