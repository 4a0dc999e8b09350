package com.melralix.event;

import java.awt.Component;

/**
 * A key event of a page, passed on as an AWT key event of the browser canvas.
 */
public class KeyEvent extends java.awt.event.KeyEvent {
	public KeyEvent(Component source, int id, int modifiers, int keyCode, char keyChar) {
		super(source, id, System.currentTimeMillis(), modifiers, keyCode, keyChar);
	}
}
