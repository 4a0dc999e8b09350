/*
 * Receives scroll position changes as ScrollEvents, called through ScrollManager's functor.
 */
package com.melralix.event;

import java.util.EventListener;

public interface ScrollPositionListener extends EventListener {
	public void onScrollPositionChange(ScrollEvent e);
}
