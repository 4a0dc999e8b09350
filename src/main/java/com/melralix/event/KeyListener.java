/*
 * Receives a page's key events; KeyManager's functors call one method each.
 */
package com.melralix.event;

import java.util.EventListener;

public interface KeyListener extends EventListener {
	public void onKeyDown(KeyEvent e);

	public void onKeyUp(KeyEvent e);

	public void onKeyPress(KeyEvent e);
}
