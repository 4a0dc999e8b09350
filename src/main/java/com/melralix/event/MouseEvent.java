package com.melralix.event;

import com.melralix.dom.IElement;

import java.awt.Component;

/**
 * A mouse event of a page, passed on as an AWT mouse event of the browser canvas, with the page
 * element under the mouse.
 */
public class MouseEvent extends java.awt.event.MouseEvent {
	protected IElement targetElement;

	public MouseEvent(Component source, int id, int modifiers, int x, int y, int clickCount) {
		super(source, id, System.currentTimeMillis(), modifiers, x, y, clickCount, false);
	}

	public IElement getTargetElement() {
		return targetElement;
	}

	public void setTargetElement(IElement targetElement) {
		this.targetElement = targetElement;
	}
}
