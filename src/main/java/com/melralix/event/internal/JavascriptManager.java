package com.melralix.event.internal;

import com.melralix.event.JavascriptEvent;
import com.melralix.event.JavascriptListener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Keeps the JavascriptListeners of a browser; each inner functor hands an event to one listener method.
 */
public class JavascriptManager extends EventListenerManager {
	public class StatusChange implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((JavascriptListener) listener).onJavascriptStatusChange((JavascriptEvent) event);
		}
	}
}
