package com.melralix.linux;

/*
 * Class - MozillaInitTask
 * 	First task of the control queue: loads the native libraries on its thread.
 */
class MozillaInitTask extends CanvasTask {
	public MozillaInitTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext tc) {
		NativeMozillaLibrary.loadNativeLibraries();
		NativeMozillaLibrary.initPaths();
		return false;
	}
}
