/*
 * Receives a document's size changes as SizeEvents, called through SizeManager.
 */
package com.melralix.event;

import java.util.EventListener;

public interface SizeListener extends EventListener {
	public void onSizeChange(SizeEvent e);
}
