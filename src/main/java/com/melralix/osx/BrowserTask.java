package com.melralix.osx;

/**
 * A job for the control queue thread, which talks to the native browser views. task() returns true
 * while the job must run again in the next round (the view is not there yet).
 */
abstract class BrowserTask {
	protected NativeBrowserCanvas canvas;

	BrowserTask(NativeBrowserCanvas canvas) {
		this.canvas = canvas;
	}

	public abstract boolean task();
}
