/*
 * A skinned Swing panel that shows either the local accounts or the connected client sessions in a
 * three-column table, chosen by a mode fixed at construction. Toolbar tokens, popup menu items,
 * Alt key shortcuts and double clicks all end in applyToken or a row's applyStatus, which turn
 * them into addItem or moveNode requests on the page model. When the base window dispatches a
 * model event, dispatchEvent rebuilds every row from the model and restores the old selection by
 * position. Selection changes then push selection counts and disconnect state into skin state
 * values and popup flags, and onDispose detaches every listener it added.
 */
package qnext.external.services.qnextmypc.accounts;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinException;
import com.zalrelix.skin.SkinFrame;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.io.StringReader;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

import qnext.external.services.common.gui.table.renderer.ComboCellRenderer;
import qnext.external.services.common.gui.table.renderer.FileCellRenderer;
import qnext.external.services.common.gui.skinsupport.ComponentLayouts;
import qnext.external.services.common.gui.skinsupport.SkinDefaults;
import qnext.external.services.common.gui.skin.SkinPopupMenu;
import qnext.external.services.debug.Debug;
import qnext.external.services.qnextmypc.dialog.BaseWindow;
import qnext.external.services.qnextmypc.dialog.PageModel;
import qnext.external.services.qnextmypc.dialog.UserPropertiesWizard;
import qnext.external.services.qnextmypc.messages.AccountName;
import qnext.external.services.qnextmypc.messages.Account;
import qnext.external.services.qnextmypc.messages.ClientSession;
import qnext.external.services.qnextmypc.messages.ControlRights;
import qnext.external.services.qnextmypc.messages.InvalidNameException;
import qnext.external.services.qnextmypc.messages.PermissionException;
import qnext.external.services.qnextmypc.messages.SharedApplication;
import qnext.external.services.qnextmypc.messages.SharedControl;
import qnext.services.api.SkinAPI;

public final class AccountManagerPanel extends BaseWindow
{
	/**
	 * Table ID for editing client table
	 */
	private final static String tableAccountsId = "TableAccounts";

	/**
	 * Token to show add account window
	 */
	public final static String ACTION_ACCOUNT_ADD = "AccountAdd";
	/**
	 * Token to remove selected account
	 */
	private final static String	ACTION_ACCOUNT_REMOVE		= "AccountRemove";
	/**
	 * Token to show "modify account" window for the selected account
	 */
	private final static String	ACTION_ACCOUNT_MODIFY		= "AccountModify";
	/**
	 * Token to disconnect selected client
	 */
	private final static String	ACTION_ACCOUNT_DISCONNECT	= "AccountDisconnect";
	/**
	 * Token to disconnect all clients
	 */
	private final static String	ACTION_ACCOUNT_DISCONNECT_ALL		= "AccountDisconnectAll";

	/**
	 * State to set before accessing number of selected elements
	 */
	private final static String	COUNT_SELECTED_USER		= "CountSelU";
	/**
	 * State to set before accessing number of selected elements
	 */
	private final static String	COUNT_SELECTED_CLIENT	= "CountSelC";

	/**
	 * Set by updateButtonStates to "No", "Every" or "OnlyAll".
	 */
	private final static String	CAN_DISCONNECT	= "CanDisconnect";

	/**
	 * For this mode table shows the list of accounts
	 */
	public final static int MODE_ACCOUNT = 1;
	/**
	 * For this mode table shows the list of connected clients
	 */
	public final static int MODE_CLIENT  = 2;

	/**
	 * Decides the row class (ClientRow or AccountRow), the model item code read in dispatchEvent
	 * (1 or 2) and which actions are allowed; account-only and client-only actions throw
	 * IllegalStateException in the other mode.
	 */
	private final int mode;

	private InstanceTable accountTable;
	/**
	 * Created on the first popup trigger; until then updateButtonStates skips the popup flags.
	 */
	private AccountPopupMenu	popupMenu		= null;
	private AccountTableModel	tableModel		= null;
	/**
	 * At most one wizard is kept; openEditor disposes the previous one before making a new one.
	 */
	private UserPropertiesWizard	editor;

	/**
	 * Shown when the mouse is not over a row; taken from the table, then the frame component, then
	 * the skin string table.
	 */
	private String defaultToolTip;

	private KeyAdapter keyHandler;
	private MouseAdapter mouseHandler;
	private MouseMotionListener mouseMotionHandler;
	private ListSelectionListener selectionHandler;

	private InstanceTextPane			descriptionPane;
	private Font descriptionFont;
	/**
	 * Hex RGB of the pane foreground with the two alpha digits cut off; an opaque black foreground
	 * gives getRGB 0xFF000000, hex "ff000000", stored as "000000".
	 */
	private String descriptionColor;
	private HyperlinkListener hyperlinkHandler;

	/**
	 * Creates new instance that looks after the local accounts
	 * 
	 * @param api
	 *            Api object
	 * @param parent
	 *            Parent window object (or <code>null</code> if there is
	 *            none)
	 * @param model
	 *            Model object
	 * 
	 * @return New instance of the panel
	 * 
	 * @throws SkinException
	 *             if anything is wrong with template
	 */
	public final static AccountManagerPanel newAccountPanel(SkinAPI api,
		BaseWindow parent, PageModel model)
		throws SkinException
	{
		// Both non-frame factories go through the four-argument constructor, which passes a null
		// frame and panel and isFrame true.
		return new AccountManagerPanel(api, parent, model, MODE_ACCOUNT);
	}
	
	/**
	 * Creates new instance that looks after the connected clients
	 * 
	 * @param api
	 *            Api object
	 * @param parent
	 *            Parent window object (or <code>null</code> if there is
	 *            none)
	 * @param model
	 *            Model object
	 * 
	 * @return New instance of the panel
	 * 
	 * @throws SkinException
	 *             if anything is wrong with template
	 */
	public final static AccountManagerPanel newClientPanel(SkinAPI api,
		BaseWindow parent, PageModel model)
		throws SkinException
	{
		return new AccountManagerPanel(api, parent, model, MODE_CLIENT);
	}

	/**
	 * Embeds the panel in a given frame and panel with no parent window and isFrame false.
	 */
	public final static AccountManagerPanel newAccountPanelInFrame(SkinAPI api,
		PageModel model,
		SkinFrame frame,
		JPanel embeddedPanel)
		throws SkinException
	{
		return new AccountManagerPanel(api, null, model, frame, embeddedPanel,
			false, MODE_ACCOUNT);
	}

	public final static AccountManagerPanel newClientPanelInFrame(SkinAPI api,
		PageModel model,
		SkinFrame frame,
		JPanel embeddedPanel)
		throws SkinException
	{
		return new AccountManagerPanel(api, null, model, frame, embeddedPanel,
			false, MODE_CLIENT);
	}


	private AccountManagerPanel(SkinAPI api,
		BaseWindow parent,
		PageModel model,
		SkinFrame frame,
		JPanel embedded,
		boolean isFrame,
		int mode)
		throws SkinException
	{
		super(api, parent, model, frame, embedded, isFrame);

		// The mode is checked only after the super constructor has built the window, so an invalid
		// mode throws after base setup has run.
		this.mode = mode;
		if(mode != MODE_ACCOUNT && mode != MODE_CLIENT)
		{
			throw new IllegalArgumentException("Invalid mode:" + mode);
		}

		descriptionPane			= findTextPane("Main.Description");

		descriptionFont = SkinDefaults.getLabelFont(api.getSkin());

		setupDescriptionPane(descriptionPane);
		// setupTable dereferences accountTable, which only initComponents assigns, so it relies on
		// that method having run during the super constructor.
		setupTable();
		postEvent(1, null);

		// The EditUser flag is true only in account mode.
		setBooleanValue("EditUser", mode == MODE_ACCOUNT);
	}

	private AccountManagerPanel(SkinAPI api, BaseWindow parent, PageModel model, int mode)
		throws SkinException, NullPointerException
	{
		this(api, parent, model, null, null, true, mode);
	}
	
	private void setupDescriptionPane(InstanceTextPane p)
	{
		p.setContentType("text/html");

		ComponentLayouts.removeEditMenuListeners(skinApi.getSkin(), p);


		hyperlinkHandler = new HyperlinkListener()
		{
			public void hyperlinkUpdate(HyperlinkEvent e)
			{
				if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
				{
					URL ref = e.getURL();
					// Only ACTIVATED events load the link into the model; entered and exited
					// events are ignored.
					model.load(ref);
				}
			}
		};

		p.addHyperlinkListener(hyperlinkHandler);

		descriptionPane.setBorder(null);
		descriptionColor = Integer.toHexString(
			descriptionPane.getForeground().getRGB()).substring(2);
	}

	/**
	 * Sets description HTML text to the appropriate window
	 * 
	 * @param html
	 *            HTML string with description of the panel
	 */
	public void setDescriptionText(String html)
	{
		// The pane is cleared first because kit.read inserts at doc.getLength(); without it the
		// new text would be appended after the old.
		descriptionPane.setText("");

		HTMLEditorKit kit = (HTMLEditorKit)descriptionPane.getEditorKit();
		Document doc = descriptionPane.getDocument();

		// Wraps the fragment in the label font and pane colour; a size of 11, family Dialog and
		// colour 000000 give a body with text '#000000' and a font style of "font-size: 11;
		// font-family: Dialog;".
		html = "<html><body text='#"	+ descriptionColor + "'>" +
			"<font style=\"font-size: " + descriptionFont.getSize() + ";" +
			" font-family: " + descriptionFont.getFamily() + ";\">" +
			 html + "</font>" + "</body></html>";


		String str = html;
		StringReader sr = new StringReader(str);

		try
		{
			kit.read(sr, doc, doc.getLength());
		}
		catch(Exception e)
		{
			// A parse failure is only logged, leaving the pane empty, but the height and layout
			// below still apply.
			Debug.logExceptionWithMessageAt(e,
					"customizeTextPane::Failed to set text!",
					Debug.ErrorLevel.WARN);
		}

		// The height is given as a string: "60" in account mode and "70" in client mode, followed
		// by a relayout of the whole content pane.
		String prefSize = mode == MODE_ACCOUNT ? "60" : "70";

		descriptionPane.getComponentBounds().setHeight(prefSize);

		dialog.getSkinContentPane().resizeComponents();
	}

	protected String getWindowName()
	{
		return "PLHTTPMYPCCFGEditUser";
	}

	protected void initComponents() throws SkinException
	{
		// Called by the base class; every later use of accountTable depends on this lookup
		// succeeding.
		accountTable = findTable(tableAccountsId);
	}

	/**
	 * Sets up the table: model, headers, cell renderers, editors etc
	 */
	private void setupTable()
	{
		tableModel = new AccountTableModel();

		accountTable.setModel(tableModel);

		// Set header
		TableCellRenderer renderer =
			accountTable.getTableHeader().getDefaultRenderer();

		// Header alignment is set only when the default renderer is a JLabel, and it uses the name
		// column's alignment for all headers.
		if(renderer instanceof JLabel)
		{
			((JLabel)renderer).setHorizontalAlignment(
				AccountTableModel.columnAlignments[
					AccountTableModel.COLUMN_NAME]);
		}
		// Set column widths, renderer and editing
		int rowHeight = 0;
		// Loops over the three entries in columnMinWidths, matching the three columns returned by
		// AccountTableModel.getColumnCount.
		for(int i=0; i < AccountTableModel.columnMinWidths.length; i++)
		{
			TableColumn column = accountTable.getColumnModel().getColumn(i);
			column.setMinWidth(AccountTableModel.columnMinWidths[i]);

			DefaultCellEditor editor = null;
			renderer = null;

			switch(i)
			{
				case AccountTableModel.COLUMN_NAME:
				case AccountTableModel.COLUMN_DETAILS:
					renderer = new FileCellRenderer(
						skinApi.getUtility(),
						AccountTableModel.columnAlignments[i]);
					break;

				case AccountTableModel.COLUMN_STATUS:
					renderer = new ComboCellRenderer(skinApi.getUtility(),
						AccountTableModel.columnAlignments[i]);

					// Rows take the combo renderer's preferred height so the combo fits; it is
					// applied only if positive.
					rowHeight = ((ComboCellRenderer)renderer).getPreferredHeight();

					// The status editor offers exactly two choices, ALLOWED and DENIED, which
					// setValueAt passes to the row's applyStatus.
					JComboBox combo = skinApi.getUtility().createTemplateComboBox();

					combo.addItem(ControlRights.ALLOWED);
					combo.addItem(ControlRights.DENIED);
					editor = new DefaultCellEditor(combo);

					break;
			}

			if(null != renderer)
			{
				column.setCellRenderer(renderer);
			}
			if(null != editor)
			{
				column.setCellEditor(editor);
			}
		}

		if(rowHeight > 0)
		{
			accountTable.setRowHeight(rowHeight);
		}

		// The tooltip falls back from the table to the frame component and then to the string
		// table whenever the previous source is null or empty.
		defaultToolTip = accountTable.getToolTipText();

		if(null == defaultToolTip || defaultToolTip.length() <= 0)
		{
			defaultToolTip = accountTable.getFrameComponent().getToolTip();

			if(null == defaultToolTip || defaultToolTip.length() <= 0)
			{
				Debug.log("Cannot get original tooltip", Debug.ErrorLevel.INFO, false);

				defaultToolTip = skinApi.getSkin().findStringTableEntry("IDS_TT_MYPC_EDITUSER_TABLE");
			}
		}

		// add handlers

		keyHandler = new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				// The content layout sees the key first; if it consumes the event, the shortcuts
				// below are skipped.
				getContentLayout().dispatchKeyEvent(e);

				if(e.isConsumed())
				{
					return;
				}

				if(e.isAltDown() == true
					&& (e.getKeyCode() == KeyEvent.VK_V
					|| e.getKeyCode() == KeyEvent.VK_O))
				{
					// Alt+O maps to DENIED and Alt+V to ALLOWED.
					ControlRights value = (e.getKeyCode() == KeyEvent.VK_O) 
					? ControlRights.DENIED : ControlRights.ALLOWED;

					// Alt+V allows and Alt+O denies control for the selected rows

					int [] selectedRows = accountTable.getSelectedRows();
					if(null != selectedRows && selectedRows.length > 0)
					{
						for(int i=0; i < selectedRows.length; i++)
						{
							tableModel.getRow(selectedRows[i]).applyStatus(value);
						}
					}

					// Consumed so the table does not also handle the Alt key combination.
					e.consume();
				}
			}
		};

		accountTable.addKeyListener(keyHandler);

		mouseHandler = new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				// The popup is checked on both release and press because platforms differ on which
				// mouse event is the popup trigger.
				if(e.isPopupTrigger())
				{
					showPopupMenu(e.getX(),	e.getY());
				}
			}

			public void mouseClicked(MouseEvent e)
			{
				if(e.getSource() == accountTable)
				{
					// A double click opens the editor for the selected row, the same as the modify
					// action.
					if(e.getClickCount() > 1)
					{
						// Allow to edit
						modifyAccount();
					}
				}
			}

			public void mousePressed(MouseEvent e)
			{
				// The handler is also attached to the table's parent, so a click in the empty area
				// below the rows clears the selection and focuses the table.
				if(e.getSource() != accountTable)
				{
					// Clicked outside of the table
					accountTable.requestFocusInWindow();
					accountTable.clearSelection();
				}

				if(e.isPopupTrigger())
				{
					showPopupMenu(e.getX(),	e.getY());
				}
			}
		};

		accountTable.addMouseListener(mouseHandler);
		// The parent is later cast to JViewport, so the table must sit directly in a scroll pane
		// viewport.
		accountTable.getParent().addMouseListener(mouseHandler);

		mouseMotionHandler = new MouseMotionAdapter()
		{
			// Caches the row under the mouse so the tooltip is rebuilt only when the row changes;
			// rowAtPoint gives -1 outside the rows, which restores the default tooltip.
			private int lastRow = -1;
			public void mouseMoved(MouseEvent e)
			{
				if(e.getSource() == accountTable)
				{
					int row = accountTable.rowAtPoint(e.getPoint());

					if(lastRow != row)
					{
						updateToolTip(row);
						lastRow = row;
					}
				}
			}
		};

		accountTable.addMouseMotionListener(mouseMotionHandler);

		((JViewport)accountTable.getParent()).setToolTipText(defaultToolTip);
		accountTable.getTableHeader().setToolTipText(defaultToolTip);

		ListSelectionModel selectionModel = accountTable.getSelectionModel();

		selectionHandler = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				updateButtonStates();
			}
		};

		// Every selection change refreshes the state values and the popup flags.
		selectionModel.addListSelectionListener(selectionHandler);
	}

	protected void applyToken(InstanceQuery src, String impliedId) throws IllegalArgumentException
	{
		// Tokens match ignoring case; the popup menu sends the last segment of its key, so
		// "MyPC.MenuItem.Config.AccountRemove" arrives as "AccountRemove", and an unknown token
		// throws.
		if(ACTION_ACCOUNT_ADD.equalsIgnoreCase(impliedId))
		{
			addAccount();
		}
		else if(ACTION_ACCOUNT_MODIFY.equalsIgnoreCase(impliedId))
		{
			modifyAccount();
		}
		else if(ACTION_ACCOUNT_REMOVE.equalsIgnoreCase(impliedId))
		{
			removeAccounts();
		}
		else if(ACTION_ACCOUNT_DISCONNECT.equalsIgnoreCase(impliedId))
		{
			disconnectAccounts();
		}
		else if(ACTION_ACCOUNT_DISCONNECT_ALL.equalsIgnoreCase(impliedId))
		{
			disconnectAllClients();
		}
		else
		{
			throw new IllegalArgumentException("Unknown token: " + impliedId);
		}
	}

	/**
	 * Called to add account (or a rule)
	 */
	private void addAccount()
	{
		openEditor(null);
	}

	/**
	 * Called to modify an account
	 */
	private void modifyAccount()
	{
		// Only the lead selected row is edited; -1 means no selection, so nothing opens.
		int currentRow = accountTable.getSelectedRow();
		if(currentRow >= 0)
		{
			openEditor(getAccount(currentRow));
		}
	}

	/**
	 * Called to disconnect the selected clients
	 */
	private void disconnectAccounts()
	{
		int [] selectedRows = accountTable.getSelectedRows();
		int i=0;
		if(selectedRows.length > 0)
		{
			for(i=0; i < selectedRows.length; i++)
			{
				// getClientAt casts the row to ClientRow, so this path only works in client mode.
				disconnectClient(getClientAt(selectedRows[i]));
			}
		}
		else
		{
			Debug.log("No selected rows for disconnetion!", Debug.ErrorLevel.INFO, false);
		}
	}

	/**
	 * Called to disconnect all clients
	 */
	private void disconnectAllClients()
	{
		disconnectClient(null);
	}

	/**
	 * Selected rows come in ascending order, and each removal that shrinks the table shifts later
	 * rows up by one, so the remaining indices are then decremented. For a selection of 2, 5 and 7,
	 * removing row 2 turns the rest into 4 and 6.
	 */
	private void removeAccounts()
	{
		int [] selectedRows = accountTable.getSelectedRows();

		if(null != selectedRows && selectedRows.length > 0)
		{
			// Go one by one
			for(int i=0; i < selectedRows.length; i++)
			{
				// Remove and adjust the rest of the selection
				int rowsBefore = accountTable.getRowCount();
				removeAccountAt(selectedRows[i]);

				// If the model refused the removal or the table was not refreshed, the count is
				// unchanged and later indices are left as they are.
				if(accountTable.getRowCount() < rowsBefore)
				{
					for(int j=i+1; j < selectedRows.length; j++)
					{
						selectedRows[j]--;
					}
				}
			}
		}
	}

	/**
	 * Ask model to disconnect the client (all clients if <code>null</code>)
	 */
	private void disconnectClient(ClientSession client)
	{
		if(mode != MODE_CLIENT)
		{
			throw new IllegalStateException("Cannot change client in a account mode: "  + mode);
		}

		try
		{
			// Request code 5 is sent when the client is null (all clients) and 4 for a single
			// client, with the client, possibly null, as the first argument.
			int request = ((null == client) ? 5 : 4);
			model.addItem(client, null, null, request);
		}
		catch(PermissionException pe)
		{
			// A refused disconnect is only logged; the table is not changed here.
			Debug.logExceptionAt(pe, Debug.ErrorLevel.WARN);
		}
	}

	/**
	 * Remove account at the given row
	 */
	private void removeAccountAt(final int searchIndex)
	{
		if(mode != MODE_ACCOUNT)
		{
			throw new IllegalStateException("Cannot remove clients in mode: " + mode);
		}

		// The account is read before the model call, while the row still refers to it.
		Account account = getAccount(searchIndex);

		try
		{
			model.moveNode(account, null, 2);

			// The same index is selected again, replacing the selection; after a removal this
			// selects the row that moved into the freed position, clamped to the last row.
			selectRow(searchIndex, false);
		}
		catch(PermissionException pe)
		{
			Debug.logExceptionWithMessage(pe, pe.getMessage());
		}
	}

	private void selectRow(int row, boolean append)
	{
		// Clamps the index: with 4 rows, row 7 becomes 3 and row -2 becomes 0; an empty table
		// selects nothing.
		int rowCount = accountTable.getRowCount();

		if(0 >= rowCount)
		{
			return;
		}

		if(row >= rowCount)
		{
			row = rowCount - 1;
		}
		else if(row < 0)
		{
			row = 0;
		}

		if(true == append)
		{
			accountTable.addRowSelectionInterval(row, row);
		}
		else
		{
			accountTable.setRowSelectionInterval(row, row);
		}
	}

	private void openEditor(Account account)
	{
		if(null != editor)
		{
			editor.dispose();
			editor = null;
		}

		editor = new UserPropertiesWizard(skinApi, model, dialog);
		// A null account means a new account is being added.
		editor.reloadSelection(account);
	}

	private void showPopupMenu(int x, int y)
	{
		if(null == popupMenu)
		{
			popupMenu = new AccountPopupMenu(skinApi, this);
		}

		// Flags are refreshed before showing so the menu matches the current selection.
		updateButtonStates();

		popupMenu.popup(accountTable, x, y);
	}

	/**
	 * Gets called by base class when the model fires events (if it is
	 * added as a listener).
	 * 
	 * @param type
	 *            Event type
	 * 
	 * @param data
	 *            Event specific data, or <code>null</code> if no data is associated
	 */
	protected final void dispatchEvent(int type, Object data)
	{
		super.dispatchEvent(type, data);

		// The selection is saved as row positions before the rows are replaced, so it is restored
		// by position, not by item.
		int[] selectedRows = accountTable.getSelectedRows();

		// load data
		Collection rows = new Vector();
		// The model is asked for item code 1 in client mode and 2 in account mode.
		for (Iterator iterator = model.getItems(mode == MODE_CLIENT ? 1 : 2).iterator(); iterator.hasNext();)
		{
			Object item;
			if(mode == MODE_CLIENT)
			{
				// Form the row referencing the client itself
				ClientSession client = (ClientSession)iterator.next();
				// A client whose account cannot be found gets a disconnect request and no row.
				Account account = findAccountOfClient(client);
				if(null == account)
				{
					// A client without an account gets disconnected
					disconnectClient(client);
					continue;
				}
				item = new ClientRow(client);
			}
			else // MODE_ACCOUNT
			{
				// Form the row referencing the entry
				Account account = (Account)iterator.next();
				item = new AccountRow(account);
			}

			rows.add(item);
		}

		// setRows fires a data-changed event, which makes JTable clear its selection, so the saved
		// positions are reapplied below.
		tableModel.setRows(rows);

		// adjust selection 

		for(int i = 0; i < selectedRows.length; i++)
		{
			// Rows are added to the selection rather than replacing it; positions beyond the new
			// row count all collapse onto the last row.
			selectRow(selectedRows[i], true);
		}

		updateButtonStates();
	}

	private void updateButtonStates()
	{
		int selCount = accountTable.getSelectedRowCount();

		// A count of 0 gives "0", 1 gives "1", and 2 or more gives "N".
		String selCountValue = (selCount <= 1) ? String.valueOf(selCount) : "N";

		setStateValue(mode == MODE_ACCOUNT ? COUNT_SELECTED_USER : COUNT_SELECTED_CLIENT, selCountValue);

		String disconnectState = "No";

		if(mode == MODE_CLIENT)
		{
			if (accountTable.getRowCount() > 0)
			{
				// In client mode with rows, any selection gives "Every" and none gives "OnlyAll";
				// account mode or an empty table stays "No".
				disconnectState = (selCount > 0) ? "Every" : "OnlyAll";
			}
		}
		setStateValue(CAN_DISCONNECT, disconnectState);

		if(null != popupMenu)
		{
			popupMenu.updateFlags(
				mode == MODE_ACCOUNT,
				1 == selCount,
				mode == MODE_ACCOUNT && selCount > 0,
				mode == MODE_CLIENT && selCount > 0);
		}
	}

	private Account getAccount(int row) 
	{
		// For a ClientRow this looks the account up in the model again and can return null.
		return tableModel.getRow(row).getAccount();
	}

	private ClientSession getClientAt(int row) 
	{
		// The cast fails with ClassCastException for an AccountRow, so this is only used in client
		// mode.
		return ((ClientRow)tableModel.getRow(row)).getClient();
	}

	/**
	 * Method gets list of shared items for a given account
	 * @param a the account object
	 * @return the list of shared items as a String
	 */
	private static String describeAccountClients(Account a)
	{
		// Joins the display names with ", ": shared items named A and B give "A, B", and an empty
		// list gives "".
		String clients = "";
		List clientsList = a.getSharedItems(); 

		for (int i = 0; i < clientsList.size(); i++)
		{
			SharedApplication app = (SharedApplication)clientsList.get(i);

			clients += app.getDisplayName(); 

			if (i < clientsList.size() - 1)
				clients += ", "; 
		}

		return clients;
	}

	/**
	 * Tooltip shows all info about the row under the mouse
	 */
	private void updateToolTip(int row)
	{
		String toolTip = null;

		// The row is -1 when the mouse is outside all rows.
		if(-1 != row)
		{
			AccountItem ai = tableModel.getRow(row);

			TableModel t = accountTable.getModel();

			// Builds a three-line HTML tooltip, each line a column header followed by the row's
			// value.
			toolTip = "<html>" + t.getColumnName(AccountTableModel.COLUMN_NAME) + ": " + ai.getTitle();
			toolTip += "<br>" + t.getColumnName(AccountTableModel.COLUMN_DETAILS) + ": " + ai.getDetails();
			toolTip += "<br>" + t.getColumnName(AccountTableModel.COLUMN_STATUS) + ": " + ai.getStatus() + "</html>";
		}
		else
		{
			toolTip = defaultToolTip;
		}

		accountTable.setToolTipText(toolTip);
	}

	// override base class
	protected void onDispose()
	{
		// The editor is disposed first and the rows cleared, then every listener added in setup is
		// removed before the table is closed; the base class is disposed last.
		if(null != editor)
		{
			editor.dispose();
		}

		if(null != tableModel)
		{
			tableModel.clearRows();
		}

		if(null != accountTable)
		{
			accountTable.removeKeyListener(keyHandler);
			accountTable.removeMouseListener(mouseHandler);
			accountTable.getParent().removeMouseListener(mouseHandler);
			accountTable.removeMouseMotionListener(mouseMotionHandler);
			accountTable.getSelectionModel().removeListSelectionListener(selectionHandler);
			accountTable.close();
		}

		if(null != descriptionPane)
		{
			descriptionPane.removeHyperlinkListener(hyperlinkHandler);
		}

		descriptionPane		= null;
		hyperlinkHandler	= null;

		editor				= null;
		tableModel			= null;
		popupMenu			= null;
		accountTable		= null;
		keyHandler			= null;
		mouseHandler		= null;
		selectionHandler	= null;
		
		super.onDispose();
	}

	private Account findAccountOfClient(ClientSession client)
	{
		// Scans the model's accounts (code 2) linearly and keeps the first whose id equals the
		// client's account name; if none matches, it logs a warning and returns null.
		Collection accounts = model.getItems(2);

		AccountName supposedId = client.getAccount();
		Account account = null;
		for(Iterator ai = accounts.iterator(); ai.hasNext();)
		{
			Account a  = (Account)ai.next();

			if(true == a.getAccountId().equals(supposedId))
			{
				account = a;
				break;
			}
		}

		if(null == account)
		{
			Debug.log("Could not find account of client: " + client,
				Debug.ErrorLevel.WARN,
				true);
		}

		return account;
	}

	/**
	 * A skin popup whose items come from ITEM_KEYS; one shared listener turns a chosen key into an
	 * applyToken call on the owner panel.
	 */
	private static class AccountPopupMenu extends SkinPopupMenu
	{
		private final static String MENU_ACCOUNT				= "MyPC.MenuItem.Config.Account";
		private final static String MENU_ADD					= "MyPC.MenuItem.Config.AccountAdd";
		private final static String MENU_REMOVE					= "MyPC.MenuItem.Config.AccountRemove";
		private final static String MENU_MODIFY					= "MyPC.MenuItem.Config.AccountModify";
		private final static String MENU_DISCONNECT				= "MyPC.MenuItem.Config.AccountDisconnect";

		/**
		 * Bit flags combined by OR: account mode with one row selected passes true, true, true,
		 * false, giving 1 | 4 | 2 = 7.
		 */
		private final static int FLAG_ACCOUNT_MODE				= 1;
		private final static int FLAG_CAN_DISCONNECT			= 2;
		private final static int FLAG_SINGLE_SELECTED			= 4;
		private final static int FLAG_CLIENT_SELECTED			= 8;

		private final static String [] ITEM_KEYS = new String[] {
			MENU_ADD,
			MENU_REMOVE,
			MENU_MODIFY,
			MENU_DISCONNECT,
		};

		private ActionListener actionListener;
		private AccountManagerPanel	owner;

		public AccountPopupMenu(SkinAPI api, AccountManagerPanel owner)
		{
			super(api);
			this.owner = owner;
			build();
		}

		protected int itemCount()
		{
			return ITEM_KEYS.length;
		}

		protected String itemLabel(int itemIndex)
		{
			return ITEM_KEYS[itemIndex];
		}

		public void updateFlags(boolean forAcounts, boolean singleSelected, boolean canDisconnect, boolean clientSelected)
		{
			int flags = 0;

			if(true == forAcounts)
			{
				flags |= FLAG_ACCOUNT_MODE;
			}
			if(true == singleSelected)
			{
				flags |= FLAG_SINGLE_SELECTED;
			}
			if(true == canDisconnect)
			{
				flags |= FLAG_CAN_DISCONNECT;
			}
			if(true == clientSelected)
			{
				flags |= FLAG_CLIENT_SELECTED;
			}

			setFlags(flags);
		}

		protected ActionListener itemListener(final int itemIndex)
		{
			// One listener serves every item; itemIndex is ignored and the action command alone
			// picks the action.
			if(null == actionListener)
			{
				actionListener = new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						String command = e.getActionCommand();

						if(true == command.equals(MENU_ADD)
							|| true == command.equals(MENU_REMOVE)
							|| true == command.equals(MENU_MODIFY)
							|| true == command.equals(MENU_DISCONNECT))
						{
							// For "MyPC.MenuItem.Config.AccountModify" the last dot is followed by
							// "AccountModify", which is passed as the token.
							int lastSegment = command.lastIndexOf('.');

							if(-1 != lastSegment && lastSegment != command.length())
							{
								String action = command.substring(lastSegment + 1);
								// No source query is passed, since applyToken here uses only the
								// token.
								owner.applyToken(null, action);
							}
							else
							{
								Debug.log("MyPC: Invalid action menu token: " + command, Debug.ErrorLevel.INFO, false);
							}	
						}
					}
				};
			}

			return actionListener;
		}
	}

	/**
	 * Represents client entry in the table
	 */
	private class ClientRow implements AccountItem
	{
		private final ClientSession client;

		public ClientRow(ClientSession client)
		{
			this.client = client;
		}

		public String getTitle()
		{
			// Gives "account name (client name)" when the session has a name, for example "N (M)";
			// it relies on the account still being found, and dispatchEvent builds a ClientRow
			// only for a client whose account was found.
			String title = getAccount().getAccountName();
			String name = client.getProperties().getName();
			if(null != name && name.length() > 0)
			{
				title = title + " (" + name + ")";
			}
			return title;
		}

		public String getDetails()
		{
			return describeAccountClients(getAccount());
		}

		public ControlRights getStatus()
		{
			return client.getClientInfo().getControlRights();
		}

		public void applyStatus(ControlRights status)
		{
			// The new rights are set on the object returned by clone(), not on the session's own
			// info, and then sent to the model with code 3.
			SharedControl clientInfo = (SharedControl)client.getClientInfo().clone();
			clientInfo.setControlRights(status);

			try
			{
				model.addItem(client, clientInfo, null, 3);
			}
			catch(PermissionException pe)
			{
				Debug.logExceptionAt(pe, Debug.ErrorLevel.WARN);
			}

		}
		public ClientSession getClient()
		{
			return client;
		}

		public Account getAccount()
		{
			// Not cached: every call searches the model's current accounts.
			return findAccountOfClient(client);
		}

	}

	private class AccountRow implements AccountItem 
	{
		protected final Account	account;

		public AccountRow(Account account)
		{
			this.account = account;
		}

		public String getTitle()
		{
			String accountName = account.getAccountName();
			String email = account.getEmail();
			if(null != email && email.length() > 0)
			{
				// The title becomes "name (email)" only when the email is non-empty.
				accountName = accountName + " (" + account.getEmail() + ")";
			}
			return accountName;
		}

		public String getDetails()
		{
			return describeAccountClients(account);
		}

		public ControlRights getStatus()
		{
			return account.getControlRights();
		}

		public void applyStatus(ControlRights rights)
		{
			try
			{
				// Only the rights are given; the other arguments are null. The model then gets the
				// old and new accounts with code 3, and a name or permission failure is only
				// logged.
				Account newAccount  = Account.copyOf(account,
					null, 
					rights, 
					null, 
					null);

				model.moveNode(account, newAccount, 3);
			}
			catch(InvalidNameException pe)
			{
				Debug.logExceptionAt(pe, Debug.ErrorLevel.WARN);
			}
			catch(PermissionException pe)
			{
				Debug.logExceptionAt(pe, Debug.ErrorLevel.WARN);
			}

		}
		public Account getAccount()
		{
			return account;
		}

	}
}
