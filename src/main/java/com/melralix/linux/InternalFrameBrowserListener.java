package com.melralix.linux;

import com.melralix.event.BrowserAdapter;
import com.melralix.event.BrowserEvent;

import javax.swing.JInternalFrame;

/*
 * Shows the page title in the internal frame that holds the canvas.
 */
final class InternalFrameBrowserListener extends BrowserAdapter {
	final MozillaBrowserCanvas canvas;
	final JInternalFrame frame;

	InternalFrameBrowserListener(MozillaBrowserCanvas canvas, JInternalFrame frame) {
		this.canvas = canvas;
		this.frame = frame;
	}

	public void onTitleChange(BrowserEvent e) {
		frame.setTitle(e.getTitle());
	}
}
