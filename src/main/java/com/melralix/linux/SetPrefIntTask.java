package com.melralix.linux;

class SetPrefIntTask extends CanvasTask {
	private String prefName;
	private int prefValue;

	public SetPrefIntTask(MozillaBrowserCanvas canvas, String prefName, int prefValue) {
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
