/*
 * Keeps a Swing list of favourites, each with a label, address and user name, shown under a name
 * line, and tells two sets of listeners about changes. Double-clicking an entry sends its values
 * to every FavoritesListener. updateFavorite and addItem add, change or drop entries and tell
 * every FavoriteListener about each add and delete. addItem brings the list in line with a server
 * registry, using each server's name as the label and host:port as the address.
 */
package qnext.external.services.irc.qnext.gui.qnext.panels.favorites.view;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import qnext.external.services.irc.qnext.core.server.ServerRegistry;
import qnext.external.services.irc.qnext.core.server.ServerRegistry.ServerGroup;
import qnext.external.services.irc.qnext.core.server.ServerRegistry.ServerInfo;
import qnext.external.services.irc.qnext.gui.qnext.dialog.view.FavoritesListPanel;
import qnext.services.api.SkinAPI;

/**
 * The favourite servers and users: a list of entries "label (address, user)", a name line, and
 * the listeners that hear entries opened, added and deleted.
 */
public class FavoritesView {

	/** Hears favourites added and deleted. */
	public interface FavoriteListener {
		void favoriteAdded(String label, String address, String username);

		void favoriteDeleted(String label);
	}

	/** One favourite. */
	private static class Favorite {
		String label;
		String address;
		String username;

		/**
		 * Label A with address h:6667 and user u gives "A (h:6667, u)"; with an empty user the
		 * comma part is left out.
		 */
		public String toString() {
			return label + " (" + address + (username.length() > 0 ? ", " + username : "") + ")";
		}
	}

	private final SkinAPI skinApi;
	/**
	 * Filled only when layoutComponents runs.
	 */
	private final JPanel panel = new JPanel(new BorderLayout());
	private final FavoritesListPanel listPanel = new FavoritesListPanel();
	/**
	 * A single space keeps the label one line high before setFavoriteName is called.
	 */
	private final JLabel nameLabel = new JLabel(" ");
	/**
	 * FavoritesListener instances, told when an entry is opened.
	 */
	private final List listeners = new ArrayList();
	/**
	 * FavoriteListener instances, told of adds and deletes.
	 */
	private final List favoriteListeners = new ArrayList();
	private boolean editing;
	private boolean ready;
	private boolean refreshing;

	public FavoritesView(SkinAPI skinApi) {
		this.skinApi = skinApi;
		listPanel.getList().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Favorite chosen = (Favorite) listPanel.getList().getSelectedValue();
				// Only a double click with an entry selected opens it; a single click just
				// selects.
				if (e.getClickCount() == 2 && chosen != null) {
					for (Iterator it = listeners.iterator(); it.hasNext();) {
						((FavoritesListener) it.next()).favoriteOpened(chosen.label, chosen.address, chosen.username);
					}
				}
			}
		});
	}

	public SkinAPI getSkinApi() {
		return skinApi;
	}

	public JComponent getPanel() {
		return panel;
	}

	public FavoritesListPanel getListPanel() {
		return listPanel;
	}

	public void layoutComponents() {
		// Removing everything first lets this be called again without adding the parts twice.
		panel.removeAll();
		panel.add(nameLabel, BorderLayout.NORTH);
		panel.add(listPanel, BorderLayout.CENTER);
		panel.revalidate();
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	public boolean isEditing() {
		return editing;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isReady() {
		return ready;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void addFavoritesListener(FavoritesListener listener) {
		listeners.add(listener);
	}

	public void addFavoriteListener(FavoriteListener listener) {
		favoriteListeners.add(listener);
	}

	public void removeFavoriteListener(FavoriteListener listener) {
		favoriteListeners.remove(listener);
	}

	/** Adds the servers of the registry as favourites, and drops those it no longer holds. */
	public void addItem(ServerRegistry servers) {
		// Names found in the registry; any list entry whose label is not among them is removed
		// below.
		List labels = new ArrayList();
		for (Iterator g = servers.groupIterator(); g.hasNext();) {
			for (Iterator s = ((ServerGroup) g.next()).serverIterator(); s.hasNext();) {
				ServerInfo server = (ServerInfo) s.next();
				labels.add(server.getName());
				// The user name is empty, so registry favourites show as "label (host:port)".
				updateFavorite(server.getName(), server.getHost() + ":" + server.getPort(), "");
			}
		}
		// Walks backwards, so removing index i does not shift entries that are still to be
		// checked.
		for (int i = listPanel.getModel().size() - 1; i >= 0; i--) {
			String label = ((Favorite) listPanel.getModel().get(i)).label;
			if (!labels.contains(label)) {
				listPanel.getModel().remove(i);
				for (Iterator it = favoriteListeners.iterator(); it.hasNext();) {
					((FavoriteListener) it.next()).favoriteDeleted(label);
				}
			}
		}
	}

	/** Adds the favourite, or changes the one of that label. */
	public void updateFavorite(String label, String address, String username) {
		Favorite favorite = null;
		for (int i = 0; i < listPanel.getModel().size(); i++) {
			// The loop keeps scanning, so if labels repeat, the last match is the one changed.
			if (((Favorite) listPanel.getModel().get(i)).label.equals(label)) {
				favorite = (Favorite) listPanel.getModel().get(i);
			}
		}
		boolean added = favorite == null;
		if (added) {
			favorite = new Favorite();
			favorite.label = label;
		}
		favorite.address = address;
		// A null user name is stored and passed on as empty text, so toString never sees null.
		favorite.username = username == null ? "" : username;
		if (added) {
			listPanel.getModel().addElement(favorite);
			// Listeners hear only about new labels; a change to an existing favourite tells
			// nobody.
			for (Iterator it = favoriteListeners.iterator(); it.hasNext();) {
				((FavoriteListener) it.next()).favoriteAdded(label, address, favorite.username);
			}
		}
		listPanel.getList().repaint();
	}

	public void setFavoriteName(String name) {
		nameLabel.setText(name);
	}

	/** Shows the entries again; only while a refresh is under way. */
	public void refresh() {
		// Throws unless setRefreshing(true) was called first.
		if (!refreshing) {
			throw new IllegalStateException("Not refreshing");
		}
		listPanel.getList().repaint();
	}

	/**
	 * Drops every listener and entry, while the list panel stays in the panel.
	 */
	public void dispose() {
		listeners.clear();
		favoriteListeners.clear();
		listPanel.getModel().clear();
	}
}
