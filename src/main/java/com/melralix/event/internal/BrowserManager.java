/*
 * Routes browser navigation events to BrowserListeners: each inner class is a functor whose
 * propogate casts the listener to BrowserListener and the event to BrowserEvent, then calls
 * exactly one callback. A listener or event of another type makes the cast throw
 * ClassCastException. The functors are inner classes, so an instance needs an enclosing manager,
 * as in manager.new URLChange().
 */
package com.melralix.event.internal;

import com.melralix.event.BrowserEvent;
import com.melralix.event.BrowserListener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Keeps the BrowserListeners of a browser; each inner functor hands an event to one listener method.
 */
public class BrowserManager extends EventListenerManager {
	public class URLChange implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((BrowserListener) listener).onURLChange((BrowserEvent) event);
		}
	}

	public class TitleChange implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((BrowserListener) listener).onTitleChange((BrowserEvent) event);
		}
	}

	public class LinkChange implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((BrowserListener) listener).onLinkChange((BrowserEvent) event);
		}
	}

	public class BeforeNavigate implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((BrowserListener) listener).onBeforeNavigate((BrowserEvent) event);
		}
	}

	/**
	 * Calls onNavigationCancelled, whose spelling differs from this class name.
	 */
	public class NavigationCanceled implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((BrowserListener) listener).onNavigationCancelled((BrowserEvent) event);
		}
	}

	/**
	 * Calls onLoadIntercept; a listener that calls blockLoad() on the event sets a flag that
	 * whoever dispatched it can then read through getBlockLoad().
	 */
	public class BlockLoad implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((BrowserListener) listener).onLoadIntercept((BrowserEvent) event);
		}
	}

	public class ContextMenu implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((BrowserListener) listener).onContextMenu((BrowserEvent) event);
		}
	}
}
