/*
 * Carries a document's new width and height, set by the constructor, to SizeListeners.
 */
package com.melralix.event;

import java.util.EventObject;

/**
 * A change of a document's size.
 */
public class SizeEvent extends EventObject {
	protected long width;
	protected long height;

	/**
	 * Both sizes are long values and are stored without any range check.
	 */
	public SizeEvent(Object source, long width, long height) {
		super(source);
		this.width = width;
		this.height = height;
	}

	public long getWidth() {
		return width;
	}

	public long getHeight() {
		return height;
	}
}
