package com.melralix.linux;

/*
 * Class - CanvasEvent
 * 	An event of the native browser, handed to the listeners of its canvas when it is run.
 */
public abstract class CanvasEvent extends Thread {
	protected MozillaBrowserCanvas canvas;

	public CanvasEvent(MozillaBrowserCanvas canvas) {
		this.canvas = canvas;
	}

	public abstract void propogate();

	public void run() {
		propogate();
	}
}
