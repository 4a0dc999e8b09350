package com.melralix.linux;

import com.melralix.event.BrowserAdapter;
import com.melralix.event.BrowserEvent;

/*
 * Shows the page title in the window of a popup.
 */
final class PopupBrowserListener extends BrowserAdapter {
	final MozillaPopupLinux popup;

	PopupBrowserListener(MozillaPopupLinux popup) {
		this.popup = popup;
	}

	public void onTitleChange(BrowserEvent e) {
		MozillaPopupLinux.setPopupTitle(popup, e.getTitle());
		if (popup.window != null) {
			popup.window.setTitle(e.getTitle());
		}
	}
}
