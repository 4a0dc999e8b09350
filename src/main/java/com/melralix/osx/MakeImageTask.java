/*
 * Sends an image and its id to the native view with message 630, packed as an Object[] of the id
 * first and then the image.
 */
package com.melralix.osx;

import java.awt.image.BufferedImage;

class MakeImageTask extends BrowserTask {
	protected BufferedImage image;
	protected Integer imageId;

	MakeImageTask(NativeBrowserCanvas canvas, BufferedImage image, Integer imageId) {
		super(canvas);
		this.image = image;
		this.imageId = imageId;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(630, new Object[] { imageId, image });
		return false;
	}
}
