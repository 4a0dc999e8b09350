package com.melralix.event.internal;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Hands one event to one listener, calling the listener method of that kind of event.
 */
public interface EventListenerManager$Functor {
	public void propogate(EventListener listener, EventObject event);
}
