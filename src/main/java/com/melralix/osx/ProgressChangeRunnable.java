/*
 * Reports load progress to the network listeners as a pair. For example, progress 30 of
 * maxProgress 120 is set unchanged as (30, 120), and no ratio is worked out here.
 */
package com.melralix.osx;

import com.melralix.event.NetworkEvent;

/**
 * Progress of a page load.
 */
class ProgressChangeRunnable extends CanvasEvent {
	protected int progress;
	protected int maxProgress;

	ProgressChangeRunnable(NativeBrowserCanvas canvas, int progress, int maxProgress) {
		super(canvas);
		this.progress = progress;
		this.maxProgress = maxProgress;
	}

	public void propogate() {
		NetworkEvent e = new NetworkEvent(canvas);
		e.setProgress(progress, maxProgress);
		canvas.networkManager.propogate(canvas.networkManager.new ProgressChange(), e);
	}
}
