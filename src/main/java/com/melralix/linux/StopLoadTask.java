package com.melralix.linux;

class StopLoadTask extends CanvasTask {

	public StopLoadTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext tc) {
		if (canvas.getNativePointer() != 0) {
			NativeMozillaLibrary.stopLoad(canvas.getNativePointer());
			return false; // Ok - we are done
		}
		return true; // no mozilla instance yet - wait for it.
	}
}
