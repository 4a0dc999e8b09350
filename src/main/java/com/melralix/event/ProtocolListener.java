/*
 * Receives a ProtocolEvent through its single onOpen callback.
 */
package com.melralix.event;

import java.util.EventListener;

public interface ProtocolListener extends EventListener {
	public void onOpen(ProtocolEvent e);
}
