/*
 * Wraps a FavoritesView in a skinned dialog that is built lazily: showDialog or updateFavorite
 * runs initDialog the first time, which creates the skin controller, registers this dialog as its
 * listener, loads the skin if needed and installs the view's panel. The initialized flag is set
 * only when that whole sequence succeeds, and it gates showing, hiding, resizing and disposal.
 * Listener and item calls go straight to the view, which exists from construction, so they work
 * before the dialog is first shown.
 */
package qnext.external.services.irc.qnext.gui.qnext.client.favorites;

import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinDialog;
import qnext.external.services.common.gui.skin.SkinThreads;
import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.irc.qnext.core.server.ServerRegistry;
import qnext.external.services.irc.qnext.gui.qnext.dialog.skin.FavoritesDialogHandler;
import qnext.external.services.irc.qnext.gui.qnext.dialog.skin.FavoritesDialogSkin;
import qnext.external.services.irc.qnext.gui.qnext.panels.favorites.view.FavoritesListener;
import qnext.external.services.irc.qnext.gui.qnext.panels.favorites.view.FavoritesView;
import qnext.services.api.SkinAPI;

/**
 * Provides implementation for a Favorites dialog
 * 
 */
public class FavoritesDialog extends SkinDialog implements
		SkinComponent {

	private final SkinAPI skinApi;
	private FavoritesView view;
	/**
	 * Stays false after any exception in initDialog, so the next showDialog or updateFavorite
	 * tries again.
	 */
	private boolean initialized = false;

	/**
	 * Constructor
	 */
	public FavoritesDialog(SkinAPI newSkinApi) {
		skinApi = newSkinApi;
		view = new FavoritesView(skinApi);
	}
	/**
	 * Creates a new View and Delegate using the loaded skin
	 */
	private void initDialog() {
		// Any exception is logged rather than thrown; the controller field keeps whatever was
		// assigned before the failure.
		try {
			FavoritesDialogSkin kircFavoritesDlgSk = new FavoritesDialogSkin();
			controller = kircFavoritesDlgSk.createController();
			controller.setSkinApi(skinApi);
			controller.setOwner(skinApi.getFrame(0));
			controller.setHandler(new FavoritesDialogHandler());
			controller.getEventSource().addListener(this);

			if (false == kircFavoritesDlgSk.isLoaded()) {
				kircFavoritesDlgSk.load();
			}

			getSkinFrame().getSkinContentPane().add(view.getPanel());
			// Initialize the delegate
			view.setEditing(false);
			view.getListPanel().setMode(2);
			view.layoutComponents();
			view.setReady(true);
			kircFavoritesDlgSk.setContent(view.getPanel());

			initialized = true;
		} catch (Exception e) {
			ErrorLogger.log(
					"KIRCFavoritesDialog not initialized",
					LogLevel.ERROR, true);
			ErrorLogger.log(e, LogLevel.ERROR);
		}

	}

	@Override
	public void dispose() {
		// Nothing is torn down if initialization never succeeded. The view's disposal is queued
		// through SkinThreads.invokeLater instead of running inline, while the dialog itself is
		// disposed at once.
		if (initialized) {
			SkinThreads.invokeLater(new Runnable() {
				public void run() {
					view.dispose();
				}
			});
			super.dispose();
		}
	}

	/**
	 * Add a listener for general KIRCFavoritesDialog events
	 * 
	 * @param newFavoritesListener
	 */
	public void addListener(FavoritesListener newFavoritesListener) {
		// The listener is also given the view's list panel, so it works on the same panel the view
		// shows.
		view.addFavoritesListener(newFavoritesListener);
		newFavoritesListener
				.setListPanel(view
						.getListPanel());
	}

	/**
	 * Add a listener for adding or deleting users/servers
	 * 
	 * @param newFavoritesListener
	 */
	public void addFavoriteListener(FavoritesView.FavoriteListener newFavoritesListener) {
		view.addFavoriteListener(newFavoritesListener);
	}

	/**
	 * Removes a listener for add/delete events
	 * 
	 * @param newFavoritesListener
	 */
	public void removeFavoriteListener(FavoritesView.FavoriteListener newFavoritesListener) {
		view.removeFavoriteListener(newFavoritesListener);
	}

	/**
	 * Add favorite item(s)
	 * 
	 * @param serverRegistry
	 */
	public void addItem(ServerRegistry serverRegistry) {
		view.addItem(serverRegistry);
	}

	/**
	 * Makes the FavoritesDialog visible
	 */
	public void showDialog() {
		if (false == initialized) {
			initDialog();
		}
		// Runs even when initialization failed, but the dialog is made visible only after a
		// successful one.
		view.setRefreshing(false);
		if (initialized) {
			setVisible(true);
		}
	}

	/**
	 * Hides the FavoritesDialog if present
	 */
	public void hideDialog() {
		if (initialized) {
			setVisible(false);
		}
	}

	public void updateFavorite(String label, String address, String username) {
		if (false == initialized) {
			initDialog();
		}
		// Reached even if initialization failed, in which case only the view is updated.
		view.updateFavorite(label, address, username);
	}

	public void setFavoriteName(String name) {
		view.setFavoriteName(name);
	}

	public void resize() {
		if (initialized) {
			getSkinFrame().getSkinContentPane().resizeComponents();
		}
	}

	public void refreshFavorites() {
		// The flag is set before refresh, and an IllegalStateException from refresh is logged as a
		// warning; the flag then stays true until showDialog or closeFavorites clears it.
		view.setRefreshing(true);
		try {
			view.refresh();
		} catch (IllegalStateException e) {
			ErrorLogger.log(e, LogLevel.WARNING);
		}
	}

	public void closeFavorites() {
		view.setRefreshing(false);
	}

}
