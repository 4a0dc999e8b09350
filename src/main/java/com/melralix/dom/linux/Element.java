package com.melralix.dom.linux;

import com.melralix.dom.IElement;
import com.melralix.linux.ControlQueue;
import com.melralix.linux.GetDomDoc;
import com.melralix.linux.MozillaBrowserCanvas;

/**
 * An element of a page; its operations run on the native element through the control queue.
 */
public final class Element implements IElement {
	private int Pointer;
	protected ControlQueue controls;
	protected MozillaBrowserCanvas browser;

	public Element(int pointer, MozillaBrowserCanvas browser, ControlQueue controls) {
		this.Pointer = pointer;
		this.browser = browser;
		this.controls = controls;
	}

	public int getPointer() {
		return Pointer;
	}

	public void setAttribute(String name, Object value, long flags) {
		controls.schedule(new GetDomDoc(browser, Pointer, GetDomDoc.SET_ELEMENT_ATTRIBUTE, name, value));
	}
}
