package com.melralix.event.internal;

import com.melralix.event.SizeEvent;
import com.melralix.event.SizeListener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Keeps the SizeListeners of a browser; each inner functor hands an event to one listener method.
 */
public class SizeManager extends EventListenerManager {
	public class OnSizeChange implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((SizeListener) listener).onSizeChange((SizeEvent) event);
		}
	}
}
