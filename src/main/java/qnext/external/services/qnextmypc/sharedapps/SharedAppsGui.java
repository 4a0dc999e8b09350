package qnext.external.services.qnextmypc.sharedapps;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import qnext.external.services.common.binding.CloneableBindable;
import qnext.external.services.common.gui.table.cell.striped.AlternatingRowRenderer;
import qnext.external.services.common.gui.table.renderer.ComboCellRenderer;
import qnext.external.services.common.gui.configuration.ApplyException;
import qnext.external.services.common.gui.configuration.ConfigurationPanel;
import qnext.external.services.common.gui.skinsupport.ActionsBase;
import qnext.external.services.debug.Debug;
import qnext.external.services.qnextmypc.dialog.PageModel;
import qnext.external.services.qnextmypc.messages.Account;
import qnext.external.services.qnextmypc.messages.AppInfo;
import qnext.external.services.qnextmypc.messages.ControlRights;
import qnext.external.services.qnextmypc.messages.InvalidNameException;
import qnext.external.services.qnextmypc.messages.MyPCResource;
import qnext.external.services.qnextmypc.messages.PermissionException;
import qnext.external.services.qnextmypc.messages.SharedApplication;
import qnext.services.api.SkinAPI;

/**
 * Wizard page listing the share manager's applications with a sharing choice per row. The chosen
 * rows become the account's shared items.
 */
public class SharedAppsGui
	extends ConfigurationPanel
{

	private SharedAppsController controller;

	/**
	 * table showing desktop
	 */
	private InstanceTable table;

	/**
	 * corresponding table model
	 */
	private SharingTableModel tableModel;

	/**
	 * controller of containing panel who manages description of action flow
	 */
    private PageModel shareManager;

	/**
	 * defaultTooltip
	 */
	private String defaultTooltip;

	/**
	 * key listener
	 */
	private KeyAdapter keyListener;

	/**
	 * mouse motion listeners
	 */
	private MouseMotionListener mouseMotionListener;

    /**
     * Creates an SharedAppsGui.
     */
    public SharedAppsGui(SkinAPI skinAPI, PageModel shareManager)
    {
		super(skinAPI);
		this.createComponents();
        this.setShareManager(shareManager);
    }

    public void apply()
            throws Exception
    {
    }

	public void install()
            throws Exception
	{
		super.install();

		this.table = ((SharingPanel)this.panelModel).getTable();

		// A fresh model is created on each install. setSharedEntries appends to it, so it needs
		// install to have run first.
		this.tableModel = new SharingTableModel();

		InstanceComboBox sharingComboBox = this.panelModel.getSkinApi()
            .getSkin().utility.createTemplateComboBox();
        // put in names of combo
        for (int i = 0; i < SharingEntry.SHARING_LABELS.length; i++)
            sharingComboBox.addItem(SharingEntry.SHARING_LABELS[i]);

        this.table.setDefaultRenderer(
            String.class, new AlternatingRowRenderer());

        this.table.setModel(this.tableModel);

        // set the preferred height of row for combo box
        this.table.setRowHeight(sharingComboBox.getPreferredSize().height);

		TableColumnModel columnModel = this.table.getColumnModel();
		TableColumn tableColumn = null;
        // set prefer column width for sharing column
        tableColumn = columnModel.getColumn(0);
        tableColumn.setMinWidth(100);
        tableColumn.setResizable(false);

        tableColumn.setCellEditor(new DefaultCellEditor(sharingComboBox));
        tableColumn.setCellRenderer(new ComboCellRenderer(this.panelModel.getSkinApi().getSkin().utility));

		// set prefer column width for path column
        tableColumn = columnModel.getColumn(1);
        tableColumn.setMinWidth(200);
        tableColumn.setPreferredWidth (400);

        // Only the last (path) column absorbs width changes.
        this.table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		mouseMotionListener =
            new MouseMotionAdapter()
			{
				// Starts at -1, the value rowAtPoint gives outside any row. Moving over empty
				// table area therefore sets no tooltip until a row is entered.
				private int lastRow = -1;
				public void mouseMoved(MouseEvent mouseEvent)
				{
					// only process the events if the are from the table
					if (mouseEvent.getSource() == SharedAppsGui.this.table)
					{
						int rowIndex = SharedAppsGui.this.table.rowAtPoint(mouseEvent.getPoint());

						// determine whether the hit falls into different row
						if (this.lastRow != rowIndex)
						{
							String tooltip = null;
							// is there any table row under the cursor?
							if (-1 != rowIndex)
							{
								// if yes - put his description to the tooltip
								tooltip = SharedAppsGui.this.tableModel.describeRow(rowIndex);
							}
							// if user hits table outside of the rows
							else
							{
								// return to the default tooltip
								tooltip = SharedAppsGui.this.defaultTooltip;
							}

							// set up to table
							SharedAppsGui.this.table.setToolTipText(tooltip);
						}

						// store the row index that we are processing
						this.lastRow = rowIndex;
					}
				}
			}; //mouseMotionListener
		this.table.addMouseMotionListener(mouseMotionListener);

		// set selection mode
		this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		keyListener = new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					// Key presses in the table are forwarded to the panel model's key handler.
					SharedAppsGui.this.panelModel.getController().dispatchKeyEvent(e);
				}
			}; // keyListener
			// attach key listener
		this.table.addKeyListener(keyListener);

		// remember original tooltip to be set on table switch
		this.defaultTooltip = this.table.getToolTipText();

        String tooltip = null;
        // Fallback order: the table tooltip, then the frame component tooltip, then the skin
        // string table entry.
        if (null == this.defaultTooltip ||
            this.defaultTooltip.length() <= 0)
        {
            tooltip = this.table.getFrameComponent().getToolTip();
            if (null == tooltip || tooltip.length() <= 0)
            {
                Debug.log("Cannot get original tooltip", Debug.ErrorLevel.INFO, false);
                tooltip = skinApi.getSkin().findStringTableEntry("IDS_TT_MYPC_SHAREDAPPS_TABLE");                
            }
            this.defaultTooltip = tooltip;
        }

		((JViewport)this.table.getParent()).setToolTipText(this.defaultTooltip);

		this.table.getTableHeader().setToolTipText(this.defaultTooltip);
	}

	/**
	 * Override this method to collect, store or display any information needed for the
	 * logic of the panel behavior. This implementation installs the updater into the
	 * field held within the panel. The override should also call the super method and
	 * pass a parameter which it receives this way.
	 * @param updater A subclass of the CloneableBindable.
	 */
	public void setController(CloneableBindable updater)
	{
		super.setUpdater(updater);
		this.controller = (SharedAppsController)updater;
	}

    private void setShareManager(PageModel shareManager)
    {
        this.shareManager = shareManager;
    }

    /**
     * Always return true.
     * @return Always true.
     */
    public boolean isComplete()
    {
        return true;
    }

    /**
     * Builds the account from the controller data and the table entries and stores it.
     */
    public int getNextResult()
			throws ApplyException
	{
        // At least one shared row is required. A new account, or a valid session, takes its
        // passwords from the session. Otherwise copyOf reuses the edited account with the new
        // shared items. The result is stored and its node moved. Returns 50.
        boolean sharingEnabled = this.controller.isSharingEnabled();
        Account accountToEdit = this.controller.getRecord();

        // get first two values through controller
        String userName = this.controller.getUserName();
        ControlRights controlRights = this.controller.getAccessLevel();
        String email = this.controller.getEmail();

        Account result = null;
		String password = null;
		String confirm = null;

		List sharedItems = collectEntries();
        if (0 == sharedItems.size())
            throw new ApplyException(MyPCResource.getString(MyPCResource.ACC_NO_SHARES));

		try
		{
			if (null == accountToEdit)
			{
				// it's a new account to create!!!
				password = controller.getPassword();
				confirm = controller.getConfirmPassword();
				result = new Account(userName, password, confirm, controlRights, email, sharedItems);
			}
			else if (true == sharingEnabled)
			{
				// it's a full access! therefore use password and confirm from take control dialog
				password = this.controller.getPassword();
				confirm = this.controller.getConfirmPassword();
				result = new Account(userName, password, confirm, controlRights, email, sharedItems);
			}
			else
			{
				// app access
				result = Account.copyOf(accountToEdit, userName, controlRights, email, sharedItems);
			}

			// Stored before the reads below, so getPreviousRecord returns the account just built.
			this.controller.setRecord(result);

			// now update current shares model...
            Account sharedAccount = this.controller.getRecord();
            Account previousRecord = this.controller.getPreviousRecord();

			int updateMode;
			// 1 when there is no account to edit, 3 otherwise.
			if (null == accountToEdit)
				updateMode = 1;
			else
                updateMode = 3;

            // do move
            try
            {
                this.shareManager.moveNode(sharedAccount, previousRecord, updateMode);
            }
            catch (PermissionException ex)
            {
                throw new ApplyException(MyPCResource.getString(21), ex);
            }
		}
		catch (InvalidNameException ex)
		{
			throw new ApplyException(ex.getMessage(), ex);
		}

		return 50;
	}

	public void setSharedEntries(List entries)
	{
        SharingTableModel sharedModel = buildTableModel(entries);
		this.tableModel.appendRows(sharedModel);
	}

    /**
     * Creates the panel model, its view and the action handler.
     */
    protected void createComponents()
    {
        try
        {
            // create the specific panel GUI model
            this.panelModel = new SharingPanel();
            this.view = panelModel.createView();
            this.view.setSkinApi(skinApi);

            // create action handler
            SharedAppsActions actionHandler = new SharedAppsActions();
            this.view.setActionHandler(actionHandler);
        }
        catch(Exception ex)
        {
            Debug.log("KMyPCSharedAppsGui not initializred", Debug.ErrorLevel.WARN,true);
        }
    }

	/**
	 * Scan selected elements and fill entries vector with those that have non-zero selection
	 * and are valid. The entries may not be valid if user didn't finish editing the table. In
	 * that case the entries are not added to the list.
	 * @return a vector to collect entries in.
*/
	private List collectEntries()
	{
		// Null when no table model is set, for example after releasePanel. Rows with sharing value
		// 0 are skipped.
		Vector entries = null;

		// construct sharing entries for all the elements that have
		// nonzero selection index
		if (null != this.tableModel)
		{
            entries = new Vector();
			for (int i = 0; i < this.tableModel.getRowCount(); i++)
			{
				boolean isValid = true;
				int selection = this.tableModel.getSharingValue(i);

				// add share entry for index only if the selection is not none.
				if (selection != 0)
				{
                    // which name did the row arrive with?
					String oldName = this.tableModel.getNewName(i);

                    String mappedName = this.tableModel.getName(i);
					int wi = this.tableModel.getSharedFlag(i);
					int hwndId = this.tableModel.getSharedId(i);
					int initialSharedKind = this.tableModel.getPriority(i);
					int status = this.tableModel.getStatus(i);
					int kind = this.tableModel.getKind(i);

					boolean isEqual = false;
					boolean isSharedApp = false;

					// share for this document only
					isValid = (false == isSharedApp && hwndId == 0)? false : true;

					int shareKind = selection;

					// share for all documents
					if (selection == 1)
					{
                        // overwrite old name
						oldName = this.tableModel.getAltName(i);

						isValid = (false == isSharedApp && mappedName.length() <= 0)? false : true;

						if (true == isValid && false == isSharedApp)
								isEqual = null != findEntryByName(entries, mappedName);
					}
					else if (selection == 2)
					{
						isValid = (false == isSharedApp && wi == 0)? false : true;

						if (true == isValid && false == isSharedApp)
							isEqual = null != findEntryByCode(entries, wi);
					}

					// if the above conditions is valid and no such entry was detected in the list
					// yet, then add it.
					if (!isEqual && isValid)
					{
						// The shared type passed is 2 for every entry, since isSharedApp is false.
						entries.add(new SharedApplication(mappedName,
                                oldName, this.tableModel.getAltName(i),
                                wi, hwndId,
                                isSharedApp? 1 : 2, shareKind, initialSharedKind, status, kind));
					}
				} // selection is nonzero
			} // rows
		} // non-null values

		return entries;
	}

    /**
     * Rebuilds the rows from the share manager while keeping the current choices. The rebuilt rows
     * are merged in when there is no account record, and appended otherwise.
     */
    private void refresh()
    {
		Account sharedModel = this.controller.getRecord();

		SharingTableModel tableModel = null;
		List entries = null;

        entries = this.collectEntries();

        tableModel = buildTableModel(entries);

		if (null == sharedModel)
			this.tableModel.mergeFrom(tableModel);
		else
			this.tableModel.appendRows(tableModel);
    }

    /**
     * Without entries, returns only the share manager's applications. With entries, non-window
     * items of type 1 or 3 become rows carrying their sharing type, and the applications are
     * merged in after them. Other types are dropped.
     */
    private SharingTableModel buildTableModel(List entries)
    {
		SharingTableModel result = null;

		Iterator listIter = this.shareManager.iterator();
        SharingTableModel appsModel = new SharingTableModel();
        while(listIter.hasNext())
        {
            AppInfo apps = (AppInfo)listIter.next();
            appsModel.addRow(apps);
        }

        if (entries != null)
        {
            SharingTableModel sharedModel = new SharingTableModel();

            Iterator iter = entries.iterator();
            while (iter.hasNext())
            {
                SharedApplication item = (SharedApplication)iter.next();
                int sharedType = item.getSharedType();
                if (false == item.isSharedWindow())
                {
                    AppInfo appInfo = null;

                    if (sharedType == 1 || sharedType == 3)
                    {
                        // since we already have a sharing index as a property of sharing entry
                        // we can simply create application info and copy all the content.
                        appInfo = new AppInfo (item.getAppPath(), item.getAppName(),
                            item.getAppTitle(), item.getProcessId(),
                            item.getWindowId(), 2,
                            item.getApp().getPctLow(), item.getApp().getPctHigh(),
                            item.getApp().getUwid());
                    }
                    else
                        appInfo = null;

                    if (appInfo != null)
                    {
                        sharedModel.addRow(appInfo);
                        // The row was just appended, so its index is the row count minus one.
                        sharedModel.setSharingType(sharedModel.getRowCount()-1, sharedType);
                    } // node is not unknown
                }
            } // linear iteration

            sharedModel.mergeFrom(appsModel);
            result = sharedModel;
        }
        else
            result = appsModel;

        return result;
    }


	/**
	 * Returns shared application instance from the vector that has a given path or null if no such
	 * entry was found.
	 * @param entries collection of entries.
	 * @param appPath the path to the application to search.
	 */
	private static SharedApplication findEntryByName(Vector entries, String appPath)
	{
		// Linear scan; the first match wins.
		SharedApplication result = null;

		Iterator iter = entries.iterator();
		while (iter.hasNext())
		{
			SharedApplication item = (SharedApplication)iter.next();
			if (item.getAppPath().equals(appPath))
			{
				result = item;
				break;
			}
		}

		return result;
	}

	/**
	 * Returns shared application instance from the vector that has a given process id or null if no such
	 * entry was found.
	 * @param entries collection of entries.
	 * @param wi the process id of the application to search.
	 */
	private static SharedApplication findEntryByCode(Vector entries, int wi)
	{
		// Linear scan; the first match wins.
		SharedApplication result = null;

		Iterator iter = entries.iterator();
		while (iter.hasNext())
		{
			SharedApplication item = (SharedApplication)iter.next();
			if (item.getProcessId() == wi)
			{
				result = item;
				break;
			}
		}

		return result;
	}

	private void shareSelected(int sharedKind)
	{
		int rows[] = this.table.getSelectedRows();
		// Does nothing when no row is selected.
		if (rows.length <= 0)
			return;

		for (int i = 0; i < rows.length; i++)
		{
			int row = rows[i];
			this.tableModel.setSharingType(row, sharedKind);
		}
		// Only one update event is fired, for column 0 of the last selected row.
		this.tableModel.fireTableCellUpdated(rows[rows.length-1], 0);
	}

	/**
	 * Sets every row to 0 (none) without firing a table event.
	 */
	private void unshareAll()
	{
        for(int i = 0; i < this.tableModel.getRowCount(); i++)
        {
			this.tableModel.setSharingType(i, 0);
		}
	}

	protected void releasePanel()
	{
		// Listeners are removed and rows cleared before the references are dropped. Afterwards
		// collectEntries returns null until install runs again.
		if (null != this.table)
		{
			this.table.removeKeyListener(keyListener);
			this.table.removeMouseMotionListener(mouseMotionListener);
		}

		if (null != this.tableModel)
			this.tableModel.clearRows();

		this.defaultTooltip = null;
		this.shareManager = null;

		this.tableModel = null;
		this.table = null;
		this.keyListener = null;
		this.controller = null;
		this.mouseMotionListener = null;

		super.releasePanel();
	}

    private class SharedAppsActions
		extends ActionsBase
	{
        private final static boolean defaultFlag = false;

        /**
         * action to refresh list
         */
        private static final String refreshToken = "Refresh";

        /**
		 * action to exit from the applicaion
		 */
        private static final String closeToken = "Close";

        private static final String shareNoneToken = "ShareSelectedNone";
        private static final String shareThisDocumentToken = "ShareSelectedThisDocument";
        private static final String shareAllDocumentsToken = "ShareSelectedAllDocuments";

        private static final String unshareAllToken = "UnshareAll";

		/**
		 * implementation of abstract method
		 */
		protected void handleAction(InstanceQuery componentSource,
			Collection parameters)
		{
			// retrieve action key from parameter collection
			Object actionKey = "";
			Iterator iter = parameters.iterator();

			try
			{
				actionKey = iter.next();

                if (true == actionKey.equals(refreshToken))
                {
                    SharedAppsGui.this.refresh();
                }
                else if (true == actionKey.equals(closeToken))
				{

				}
                else if (true == actionKey.equals(shareNoneToken))
                {
                    SharedAppsGui.this.shareSelected(0);
                }
                else if (true == actionKey.equals(shareThisDocumentToken))
                {
                    // "This document" stores 3 and "all documents" stores 1. shareSelected writes
                    // these values into the rows as they are.
                    SharedAppsGui.this.shareSelected(3);
                }
                else if (true == actionKey.equals(shareAllDocumentsToken))
                {
                    SharedAppsGui.this.shareSelected(1);
                }
                else if (true == actionKey.equals(unshareAllToken))
                {
                    SharedAppsGui.this.unshareAll();
                }
				else
				{
					Debug.log("Invalid action token: " + actionKey,
                        Debug.ErrorLevel.WARN, true);
				}
			}
			catch (NoSuchElementException ex)
			{
				Debug.logExceptionAt(ex, Debug.ErrorLevel.WARN);
				Debug.log("Last valid token: " + actionKey, Debug.ErrorLevel.WARN,
					false);
			}
		}

		/**
		 * implementation of abstract method
		 */
		protected String getSectionKey()
		{
			return SharedAppsConfig.getInstance().getPrefix();
		}
	}

}
