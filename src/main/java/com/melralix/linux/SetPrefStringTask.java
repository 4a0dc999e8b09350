package com.melralix.linux;

class SetPrefStringTask extends CanvasTask {
	private String prefName;
	private String prefValue;

	public SetPrefStringTask(MozillaBrowserCanvas canvas, String prefName, String prefValue) {
		super(canvas);
		this.prefName = prefName;
		this.prefValue = prefValue;
	}

	public boolean task(TaskContext tc) {
		if (canvas.getNativePointer() != 0) {
			NativeMozillaLibrary.setPrefProperty(prefName, prefValue);
			return false; // Ok - we are done
		}
		return true; // no mozilla instance yet - wait for it.
	}
}
