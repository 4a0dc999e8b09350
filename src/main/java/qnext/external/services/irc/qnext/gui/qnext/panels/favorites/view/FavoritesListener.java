package qnext.external.services.irc.qnext.gui.qnext.panels.favorites.view;

import qnext.external.services.irc.qnext.gui.qnext.dialog.view.FavoritesListPanel;

/**
 * Hears the favourites window: it is given the list panel when it starts to listen, and hears
 * which favourite the user opens.
 */
public interface FavoritesListener {
	void setListPanel(FavoritesListPanel panel);

	void favoriteOpened(String label, String address, String username);
}
