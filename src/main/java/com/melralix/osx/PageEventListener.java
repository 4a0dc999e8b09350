package com.melralix.osx;

import com.melralix.event.BrowserAdapter;
import com.melralix.event.BrowserEvent;

/**
 * Blocks the loads of the URLs added with addBlockedURL.
 */
final class PageEventListener extends BrowserAdapter {
	final MozillaBrowserCanvasOSX canvas;

	PageEventListener(MozillaBrowserCanvasOSX canvas) {
		this.canvas = canvas;
	}

	public void onLoadIntercept(BrowserEvent e) {
		if (canvas.blockedURLs.contains(e.getURL())) {
			e.blockLoad();
		}
	}
}
