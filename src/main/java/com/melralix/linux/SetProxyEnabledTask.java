package com.melralix.linux;

class SetProxyEnabledTask extends CanvasTask {
	private int mode;

	public SetProxyEnabledTask(MozillaBrowserCanvas canvas, int mode) {
		super(canvas);
		this.mode = mode;
	}

	public boolean task(TaskContext tc) {
		if (canvas.getNativePointer() != 0) {
			NativeMozillaLibrary.useProxy(mode);
			return false; // Ok - we are done
		}
		return true; // no mozilla instance yet - wait for it.
	}
}
