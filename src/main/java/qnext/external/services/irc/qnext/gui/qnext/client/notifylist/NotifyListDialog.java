/*
 * Shows the IRC notify list as a skinned dialog holding a tree, built lazily on the first
 * showDialog call. initDialog creates the skin controller and loads the skin, then buildTree
 * configures the skin's tree, attaches a popup-menu mouse listener and applies any model stored by
 * setTreeModel. Popup choices come back through onAddAction and onRemoveAction, which notify the
 * item listeners and the list listeners respectively; the NotifyListView callbacks onItemsChanged
 * and onListChanged route to those same two methods. The initialized flag guards every step that
 * touches the tree.
 */
package qnext.external.services.irc.qnext.gui.qnext.client.notifylist;

import com.zalrelix.skin.InstanceTree;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ToolTipManager;
import javax.swing.tree.TreeModel;

import qnext.external.services.common.gui.skin.SkinDialog;
import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.irc.qnext.gui.qnext.dialog.skin.NotifyListDialogHandler;
import qnext.external.services.irc.qnext.gui.qnext.dialog.skin.NotifyListDialogSkin;
import qnext.services.api.SkinAPI;

/**
 * Provides a view for the IRC NotifyList
 */
public class NotifyListDialog extends SkinDialog implements NotifyListView,
		NotifyPopupMenu.Listener {

	private final SkinAPI skinApi;
	private InstanceTree tree;
	private TreeModel treeModel;
	private MouseListener mouseListener;

	/**
	 * Raw lists: null registrations are ignored, duplicates are kept, and each entry is cast back
	 * to its listener type when fired.
	 */
	private LinkedList itemListeners;
	private LinkedList listListeners;

	private boolean initialized = false;

	/**
	 * Constructor
	 */
	public NotifyListDialog(SkinAPI skin) {
		super();
		skinApi = skin;
		listListeners = new LinkedList();
		itemListeners = new LinkedList();
	}

	/**
	 * Creates a new View and Delegate using the loaded skin
	 */
	private void initDialog() {
		// Only IllegalStateException is caught; it is logged and initialized stays false, so the
		// next showDialog retries, while any other exception reaches the caller.
		try {
			NotifyListDialogSkin dlgSkn = new NotifyListDialogSkin();
			controller = dlgSkn.createController();
			controller.setSkinApi(skinApi);
			controller.setOwner(skinApi.getFrame(0));
			controller.setHandler(new NotifyListDialogHandler());
			controller.getEventSource().addListener(this);
			controller.getSkin().load();

			buildTree(dlgSkn);

			initialized = true;

		} catch (IllegalStateException ex) {
			ErrorLogger.log(
					"KIRCNotifyListDialog not initialized",
					LogLevel.ERROR, true);
			ErrorLogger.log(ex, LogLevel.ERROR);
		}
	}

	private void buildTree(final NotifyListDialogSkin dialog) {
		tree = dialog.getTree();
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCursor(Cursor.getDefaultCursor());
		tree.putClientProperty("JTree.lineStyle", "None");

		tree.setEditable(false);
		tree.setCellRenderer(new NotifyTreeCellRenderer());

		mouseListener = new MouseAdapter() {
			NotifyPopupMenu popupMenu;

			@Override
			public void mousePressed(MouseEvent e) {
				// Checked on both press and release because which of the two counts as the popup
				// trigger differs between platforms.
				if (e.isPopupTrigger()) {
					handlePopup(e);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					handlePopup(e);
				}
			}

			private void handlePopup(MouseEvent e) {
				// Created on the first popup trigger and reused after that; this dialog is its
				// listener, so menu choices call onAddAction or onRemoveAction.
				if (null == popupMenu) {
					popupMenu = new NotifyPopupMenu(dialog.getSkinApi(),
							NotifyListDialog.this);
				}

				popupMenu.showPopup(e);
			}
		};
		tree.addMouseListener(mouseListener);

		// A null selection model makes JTree install an empty one, so rows cannot be selected.
		tree.setSelectionModel(null);

		// The model is applied only here, so setTreeModel must be called before the first
		// showDialog; a later call only stores the field.
		if (null != treeModel) {
			tree.setModel(treeModel);
		}

		// Registration lets the tree show the tooltips that NotifyTreeCellRenderer returns.
		ToolTipManager.sharedInstance().registerComponent(tree);
	}

	@Override
	public void dispose() {
		// The listener lists are cleared even when the dialog never initialized; tree cleanup is
		// skipped then, because the tree was never obtained.
		listListeners.clear();
		itemListeners.clear();

		if (initialized) {
			tree.removeMouseListener(mouseListener);
			tree.getUI().uninstallUI(tree);

			ToolTipManager.sharedInstance().unregisterComponent(tree);

			super.dispose();
		}
	}

	/**
	 * Sets the tree model for the NotifyListDialog to use when initializing
	 * 
	 * @param model
	 */
	public void setTreeModel(TreeModel model) {
		treeModel = model;
	}

	/**
	 * @param aListener
	 */
	public void addNotifyItemListener(NotifyItemListener aListener) {
		if (null != aListener) {
			itemListeners.add(aListener);
		}
	}

	/**
	 * @param aListener
	 */
	public void removeNotifyItemListener(NotifyItemListener aListener) {
		if (null != aListener) {
			itemListeners.remove(aListener);
		}
	}

	/**
	 * @param listener
	 */
	public void addNotifyListener(NotifyListener listener) {
		if (null != listener) {
			listListeners.add(listener);
		}
	}

	/**
	 * @param listener
	 */
	public void removeNotifyListener(NotifyListener listener) {
		if (null != listener) {
			listListeners.remove(listener);
		}
	}

	public void showDialog() {
		if (false == initialized) {
			initDialog();
		}

		if (initialized) {
			setVisible(true);
		}
	}

	public void resize() {
	}

	/**
	 * Expands every row of the tree
	 */
	public void expandAllRows() {
		if (initialized) {
			// getRowCount is read again on each pass, so rows revealed by expanding an earlier row
			// are visited too: with two collapsed groups of three, the count grows from 2 to 8 and
			// every row ends up expanded.
			for (int i = 0; i < tree.getRowCount(); i++) {
				tree.expandRow(i);
			}
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see qnext.external.services.irc.qnext.gui.qnext.client.notifylist.NotifyListView#onItemsChanged()
	 */
	public void onItemsChanged() {
		onAddAction();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see qnext.external.services.irc.qnext.gui.qnext.client.notifylist.NotifyListView#onListChanged()
	 */
	public void onListChanged() {
		onRemoveAction();
	}

	public void onAddAction() {
		if (!itemListeners.isEmpty()) {
			for (Iterator i = itemListeners.iterator(); i.hasNext();) {
				NotifyItemListener aListener = (NotifyItemListener) i.next();
				aListener.onItemChanged();
			}
		}
	}

	public void onRemoveAction() {
		if (!listListeners.isEmpty()) {
			for (Iterator i = listListeners.iterator(); i.hasNext();) {
				NotifyListener aListener = (NotifyListener) i.next();
				aListener.onListChanged();
			}
		}
	}

	public interface NotifyListener {
		void onListChanged();
	}

	public interface NotifyItemListener {
		void onItemChanged();
	}
}
