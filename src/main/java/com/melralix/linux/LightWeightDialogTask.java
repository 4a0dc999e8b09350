package com.melralix.linux;

import java.awt.image.BufferedImage;

/*
 * Puts a picture of the page in place of the canvas while a lightweight dialog is shown.
 */
class LightWeightDialogTask implements Runnable {
	protected MozillaBrowserCanvas canvas;
	protected boolean firstShow;

	LightWeightDialogTask(MozillaBrowserCanvas canvas, boolean firstShow) {
		this.canvas = canvas;
		this.firstShow = firstShow;
	}

	public void run() {
		synchronized (canvas) {
			canvas.lightWeightDialogCount += 1;
			if (canvas.lightWeightPanel == null || (!firstShow && !canvas.isVisible())) {
				return;
			}
		}
		BufferedImage picture = canvas.saveToBufferedImage(false);
		canvas.lightWeightPanel.setBuffered(picture);
		canvas.setVisible(false);
	}
}
