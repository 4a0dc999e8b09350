package com.melralix.event.internal;

import com.melralix.event.ScrollEvent;
import com.melralix.event.ScrollPositionListener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Keeps the ScrollPositionListeners of a browser; each inner functor hands an event to one listener method.
 */
public class ScrollManager extends EventListenerManager {
	public class OnScrollPositionChange implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((ScrollPositionListener) listener).onScrollPositionChange((ScrollEvent) event);
		}
	}
}
