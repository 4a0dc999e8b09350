/*
 * Routes key events to KeyListeners: each inner functor casts the listener to KeyListener and the
 * event to this package's KeyEvent, not the AWT one, then calls one callback. A plain AWT KeyEvent
 * therefore fails the cast.
 */
package com.melralix.event.internal;

import com.melralix.event.KeyEvent;
import com.melralix.event.KeyListener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Keeps the KeyListeners of a browser; each inner functor hands an event to one listener method.
 */
public class KeyManager extends EventListenerManager {
	public class OnKeyDown implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((KeyListener) listener).onKeyDown((KeyEvent) event);
		}
	}

	public class OnKeyUp implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((KeyListener) listener).onKeyUp((KeyEvent) event);
		}
	}

	public class OnKeyPress implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((KeyListener) listener).onKeyPress((KeyEvent) event);
		}
	}
}
