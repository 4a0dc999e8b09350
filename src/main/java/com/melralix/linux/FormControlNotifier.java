/*
 * Turns a form-control callback into a DOMEvent for the element and passes it to the canvas
 * dispatch method that kind selects.
 */
package com.melralix.linux;

import com.melralix.dom.linux.Element;
import com.melralix.event.DOMEvent;

/*
 * Hands a native browser callback to the canvas' listeners on the event thread.
 */
class FormControlNotifier implements Runnable {
	protected MozillaBrowserCanvas canvas;
	protected int kind;
	protected Element element;

	FormControlNotifier(MozillaBrowserCanvas canvas, int kind, Element element) {
		this.canvas = canvas;
		this.kind = kind;
		this.element = element;
	}

	public void run() {
		DOMEvent e = new DOMEvent(canvas, element);
		// Kinds 0 to 4 each pick one dispatch method; any other kind builds the event but
		// dispatches nothing.
		switch (kind) {
		case 0:
			canvas.dispatchCheckBoxChecked(e);
			break;
		case 1:
			canvas.dispatchCheckBoxUnchecked(e);
			break;
		case 2:
			canvas.dispatchRadioSelected(e);
			break;
		case 3:
			canvas.dispatchInputTextChanged(e);
			break;
		case 4:
			canvas.dispatchButtonClicked(e);
			break;
		}
	}
}
