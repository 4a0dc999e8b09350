/*
 * Sends an image id alone to the native view with message 640; MakeImageTask sends such an id
 * together with its image under 630.
 */
package com.melralix.osx;

class RemoveImageTask extends BrowserTask {
	protected Integer imageId;

	RemoveImageTask(NativeBrowserCanvas canvas, Integer imageId) {
		super(canvas);
		this.imageId = imageId;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(640, imageId);
		return false;
	}
}
