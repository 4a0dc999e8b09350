/*
 * Turns a native mouse report into a MouseEvent aimed at an element and delivers it twice: first
 * through the canvas's own AWT dispatch, then to its mouse listeners through the matching
 * callback.
 */
package com.melralix.osx;

import com.melralix.dom.IElement;
import com.melralix.event.MouseEvent;

/**
 * A mouse event of a page (1 click, 2 double click, 3 down, 4 up), with the element under the mouse.
 */
class ElementEventRunnable extends CanvasEvent {
	protected int type;
	protected int modifiers;
	protected int x;
	protected int y;
	/**
	 * Null when the five-argument constructor is used, in which case setTargetElement gets null.
	 */
	protected IElement element;

	ElementEventRunnable(NativeBrowserCanvas canvas, int type, int modifiers, int x, int y) {
		this(canvas, type, modifiers, x, y, null);
	}

	ElementEventRunnable(NativeBrowserCanvas canvas, int type, int modifiers, int x, int y, IElement element) {
		super(canvas);
		this.type = type;
		this.modifiers = modifiers;
		this.x = x;
		this.y = y;
		this.element = element;
	}

	public void propogate() {
		MouseEvent e;
		// Click and double click share id 500 and differ only in the last argument (1 or 2); down
		// uses 501 and up uses 502. Any other type sends nothing.
		switch (type) {
		case 1:
			e = new MouseEvent(canvas, 500, modifiers, x, y, 1);
			e.setTargetElement(element);
			canvas.dispatchEvent(e);
			canvas.mouseManager.propogate(canvas.mouseManager.new OnClick(), e);
			break;
		case 2:
			e = new MouseEvent(canvas, 500, modifiers, x, y, 2);
			e.setTargetElement(element);
			canvas.dispatchEvent(e);
			canvas.mouseManager.propogate(canvas.mouseManager.new OnDoubleClick(), e);
			break;
		case 3:
			e = new MouseEvent(canvas, 501, modifiers, x, y, 1);
			e.setTargetElement(element);
			canvas.dispatchEvent(e);
			canvas.mouseManager.propogate(canvas.mouseManager.new OnMouseDown(), e);
			break;
		case 4:
			e = new MouseEvent(canvas, 502, modifiers, x, y, 1);
			e.setTargetElement(element);
			canvas.dispatchEvent(e);
			canvas.mouseManager.propogate(canvas.mouseManager.new OnMouseUp(), e);
			break;
		}
	}
}
