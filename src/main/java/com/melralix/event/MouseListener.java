/*
 * Receives a page's mouse events, each carrying the target element; MouseManager's functors call
 * these methods.
 */
package com.melralix.event;

import java.util.EventListener;

public interface MouseListener extends EventListener {
	public void onClick(MouseEvent e);

	public void onDoubleClick(MouseEvent e);

	public void onMouseDown(MouseEvent e);

	public void onMouseUp(MouseEvent e);
}
