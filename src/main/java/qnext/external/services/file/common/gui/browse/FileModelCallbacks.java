/*
 * Declares three boolean queries, canSearch, canBrowse and canRefresh, for implementers to answer.
 */
package qnext.external.services.file.common.gui.browse;

public interface FileModelCallbacks {
	public boolean canSearch();
	public boolean canBrowse();
	public boolean canRefresh();
}
