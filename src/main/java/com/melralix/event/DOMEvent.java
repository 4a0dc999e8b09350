package com.melralix.event;

import com.melralix.dom.IElement;

import java.util.EventObject;

/**
 * A change of a form control (check box, radio button, text field, button) of a page.
 */
public class DOMEvent extends EventObject {
	protected IElement element;

	public DOMEvent(Object source, IElement element) {
		super(source);
		this.element = element;
	}

	public IElement getElement() {
		return element;
	}
}
