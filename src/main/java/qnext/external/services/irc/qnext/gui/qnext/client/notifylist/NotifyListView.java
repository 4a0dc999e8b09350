/*
 * Declares the two change callbacks a notify list view receives as a skin listener.
 */
package qnext.external.services.irc.qnext.gui.qnext.client.notifylist;

import qnext.external.services.common.gui.skin.SkinListener;

public interface NotifyListView extends SkinListener {
	void onItemsChanged();

	void onListChanged();
}
