package com.melralix.event;

import java.util.EventObject;

/**
 * A change of a document's scroll position.
 */
public class ScrollEvent extends EventObject {
	protected long x;
	protected long y;

	public ScrollEvent(Object source, long x, long y) {
		super(source);
		this.x = x;
		this.y = y;
	}

	public long getX() {
		return x;
	}

	public long getY() {
		return y;
	}
}
