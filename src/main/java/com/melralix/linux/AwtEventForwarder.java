/*
 * Registered as an AWT event listener, it watches every dispatched event for focus moving away
 * from the canvas.
 */
package com.melralix.linux;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;

/*
 * Takes the native browser's focus away when another component gains the focus.
 */
final class AwtEventForwarder implements AWTEventListener {
	final MozillaBrowserCanvas canvas;
	final ControlQueue controls;

	AwtEventForwarder(MozillaBrowserCanvas canvas, ControlQueue controls) {
		this.canvas = canvas;
		this.controls = controls;
	}

	public void eventDispatched(AWTEvent e) {
		// Acts only when a component other than the canvas gains focus while the canvas flags that
		// it holds focus, so other events cause no native call.
		if (e.getID() == FocusEvent.FOCUS_GAINED && e.getSource() != canvas && canvas.hasFocus) {
			ResultTask sf = new SetFocusTask(canvas, 0);
			controls.schedule(sf);
			sf.getResult();
			// Cleared after the task is scheduled and its result fetched, so later focus gains
			// elsewhere skip the native call.
			canvas.hasFocus = false;
		}
	}
}
