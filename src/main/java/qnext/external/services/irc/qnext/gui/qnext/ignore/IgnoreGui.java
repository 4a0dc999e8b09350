/*
 * Skinned preferences page for the ignore list: it owns an IgnoreTableModel shown in the panel's
 * table, adds entries through an edit dialog and removes the selected row. The constructor builds
 * the panel, skin and model, and initialize wires the table. Commit pushes the controller's
 * IgnoreList to every registered IgnoreDataListener. The inherited configuration field must be an
 * IgnoreController, because listener binding casts it.
 */
package qnext.external.services.irc.qnext.gui.qnext.ignore;

import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinDialog;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinHandler;
import qnext.external.services.common.gui.skin.SkinThreads;
import qnext.external.services.irc.qnext.gui.qnext.config.BaseGui;
import qnext.external.services.irc.qnext.gui.qnext.config.preferences.ignore.dialog.IgnoreEditDialog;
import qnext.external.services.irc.qnext.gui.qnext.ignore2.IgnorePanel;
import qnext.external.services.irc.qnext.gui.qnext.ignore2.IgnoreSkinHandler;
import qnext.services.api.SkinAPI;

public class IgnoreGui extends BaseGui implements IgnoreListView, SkinComponent {

	private IgnoreTableModel model;
	private InstanceTable table;
	private IgnoreEditDialog addDialog;
	private ListSelectionListener selectionListener;

	private LinkedList listeners;
	
	/**
	 * If any step throws, the error is only logged and the fields after that step stay unset.
	 */
	public IgnoreGui(SkinAPI context) {
		super(context);
		try {
			panel = new IgnorePanel();
			skin = panel.getSkin();
			skin.setApi(context);
			SkinHandler skinHandler = new IgnoreSkinHandler();
			// The handler reports skin events back to this object, which is the IgnoreListView.
			skinHandler.setListener(this);
			skin.addHandler(skinHandler);
			model = new IgnoreTableModel();
			listeners = new LinkedList();
		}
		catch (Exception e) {
			ErrorLogger.log("KIRCIgnoreGui not initialized", ErrorLogger.LogLevel.CRITICAL, true);
			ErrorLogger.log(e, ErrorLogger.LogLevel.CRITICAL);
		}
	}

	@Override
	public void initialize() throws Exception {
		super.initialize();

		final IgnorePanel pane = (IgnorePanel)panel;
		table = pane.getTable();
		table.getTableHeader().setReorderingAllowed(false);
		table.setModel(model);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		selectionListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Only the final event of a selection change updates the remove button.
				if (false == e.getValueIsAdjusting()) {
					// enable remove button when selection is not empty
					final boolean enabled = table.getSelectedRow() != -1;
					pane.setRemoveEnabled(enabled);
				}
			}
		};
		table.getSelectionModel().addListSelectionListener(selectionListener);
	}

	/**
	 * A new listener gets the current data at once, not only at the next commit.
	 */
	public void addListener(IgnoreDataListener l) {
		if (l != null) {
			listeners.add(l);
			l.bindIgnoreData(((IgnoreController)configuration).getIgnoreData());
		}
	}
	
	public void removeListener(IgnoreDataListener l) {
		listeners.remove(l);
	}

	@Override
	public void dispose() {
		SkinThreads.invoke(new Runnable() {
			public void run() {
				// detach selection listener and dispose the add dialog
	    		table.getSelectionModel().removeListSelectionListener(selectionListener);
	    		if (null != addDialog) {
	    			addDialog.dispose();
	    		}
			}
		});
		super.dispose();
	}

	@Override
	public void commit() throws IllegalStateException {
		super.commit();
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			IgnoreDataListener l = (IgnoreDataListener)it.next();
			l.bindIgnoreData(((IgnoreController)configuration).getIgnoreData());
		}
	}
	
	private IgnoreEditDialog createDialog() {
		return new IgnoreEditDialog(skinApi, 
				(SkinDialog)skin.getContainer(), this);
	}
	
	public void showAddDialog() {
		// The dialog is built once and reused; dispose releases it.
		if (null == addDialog) {
			addDialog = createDialog(); 
		}
		addDialog.show();
	}

	public void removeSelectedEntry() {
		model.removeEntryAt(table.getSelectedRow());
		// Once the last row is gone nothing can be selected, so the remove button is switched off
		// here.
		if (model.isEmpty()) {
			((IgnorePanel)panel).setRemoveEnabled(false);
		}
	}
	
	public void onDialogOk() {
		// add entry to table
		final String nick = addDialog.getNick().trim();
		final String note = addDialog.getNote().trim();
		// A nick that is blank after trimming adds nothing.
		if (nick.length() == 0) {
			return;
		}

		IgnoreEntry entry = new IgnoreEntry(nick, note);
		// Nicks match case-insensitively, so adding "Bob" while "bob" is listed replaces that row
		// in place instead of adding a second one.
		model.addEntry(entry);
	}
	
	/**
	 * Nothing to undo: the table only changes in onDialogOk.
	 */
	public void onDialogCancel() {
	}
}
