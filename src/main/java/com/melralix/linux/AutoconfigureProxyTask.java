package com.melralix.linux;

class AutoconfigureProxyTask extends CanvasTask {
	private String url;

	public AutoconfigureProxyTask(MozillaBrowserCanvas canvas, String url) {
		super(canvas);
		this.url = url;
	}

	public boolean task(TaskContext tc) {
		if (canvas.getNativePointer() != 0) {
			NativeMozillaLibrary.autoconfigureProxy(url);
			return false; // Ok - we are done
		}
		return true; // no mozilla instance yet - wait for it.
	}
}
