package com.melralix.osx;

/**
 * An event of a native browser view, handed to the listeners of its canvas when it is run.
 */
public abstract class CanvasEvent extends Thread {
	protected NativeBrowserCanvas canvas;

	public CanvasEvent(NativeBrowserCanvas canvas) {
		this.canvas = canvas;
	}

	public abstract void propogate();

	public Object getResult() {
		return null;
	}

	public void run() {
		propogate();
	}
}
