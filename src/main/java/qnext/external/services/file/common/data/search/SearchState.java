package qnext.external.services.file.common.data.search;

import qnext.external.services.file.common.data.path.VirtualPath2;

/**
 * The search of a remote explorer: the text searched for, the folder searched in, whether it is
 * running and its id. The last text searched for stays after the search is cleared.
 */
public class SearchState {
	private String searchString;

	private String lastSearchString;

	private VirtualPath2 searchPath;

	private boolean searching;

	private Long searchId;

	public synchronized void update(String searchString, VirtualPath2 path, boolean searching, Long searchId) {
		this.searchString = searchString;
		if (null != searchString) {
			lastSearchString = searchString;
		}
		this.searchPath = path;
		this.searching = searching;
		this.searchId = searchId;
	}

	public synchronized String getSearchString() {
		return searchString;
	}

	public synchronized String getLastSearchString() {
		return lastSearchString;
	}

	public synchronized VirtualPath2 getSearchPath() {
		return searchPath;
	}

	/** The folder searched in (the search path). */
	public synchronized VirtualPath2 getSearchDir() {
		return searchPath;
	}

	public synchronized Long getSearchId() {
		return searchId;
	}

	public synchronized boolean isSearching() {
		return searching;
	}
}
