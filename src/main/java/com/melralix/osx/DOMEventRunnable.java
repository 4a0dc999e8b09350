/*
 * Turns a form-control change reported for a page into a DOMEvent and hands it to the canvas's DOM
 * listeners, choosing the listener callback by the kind code.
 */
package com.melralix.osx;

import com.melralix.dom.osx.Element;
import com.melralix.event.DOMEvent;

/**
 * A change of a form control of a page (0 checked, 1 unchecked, 2 radio selected, 3 text changed, 4 button clicked).
 */
class DOMEventRunnable extends CanvasEvent {
	protected int kind;
	protected Element element;

	DOMEventRunnable(NativeBrowserCanvas canvas, int kind, Element element) {
		super(canvas);
		this.kind = kind;
		this.element = element;
	}

	public void propogate() {
		DOMEvent e = new DOMEvent(canvas, element);
		// A kind outside 0 to 4 matches no case, so the event is built but reaches no listener.
		switch (kind) {
		case 0:
			canvas.domManager.propogate(canvas.domManager.new CheckBoxChecked(), e);
			break;
		case 1:
			canvas.domManager.propogate(canvas.domManager.new CheckBoxUnchecked(), e);
			break;
		case 2:
			canvas.domManager.propogate(canvas.domManager.new RadioSelected(), e);
			break;
		case 3:
			canvas.domManager.propogate(canvas.domManager.new InputTextChanged(), e);
			break;
		case 4:
			canvas.domManager.propogate(canvas.domManager.new ButtonClicked(), e);
			break;
		}
	}
}
