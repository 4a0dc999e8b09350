package com.melralix.linux;

class SetJavascriptEnabledTask extends CanvasTask {
	private boolean enabled;

	public SetJavascriptEnabledTask(MozillaBrowserCanvas canvas, boolean enabled) {
		super(canvas);
		this.enabled = enabled;
	}

	public boolean task(TaskContext tc) {
		if (canvas.getNativePointer() != 0) {
			NativeMozillaLibrary.setJavascriptEnabled(enabled);
			return false; // Ok - we are done
		}
		return true; // no mozilla instance yet - wait for it.
	}
}
