/*
 * Reports a scroll position to the document itself rather than to any canvas manager: the
 * document's own propagator gets a ScrollEvent built from the document and x, y.
 */
package com.melralix.osx;

import com.melralix.dom.osx.Document;
import com.melralix.event.ScrollEvent;

/**
 * A change of a document's scroll position.
 */
class ScrollChangeRunnable extends CanvasEvent {
	protected Document document;
	protected long x;
	protected long y;

	ScrollChangeRunnable(NativeBrowserCanvas canvas, Document document, long x, long y) {
		super(canvas);
		this.document = document;
		this.x = x;
		this.y = y;
	}

	public void propogate() {
		document.scrollOnScrollPositionChangePropogator(new ScrollEvent(document, x, y));
	}
}
