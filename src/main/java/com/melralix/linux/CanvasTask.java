package com.melralix.linux;

/*
 * Class - CanvasTask
 * 	A job for the control queue thread, which alone talks to the native browser.
 * 	task() returns true while the job must run again in the next round.
 */
public abstract class CanvasTask {
	protected MozillaBrowserCanvas canvas;

	public CanvasTask(MozillaBrowserCanvas canvas) {
		this.canvas = canvas;
	}

	public abstract boolean task(TaskContext tc);

	public Object getResult() {
		return null;
	}
}
