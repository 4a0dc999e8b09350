package com.melralix.event.internal;

import com.melralix.event.PromptEvent;
import com.melralix.event.PromptListener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Keeps the PromptListeners of a browser; each inner functor hands an event to one listener method.
 */
public class PromptManager extends EventListenerManager {
	public class PromptDialog implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((PromptListener) listener).onPromptDialog((PromptEvent) event);
		}
	}
}
