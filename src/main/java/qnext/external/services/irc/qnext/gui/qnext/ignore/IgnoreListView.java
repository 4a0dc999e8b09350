package qnext.external.services.irc.qnext.gui.qnext.ignore;

import qnext.external.services.common.gui.skin.SkinListener;

/**
 * Ignore List dialog view.
 */
public interface IgnoreListView extends SkinListener {

	/**
	 * Displays dialog for adding entries to ignore list.
	 */
	void showAddDialog();
	
	/**
	 * Removes selected item from ignore list.
	 */
	void removeSelectedEntry();
}
