package com.melralix.event;

/**
 * A BrowserListener whose methods do nothing, to extend for the events one needs.
 */
public abstract class BrowserAdapter implements BrowserListener {
	public void onBeforeNavigate(BrowserEvent e) {
	}

	public void onContextMenu(BrowserEvent e) {
	}

	public void onLinkChange(BrowserEvent e) {
	}

	public void onLoadIntercept(BrowserEvent e) {
	}

	public void onNavigationCancelled(BrowserEvent e) {
	}

	public void onTitleChange(BrowserEvent e) {
	}

	public void onURLChange(BrowserEvent e) {
	}
}
