/*
 * Runs a skinned dialog with two tables for one external client at a time: a sent table over the
 * client's sentStore and a received table over its receivedStore. The constructor builds the UI
 * once. open then binds the client, removes that client's queued AuthorizeMessage items from
 * serverStore, sets the title and shows the dialog. Skin button actions reach parseAction, which
 * routes them to the sent or received handler, and selection changes in either table enable or
 * disable that table's buttons. Refresh and selection calls from elsewhere act only when they name
 * the client that is currently bound.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.Toolbox;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

import qnext.services.api.PeerMenuAPI;
import qnext.services.api.SkinAPI;

public class ExternalAuthorizeDialog implements ApplicationCallback {

	private InstanceTable sentTable = null;
	private InstanceTable receivedTable = null;

	private InstanceQuery addButton = null;
	private InstanceQuery viewSentButton = null;
	private InstanceQuery removeSentButton = null;
	private InstanceQuery requestButton = null;
	private InstanceQuery viewReceivedButton = null;
	private InstanceQuery removeReceivedButton = null;

	private SkinDialog dialog = null;

	private ExternalClient client = null;

	private ProtocolAuthTableModel sentModel = null;
	private AuthSentTableModel receivedModel = null;

	private PeerMenuAPI peerMenu;

	public ExternalAuthorizeDialog(PeerMenuAPI aPeerMenu) {
		peerMenu = aPeerMenu;
		sentModel = new ProtocolAuthTableModel(this);
		receivedModel = new AuthSentTableModel(this);
		// Build errors are printed and swallowed, so dialog, tables or buttons can stay null;
		// show, isVisible, hide and dispose check dialog for null.
		try {
			buildUi();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public PeerMenuAPI getPeerMenu() {
		return peerMenu;
	}

	protected ExternalClient getClient() {
		return client;
	}

	/**
	 * Null until open binds a client.
	 */
	protected ExternalClientList getReceivedList() {
		if (client != null)
			return client.receivedStore;
		else
			return null;
	}

	protected ExternalRecordList getSentList() {
		if (client != null)
			return client.sentStore;
		else
			return null;
	}

	/**
	 * Button states are recomputed before showing so that they match the current selection and
	 * store contents.
	 */
	public void show() {
		if (dialog != null) {
			updateReceivedButtons();
			updateSentButtons();
			dialog.setVisible(true);
		}
	}

	public boolean isVisible() {
		if (dialog != null)
			return dialog.isVisible();
		else
			return false;
	}

	/**
	 * Maps a received request status to skin text: 1 is accept, 2 is deny, and any other value is
	 * the request text.
	 */
	protected static final String viewStatusText(SkinAPI api, int status) {
		switch (status) {
		case 1: {
			return api.getSkin().findStringTableEntry("protocol.auth.view.Status.Accept");
		}

		case 2: {
			return api.getSkin().findStringTableEntry("protocol.auth.view.Status.Deny");
		}

		default: {
			return api.getSkin().findStringTableEntry("protocol.auth.view.Status.Request");
		}
		}
	}
	/**
	 * Same mapping for sent requests, where any value other than 1 or 2 shows the sent text.
	 */
	protected static final String sentStatusText(SkinAPI api, int status) {
		switch (status) {
		case 1: {
			return api.getSkin().findStringTableEntry("protocol.auth.sent.Status.Accept");
		}

		case 2: {
			return api.getSkin().findStringTableEntry("protocol.auth.sent.Status.Deny");
		}

		default: {
			return api.getSkin().findStringTableEntry("protocol.auth.sent.Status.Sent");
		}
		}
	}
	
	

	/**
	 * Looked up on first use by open and reused after that.
	 */
	static Class authorizeMessageClass;
	public void open(ExternalClient aClient) {

		client = aClient;
		// Drops queued messages whose runtime class is exactly AuthorizeMessage, using the
		// exact-class match of removeOfClass.
		client.serverStore.removeOfClass((authorizeMessageClass == null) ? (authorizeMessageClass = loadClass("qnext.peernode.message.external.AuthorizeMessage")) : authorizeMessageClass);
		String skinString = peerMenu.skin.getSkin().findStringTableEntry("protocol.auth.Title");
		// The title's %1 placeholder takes the protocol name and the user name is appended in
		// parentheses. Example: a title "%1 Authorization" with protocol name "AIM" and user "bob"
		// becomes "AIM Authorization(bob)".
		skinString = Toolbox.replaceAll(skinString, "%1", aClient.getProtocolName());
		skinString += "(" + aClient.getUserName() + ")";
		dialog.getSkinContentPane().setTitle(skinString);

		show();
	}

	public void hide() {
		if (dialog != null)
			dialog.setVisible(false);
	}

	public void onClientClosed(ExternalClient aClient) {
		if (aClient == client) {
			hide();
		}
	}

	/**
	 * Fires a whole-table change on the view so its rows follow the store; calls for any other
	 * client are ignored.
	 */
	public void refreshReceived(ExternalClient aClient) {
		if (aClient == client)
			receivedTable.tableChanged(new TableModelEvent(receivedModel));
	}

	public void refreshSent(ExternalClient aClient) {
		if (aClient == client)
			sentTable.tableChanged(new TableModelEvent(sentModel));
	}

	public void selectFirstSent(ExternalClient aClient) {
		if (aClient == client)
			sentTable.getSelectionModel().setSelectionInterval(0, 0);
	}

	public void selectSentRow(ExternalClient aClient, ExternalRecord serverItem) {
		if (aClient == client) {
			int index = aClient.sentStore.indexOf(serverItem);
			sentTable.getSelectionModel().setSelectionInterval(index, index);
		}
	}

	public void dispose() {
		if (dialog != null)
			dialog.dispose();
	}

	/**
	 * Token 2 names the table ("receive" or "sent") and token 3 names the action; fewer than four
	 * tokens do nothing. Example: tokens [x, y, "sent", "remove"] run handleSentAction("remove").
	 */
	public void parseAction(InstanceQuery aQuery, String[] tokens, int aCount) {
		if (aCount >= 4) {
			if (tokens[2].equalsIgnoreCase("receive")) {
				handleReceivedAction(tokens[3]);
			} else if (tokens[2].equalsIgnoreCase("sent")) {
				handleSentAction(tokens[3]);
			}
		}
	}

	/**
	 * "add" opens the server menu for the client's owner, "remove" deletes the selected rows, and
	 * "request" asks again for authorization by adding the selected record's name as a buddy.
	 */
	private void handleSentAction(String s) {
		if (s.equalsIgnoreCase("add")) {
			ExternalMenuHandler.updateServerMenu(client.getOwner(), client);
		} else if (s.equalsIgnoreCase("remove")) {
			// All selected records are looked up before any removal, because each removal shifts
			// later row indexes. Example: with rows 1 and 3 selected, removing row 1 first would
			// make index 3 point at the record that was row 4.
			int[] rows = sentTable.getSelectedRows();
			ExternalRecord[] records = new ExternalRecord[rows.length];
			for (int q = 0; q < records.length; q++) {
				records[q] = getSentList().getItem(rows[q]);
			}

			for (int q = 0; q < records.length; q++) {
				getSentList().remove(records[q]);
			}

			refreshSent(client);

		} else if (s.equalsIgnoreCase("request")) {
			// Nothing is sent when getItem yields null for the selected row.
			ExternalRecord record = getSentList().getItem(sentTable.getSelectedRow());
			if (record != null) {
				client.addBuddy(record.getName(), null, "", false);
			}
		}
	}

	/**
	 * "view" opens the contact menu for the first selected user. "remove" deletes every selected
	 * user and collects them all first, for the same index-shift reason as the sent table.
	 */
	private void handleReceivedAction(String s) {
		if (s.equalsIgnoreCase("view")) {
			ExternalUserInfo selected = getReceivedList().get(receivedTable.getSelectedRow());
			if (selected != null) {
				ExternalMenuHandler.updateContactMenu(client, selected);
			}
		} else if (s.equalsIgnoreCase("remove")) {

			int[] rows = receivedTable.getSelectedRows();
			ExternalUserInfo[] records = new ExternalUserInfo[rows.length];
			for (int q = 0; q < records.length; q++) {
				records[q] = getReceivedList().get(rows[q]);
			}

			for (int q = 0; q < records.length; q++) {
				getReceivedList().remove(records[q]);
			}

			refreshReceived(client);
		}
	}

	/**
	 * View needs the first selected row to resolve to a user, and remove needs at least one
	 * selected row.
	 */
	private void updateReceivedButtons() {
		if (viewReceivedButton != null) {
			ExternalUserInfo selected = getReceivedList().get(receivedTable.getSelectedRow());
			viewReceivedButton.getBaseComponent().setEnabled(selected != null);
		}

		if (removeReceivedButton != null) {
			removeReceivedButton.getBaseComponent().setEnabled(receivedTable.getSelectedRowCount() > 0);
		}

	}

	/**
	 * The record comes from getSelectedRow, the first selected row. Request is enabled only when
	 * that record reports canRetry.
	 */
	private void updateSentButtons() {
		ExternalRecord record = (sentTable != null) ? getSentList().getItem(sentTable.getSelectedRow()) : null;

		if (removeSentButton != null) {
			removeSentButton.getBaseComponent().setEnabled(sentTable != null && sentTable.getSelectedRowCount() > 0);
		}

		if (viewSentButton != null) {
			viewSentButton.getBaseComponent().setEnabled(record != null);
		}

		if (requestButton != null) {
			if (record != null) {
				requestButton.getBaseComponent().setEnabled(record.canRetry());
			} else
				requestButton.getBaseComponent().setEnabled(false);
		}
	}

	static Class instanceTableClass;
	static Class labelClass;
	/**
	 * Each table and button is looked up by its skin name. A component that is not found stays
	 * null: the null button checks skip it, and a null table skips its wiring below.
	 */
	void buildUi() throws Exception {
		dialog = peerMenu.skin.getUtility().createSkinDialog(this, peerMenu.skin.getFrame(0), "PROTOCOL_AUTHORIZATION",
				false, null);

		sentTable = (InstanceTable) dialog.getSkinContentPane().findComponent("PROTOCOL_AUTHORIZATION.sent", (instanceTableClass == null) ? (instanceTableClass = loadClass("com.zalrelix.skin.InstanceTable")) : instanceTableClass);
		receivedTable = (InstanceTable) dialog.getSkinContentPane().findComponent("PROTOCOL_AUTHORIZATION.received", (instanceTableClass == null) ? (instanceTableClass = loadClass("com.zalrelix.skin.InstanceTable")) : instanceTableClass);

		addButton = dialog.getSkinContentPane().findComponent("PROTOCOL_AUTHORIZATION.sent.add");
		viewSentButton = dialog.getSkinContentPane().findComponent("PROTOCOL_AUTHORIZATION.sent.view");
		removeSentButton = dialog.getSkinContentPane().findComponent("PROTOCOL_AUTHORIZATION.sent.remove");
		requestButton = dialog.getSkinContentPane().findComponent("PROTOCOL_AUTHORIZATION.sent.request");

		viewReceivedButton = dialog.getSkinContentPane().findComponent("PROTOCOL_AUTHORIZATION.received.view");
		removeReceivedButton = dialog.getSkinContentPane().findComponent("PROTOCOL_AUTHORIZATION.received.remove");

		if (sentTable != null) {
			// Keeps the sent buttons in step with the sent table's selection.
			sentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateSentButtons();
				}
			});
            sentTable.setModel(sentModel);
            // Cells whose value is a JLabel go through LabelTableCellRenderer, so the label is
            // drawn as itself with the table's colors.
            sentTable.setDefaultRenderer((labelClass == null) ? (labelClass = loadClass("javax.swing.JLabel")) : labelClass, new LabelTableCellRenderer());
			// Column widths are percentages of the table's current width. Example: a 500-pixel
			// table gives 200 and 150 for the first two columns; a table not yet laid out has
			// width 0, so both preferred widths become 0.
			int width = sentTable.getSize().width;
			sentTable.getColumn(sentModel.columnNames[0]).setPreferredWidth(width * 40 / 100);
			sentTable.getColumn(sentModel.columnNames[1]).setPreferredWidth(width * 30 / 100);
		}

		if (receivedTable != null) {
			receivedTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateReceivedButtons();
				}
			});

            receivedTable.setModel(receivedModel);
            receivedTable.setDefaultRenderer((labelClass == null) ? (labelClass = loadClass("javax.swing.JLabel")) : labelClass, new LabelTableCellRenderer());
            int width = receivedTable.getSize().width;
            // Example: a 500-pixel table gives 120, 150 and 150 for the three columns.
            receivedTable.getColumn(receivedModel.columnNames[0]).setPreferredWidth(width * 24 / 100);
            receivedTable.getColumn(receivedModel.columnNames[1]).setPreferredWidth(width * 30 / 100);
            receivedTable.getColumn(receivedModel.columnNames[2]).setPreferredWidth(width * 30 / 100);
        }
	}

	/**
	 * A missing class becomes a NoClassDefFoundError with the ClassNotFoundException as its cause,
	 * so callers need no checked-exception handling.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
