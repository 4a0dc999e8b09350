package com.melralix.event;

import com.melralix.History;
import com.melralix.HistoryPage;

/**
 * Records each URL a browser moves to in its History.
 */
public class HistoryListener extends BrowserAdapter {
	protected History history;

	public HistoryListener(History history) {
		this.history = history;
	}

	public void onURLChange(BrowserEvent e) {
		history.add(new HistoryPage(e.getURL()));
	}
}
