/*
 * Receives a browser's navigation events, each as a BrowserEvent; BrowserManager's functors call
 * these methods, and BrowserAdapter gives empty defaults.
 */
package com.melralix.event;

import java.util.EventListener;

public interface BrowserListener extends EventListener {
	public void onBeforeNavigate(BrowserEvent e);

	public void onContextMenu(BrowserEvent e);

	public void onLinkChange(BrowserEvent e);

	public void onLoadIntercept(BrowserEvent e);

	public void onNavigationCancelled(BrowserEvent e);

	public void onTitleChange(BrowserEvent e);

	public void onURLChange(BrowserEvent e);
}
