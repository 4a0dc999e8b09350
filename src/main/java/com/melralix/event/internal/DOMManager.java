/*
 * Routes form control events to DOMListeners: each inner functor's propogate casts the listener to
 * DOMListener and the event to DOMEvent, then calls one callback, so a wrong type throws
 * ClassCastException. Being inner classes, the functors are created from a manager instance, as in
 * manager.new ButtonClicked().
 */
package com.melralix.event.internal;

import com.melralix.event.DOMEvent;
import com.melralix.event.DOMListener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Keeps the DOMListeners of a browser; each inner functor hands an event to one listener method.
 */
public class DOMManager extends EventListenerManager {
	/**
	 * Separate functors for checked and unchecked let a listener tell the two states apart without
	 * reading the element.
	 */
	public class CheckBoxChecked implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((DOMListener) listener).onCheckBoxChecked((DOMEvent) event);
		}
	}

	public class CheckBoxUnchecked implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((DOMListener) listener).onCheckBoxUnchecked((DOMEvent) event);
		}
	}

	public class RadioSelected implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((DOMListener) listener).onRadioSelected((DOMEvent) event);
		}
	}

	public class InputTextChanged implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((DOMListener) listener).onInputTextChanged((DOMEvent) event);
		}
	}

	public class ButtonClicked implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((DOMListener) listener).onButtonClicked((DOMEvent) event);
		}
	}
}
