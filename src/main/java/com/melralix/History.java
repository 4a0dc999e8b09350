package com.melralix;

import java.util.Vector;

/**
 * The pages a browser has visited, oldest first. A HistoryListener records each URL the browser
 * moves to.
 */
public class History {
	protected Vector pages = new Vector();

	public synchronized void add(HistoryPage page) {
		pages.add(page);
	}

	public synchronized HistoryPage[] getPages() {
		return (HistoryPage[]) pages.toArray(new HistoryPage[pages.size()]);
	}
}
