package com.melralix.linux;

class ShowAboutBoxTask extends CanvasTask {

	public ShowAboutBoxTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext tc) {
		if (canvas.getNativePointer() != 0) {
			NativeMozillaLibrary.showAbout(canvas.getNativePointer());
			return false; // Ok - we are done
		}
		return true; // no mozilla instance yet - wait for it.
	}
}
