/*
 * Receives each change of script-set status text, called through JavascriptManager.
 */
package com.melralix.event;

import java.util.EventListener;

public interface JavascriptListener extends EventListener {
	public void onJavascriptStatusChange(JavascriptEvent e);
}
