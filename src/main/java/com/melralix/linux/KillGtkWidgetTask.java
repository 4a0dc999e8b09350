package com.melralix.linux;

class KillGtkWidgetTask extends ResultTask{
	public KillGtkWidgetTask(final MozillaBrowserCanvas canvas){
		super(canvas);
	}

	public boolean task(final TaskContext workerthread){
		if(canvas.getNativePointer()!=0){
			NativeMozillaLibrary.killGtkWidget(canvas.getNativePointer());
			setResult("");
		}else
			setResult("");
		return false;
	}
}
