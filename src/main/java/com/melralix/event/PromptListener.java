/*
 * Receives a page's prompt dialog events, called through PromptManager's functor.
 */
package com.melralix.event;

import java.util.EventListener;

public interface PromptListener extends EventListener {
	public void onPromptDialog(PromptEvent e);
}
