/*
 * Routes mouse events to MouseListeners: each inner functor casts the listener to MouseListener
 * and the event to this package's MouseEvent, then calls one callback. A plain AWT MouseEvent
 * fails that cast, so senders must build the package's own type.
 */
package com.melralix.event.internal;

import com.melralix.event.MouseEvent;
import com.melralix.event.MouseListener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Keeps the MouseListeners of a browser; each inner functor hands an event to one listener method.
 */
public class MouseManager extends EventListenerManager {
	public class OnClick implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((MouseListener) listener).onClick((MouseEvent) event);
		}
	}

	/**
	 * Double clicks have a functor of their own, apart from OnClick.
	 */
	public class OnDoubleClick implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((MouseListener) listener).onDoubleClick((MouseEvent) event);
		}
	}

	public class OnMouseDown implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((MouseListener) listener).onMouseDown((MouseEvent) event);
		}
	}

	public class OnMouseUp implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((MouseListener) listener).onMouseUp((MouseEvent) event);
		}
	}
}
