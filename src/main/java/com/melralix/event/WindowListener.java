/*
 * Receives window creation, resize and destroy events, called through WindowManager's functors.
 */
package com.melralix.event;

import java.util.EventListener;

public interface WindowListener extends EventListener {
	public void onNewWindow(WindowEvent e);

	public void onWindowDestroy(WindowEvent e);

	public void onWindowResize(WindowEvent e);
}
