/*
 * Routes window events to WindowListeners: each inner functor casts the listener to WindowListener
 * and the event to WindowEvent, then calls one callback. The functors must be created from a
 * manager instance.
 */
package com.melralix.event.internal;

import com.melralix.event.WindowEvent;
import com.melralix.event.WindowListener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Keeps the WindowListeners of a browser; each inner functor hands an event to one listener method.
 */
public class WindowManager extends EventListenerManager {
	public class NewWindow implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((WindowListener) listener).onNewWindow((WindowEvent) event);
		}
	}

	public class WindowResize implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((WindowListener) listener).onWindowResize((WindowEvent) event);
		}
	}

	public class WindowDestroy implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((WindowListener) listener).onWindowDestroy((WindowEvent) event);
		}
	}
}
