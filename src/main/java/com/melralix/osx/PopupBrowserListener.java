package com.melralix.osx;

import com.melralix.event.BrowserAdapter;
import com.melralix.event.BrowserEvent;

/**
 * Shows the page title in the window of a popup.
 */
final class PopupBrowserListener extends BrowserAdapter {
	final SafariPopup popup;

	PopupBrowserListener(SafariPopup popup) {
		this.popup = popup;
	}

	public void onTitleChange(BrowserEvent e) {
		popup.frame.setTitle(e.getTitle());
	}
}
