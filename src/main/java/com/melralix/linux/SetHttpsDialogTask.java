package com.melralix.linux;

class SetHttpsDialogTask extends CanvasTask {
	private boolean disabled;

	public SetHttpsDialogTask(MozillaBrowserCanvas canvas, boolean disabled) {
		super(canvas);
		this.disabled = disabled;
	}

	public boolean task(TaskContext tc) {
		if (canvas.getNativePointer() != 0) {
			NativeMozillaLibrary.setHttpsDialog(!disabled);
			return false; // Ok - we are done
		}
		return true; // no mozilla instance yet - wait for it.
	}
}
