package com.melralix.linux;

import com.melralix.event.BrowserAdapter;
import com.melralix.event.BrowserEvent;

/*
 * Blocks the loads of the URLs added with addBlockedURL.
 */
final class PageStateListener extends BrowserAdapter {
	final MozillaBrowserCanvas canvas;

	PageStateListener(MozillaBrowserCanvas canvas) {
		this.canvas = canvas;
	}

	public void onLoadIntercept(BrowserEvent e) {
		if (canvas.blockedURLs.contains(e.getURL())) {
			e.blockLoad();
		}
	}
}
