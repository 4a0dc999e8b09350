package com.melralix.linux;

class SetCookieTask extends CanvasTask {
	private String cookieName;
	private String cookieValue;

	public SetCookieTask(MozillaBrowserCanvas canvas, String cookieName, String cookieValue) {
		super(canvas);
		this.cookieName = cookieName;
		this.cookieValue = cookieValue;
	}

	public boolean task(TaskContext arg0) {
		if (canvas.getNativePointer() != 0) {
			NativeMozillaLibrary.setCookie(cookieName, cookieValue);
			return false; // Ok - we are done
		}

		return true;
	}
}
