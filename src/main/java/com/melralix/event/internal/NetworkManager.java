/*
 * Routes network notices to NetworkListeners: each inner functor's propogate casts the listener to
 * NetworkListener and the event to NetworkEvent, then calls one callback, so a wrong type throws
 * ClassCastException. The functors are inner classes, created from a manager instance such as
 * manager.new ProgressChange().
 */
package com.melralix.event.internal;

import com.melralix.event.NetworkEvent;
import com.melralix.event.NetworkListener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Keeps the NetworkListeners of a browser; each inner functor hands an event to one listener method.
 */
public class NetworkManager extends EventListenerManager {
	public class ProgressChange implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((NetworkListener) listener).onProgressChange((NetworkEvent) event);
		}
	}

	public class DocumentLoad implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((NetworkListener) listener).onDocumentLoad((NetworkEvent) event);
		}
	}

	/**
	 * Calls onDocumentComplete, so the end of a document load reaches listeners under that
	 * method's name.
	 */
	public class DocumentStop implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((NetworkListener) listener).onDocumentComplete((NetworkEvent) event);
		}
	}

	public class NetworkStatus implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((NetworkListener) listener).onNetworkStatus((NetworkEvent) event);
		}
	}

	public class NetworkError implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((NetworkListener) listener).onNetworkError((NetworkEvent) event);
		}
	}

	public class NetworkHttpResponse implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((NetworkListener) listener).onHTTPResponse((NetworkEvent) event);
		}
	}

	/**
	 * Calls onHTTPInterceptHeaders; a listener changes the outgoing headers through the event's
	 * MutableRequestHeaders, which is null when the event was made without them.
	 */
	public class NetworkHttpInterceptHeaders implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((NetworkListener) listener).onHTTPInterceptHeaders((NetworkEvent) event);
		}
	}
}
