/*
 * Builds the configuration panel for sharing local folders as virtual folders, with a folder tree,
 * a table of shared folders, context menus, a button bar, a title-bar link listener given this
 * panel as its ShareActions, and a FolderTransferHandler on the drop panel and table. The table
 * model holds the rows being edited: refresh loads them from the storage container and apply
 * writes them back. Almost every user event ends in updateButtons, which recomputes the
 * permissions into a ShareState and pushes them to the ShareButtonPanel. init must run exactly
 * once before refresh, apply or saveStorage, and dispose detaches the listeners that setup
 * installed.
 */
package qnext.external.services.file.configurator.sharing;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceTable;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import qnext.external.services.util.log.Logger;
import qnext.external.services.common.gui.dnd.FolderDropTarget;
import qnext.external.services.common.gui.dnd.FolderTransferHandler;
import qnext.external.services.common.gui.panel.ConfigException;
import qnext.external.services.common.gui.panel.ConfigPanel;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinMenuController;
import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.common.gui.table.TableSelection;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.file.common.OptionStore;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.data.config.VirtualFolders;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.gui.FileStrings;
import qnext.external.services.file.common.gui.ResizeUtil;
import qnext.external.services.file.configurator.KFSConfigStorage;
import qnext.external.services.file.configurator.sharing.context.ConfigContext;
import qnext.external.services.file.configurator.table.VirtualFolderRow;
import qnext.external.services.file.configurator.table.VirtualFolderTableModel;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.services.api.SkinAPI;

public class SharedFoldersPanel extends ConfigPanel implements ShareActions, FolderDropTarget
{
// static members
	private static File lastFolder;

// defines
	private static final String MENU_PREFIX = "FileShare.MenuItem.Config.";
	/**
	 * Menu keys, in the order UNSHARE_INDEX, RENAME_INDEX, that FolderContextMenu uses to store
	 * its actions; the two must stay aligned.
	 */
	private static final String[] folderMenuItems = 
	{
		MENU_PREFIX + "FolderUnshare",
		MENU_PREFIX + "Rename"
	};
	private static final String[] shareMenuItems = 
	{
		MENU_PREFIX + "FolderShare"
	};
	/**
	 * Set at the end of init, so a second init call throws before any component is built twice.
	 */
	private boolean guiInitialized = false;
	private static final int SELECTION_MODE = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
	/**
	 * View index of the first column that toggleBooleanCell may flip. It is 1 in compact view,
	 * where model column 1 is removed from the view, and 2 otherwise.
	 */
	private int firstEditableColumn = -1;

// instance members

	private FocusAdapter focusListener;
	private MouseAdapter tableMouseListener;
	private MouseAdapter parentMouseListener;
	private KeyAdapter tableKeyListener;
	private MouseAdapter folderMouseListener;
	private ColumnHeaderListener headerMouseListener;
	private ChangeListener folderSelectionListener;
	private FolderNameEditor cellEditor;
	private ListSelectionListener selectionListener;
	private ListSelectionModel selectionModel;
	private qnext.external.services.common.gui.table.renderer.TextCellRenderer cellRenderer;
	private FolderTransferHandler dragHandler;
	private ConfigContext viewFactory;
	private InstanceTable table;
	private qnext.external.services.common.gui.folder.DefaultFolderChooser folderTree;
	private VirtualFolderTableModel tableModel;
	private KFSConfigStorage storage;
	private static final int DEFAULT_ROW = 1;
	private boolean compactView;
	private SkinMenuController itemPopup;
	private SkinMenuController folderPopup;
	private ShareState shareState;
	private ShareButtonPanel buttonBar;

	@Override
	public boolean supportsSharing()
	{
		return true;
	}
	
	public SharedFoldersPanel(OptionStore options)
	{
		super((SkinAPI) options.get(OptionStore.keyLink));

		// Compact view is read once here and decides in setupTable whether the path column is
		// shown.
		compactView = ((Boolean) options.get(OptionStore.keyFourteen)).booleanValue();

		viewFactory = new qnext.external.services.file.configurator.sharing.view.DefaultConfigContext();
		super.context = viewFactory;

		titleBar = viewFactory.createTitleBar();
		titleBar.setSkin(skin);
		qnext.external.services.file.configurator.sharing.view.ShareLinkListener listener = 
			new qnext.external.services.file.configurator.sharing.view.ShareLinkListener(viewFactory.getActionPanel());
		listener.setActions(this);
		titleBar.addLinkListener(listener);
	}

	@Override
	public void init() throws Exception
	{
		// Guards against repeated initialization, which would add a second copy of every listener.
		if (true == guiInitialized)
		{
			throw new IllegalStateException("Gui already initialized!");
		}
		
		super.init();
		setupComponents();

	    // refresh and saveStorage dereference storage, so they work only after init has reached
	    // this line.
	    storage = (KFSConfigStorage) configStorage;
	    
	    guiInitialized = true;
	}
	
	private void setupComponents()
	{
		setupTable();
		setupFolderTree();
		qnext.external.services.file.configurator.sharing.view.ConfigLabels 
			labels = (qnext.external.services.file.configurator.sharing.view.ConfigLabels) 
			viewFactory.getLabels();
		String[] buttonNames = new String[]
		{
			labels.shareLabel,
			labels.removeLabel,
			labels.renameLabel
		};
		// The captions are passed in share, remove, rename order. The bar and shareState are
		// created after the table and tree, so updateButtons calls made while those are being set
		// up skip the permission update through its null check.
		buttonBar = new ShareButtonPanel(viewFactory, buttonNames);
		shareState = new ShareState();
		updateButtons();
	}
	
	private void setupTable()
	{
		table = viewFactory.getTable();
		
		table.setSelectionMode(SELECTION_MODE);
		
        dragHandler = new FolderTransferHandler(this);
		viewFactory.getDropPanel().setTransferHandler(dragHandler);
		table.setTransferHandler(dragHandler);
		
		selectionModel = table.getSelectionModel();
		selectionListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent event)
			{
				// Waits until the selection stops adjusting, so a drag selection triggers one
				// update rather than one per row.
				if (!event.getValueIsAdjusting())
				{
					updateButtons();
					int selRow = table.getSelectedRow();
					// Reads model column 1, the path, through the model rather than the view, so
					// this works in compact view where that column is not displayed. It then shows
					// the same folder in the tree.
					String path = (String) table.getModel().getValueAt(selRow, 1);
					
					if (null != path)
					{
						folderTree.setSelectedFolder(new File(path));
					}
				}
			}
		};
		selectionModel.addListSelectionListener(selectionListener);
		
		focusListener = new FocusAdapter() 
		{
			@Override
			public void focusGained(FocusEvent e) 
			{
				updateButtons();
			}
			@Override
			public void focusLost(FocusEvent e) 
			{
				// Losing focus to the cell editor still refreshes the buttons, so remove and
				// rename turn off while the name is being edited.
				boolean isEditing = table.isEditing();
				if (true == isEditing)
				{
					updateButtons();
				}
			}
		};
		table.addFocusListener(focusListener);
		
		tableMouseListener = new MouseAdapter() 
		{
			@Override
			public void mousePressed(MouseEvent evt)
			{
				// The popup is checked on both press and release because Swing reports the popup
				// trigger on press on some platforms and on release on others.
				showTablePopup(evt);
			}
			@Override
			public void mouseReleased(MouseEvent evt)
			{
				// A release that did not open a popup may flip a boolean cell across the whole
				// selection. The event is marked consumed when that happens.
				boolean processed = showTablePopup(evt);
				if (false == processed)
				{
					Point pt = evt.getPoint();
					int selRow = table.rowAtPoint(pt);
					int selColumn = table.columnAtPoint(pt);
					if (true == toggleBooleanCell(selRow, selColumn))
					{
						evt.consume();
					}
				}
			}
		};
		table.addMouseListener(tableMouseListener);
		
		// Clicks in the table's container, outside the rows, still reach the panel: a press
		// focuses the table, so focusGained refreshes the buttons, and a right click opens the
		// table popup.
		final JComponent parent = (JComponent) table.getParent();
		if (null != parent)
		{
			table.setRequestFocusEnabled(true);
			parentMouseListener = new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent evt)
				{
					table.requestFocusInWindow();
				}
				
				@Override
				public void mouseClicked(MouseEvent evt)
				{
					if ((evt.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) 
					{
						showTablePopup(evt);
					}
					parent.requestFocusInWindow();
				}
			};
			
			parent.addMouseListener(parentMouseListener);
		}
		
		// setupHeader runs before setModel, and setupEditor after it, because
		// table.getColumnClass(0) is answered by the installed model.
		tableModel = new VirtualFolderTableModel(viewFactory);
		setupHeader();
		table.setModel(tableModel);
		setupEditor();
		
		tableKeyListener = new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent evt)
			{
				viewFactory.getKeyHandler().keyPressed(evt);
			}
		};
		table.addKeyListener(tableKeyListener);
		
		// With these client properties, typing does not start an edit on its own, and an open edit
		// is committed when the table loses focus.
		table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		TableColumnModel columnModel = table.getColumnModel();
		String tip = titleBar.getText(FileStrings.CFG_TOOLTIP_HEADER_ID);
		table.setToolTipText(tip);
		table.getTableHeader().setToolTipText(tip);
		if (null != parent) parent.setToolTipText(tip);
		// All five columns are fetched before column 1 may be removed, because removing it shifts
		// the view indexes of the later columns.
		TableColumn  column0 = columnModel.getColumn(0);
		TableColumn  column1 = columnModel.getColumn(1);
		TableColumn  column2 = columnModel.getColumn(2);
		TableColumn  column3 = columnModel.getColumn(3);
		TableColumn  column4 = columnModel.getColumn(4);
		// Columns 2 to 4 are fixed to their header width plus sort icon and padding. Column 1
		// receives what is left of the table's preferred width: for example, 400 - (40 + 50 + 45 +
		// 60) = 205.
		int o2 = sizeColumnToHeader(column2);
		int o3 = sizeColumnToHeader(column3);
		int o4 = sizeColumnToHeader(column4);
		int ow = measureHeaderWidth(table, (String) column0.getHeaderValue());
		if (true == compactView)
		{
			columnModel.removeColumn(column1);
			firstEditableColumn = 1;
		}
		else
		{
			Dimension d = table.getPreferredSize();
			column1.setPreferredWidth(d.getSize().width - (o2 + o3 + o4 + ow));
			column0.setMinWidth(ow);
			firstEditableColumn = 2;
		}
		
		cellRenderer = new qnext.external.services.common.gui.table.renderer.TextCellRenderer(skin.getUtility(), 2);
		table.setDefaultRenderer(String.class, cellRenderer);
		qnext.external.services.common.gui.table.renderer.RendererSupport.install(skin.getUtility(), table);

		return;
	}

	/**
	 * Loads the given container into the table model; null is rejected with
	 * IllegalArgumentException rather than clearing the table.
	 */
	public void addContainer(VirtualFolders folders) 
	{
		if (null != folders)
		{
			tableModel.loadFolders(folders);
		}
		else
		{
			throw new IllegalArgumentException("The container should not be 'null'!");
		}
		
		return;
	}
	
	/**
	 * Returns true only when the event was a popup trigger and the menu was shown, which tells
	 * mouseReleased to skip the cell toggle. The menu is created on first use and reused
	 * afterwards.
	 */
	private boolean showTablePopup(MouseEvent evt) 
	{
		if (true == evt.isPopupTrigger())
		{
			if (null == itemPopup)
			{
				itemPopup = new FolderContextMenu(this.skin, this);
			}
			if (null != itemPopup)
			{
				int state = (0 < table.getSelectedRowCount()) ? 3 : 0;
						
				itemPopup.applyState(state);
				itemPopup.showPopup(table, evt.getX(), evt.getY());
				return true;
			}
		}
		return false;
	}
	
	private void setupFolderTree()
	{
		InstancePanel panel = viewFactory.getFolderPanel();
		
		this.folderTree = new qnext.external.services.common.gui.folder.DefaultFolderChooser(skin, panel);
		this.folderSelectionListener = new ChangeListener() 
		{
			public void stateChanged(ChangeEvent evt) 
			{
				updateButtons();
	        }
	    };
	    
		folderTree.setSelectionChangeListener(this.folderSelectionListener);
		
		this.folderMouseListener = new MouseAdapter() 
		{
			@Override
			public void mousePressed(MouseEvent evt)
			{
				showFolderPopup(evt);
			}
			@Override
			public void mouseReleased(MouseEvent evt)
			{
				showFolderPopup(evt);
			}
		};
		folderTree.addTreeMouseListener(this.folderMouseListener);
		
		// select last-visited folder
		if (lastFolder == null)
		{
			folderTree.selectDefaultFolder();
		}
		else
		{
			folderTree.setSelectedFolder(lastFolder);
		}
		
		ResizeUtil.resizeSafely(viewFactory.getSkinFrame().getSkinContentPane());
	}
	
	private void showFolderPopup(MouseEvent evt) 
	{
		if (true == evt.isPopupTrigger())
		{
			if (null == folderPopup)
			{
				folderPopup = new ShareMenu(this.skin, this);
			}
			if (null != folderPopup)
			{
				// Bit 1 is set only when the tree's folder exists and SystemPath.isShareable
				// accepts it, the same test updateButtons uses to enable the share button.
				int state = 0;
				File folder = folderTree.getSelectedFolder();
				if ( (null != folder) && (SystemPath.isShareable(folder)) )
				{
					state |= 1;
				}
				
				folderPopup.applyState(state);
				// The menu is placed relative to the component that got the click, so coordinates
				// from the tree's own mouse listener line up.
				folderPopup.showPopup((JComponent) evt.getSource(), evt.getX(), evt.getY());
			}
		}
	}
	
	private void setupHeader()
	{
		JTableHeader th = table.getTableHeader();
		th.setFont(SkinToolbarBase.getTableHeaderFont());

		// The TableSelection serves as both the header renderer and the sort state that
		// ColumnHeaderListener toggles.
		headerRenderer = new TableSelection(viewFactory);
		th.setDefaultRenderer(headerRenderer);
		
		headerMouseListener = new ColumnHeaderListener(th, headerRenderer);
		th.addMouseListener(headerMouseListener);
		
		// disable dragging the columns
		th.setReorderingAllowed(false);
		
		// set height
		th.setPreferredSize(new Dimension(0, 15));
		
		headerRenderer.setSortState(0, 2);
		
		return;
	}
	private TableSelection headerRenderer;

	public void apply() 
	{
		saveStorage();
		// An empty table is still saved, but the modified flag stays set, matching getPriority,
		// which rejects an empty table.
		if (true == hasRows())
		{
			setModified(false);
		}
	}

	public void onClose() 
	{}

	public void refresh() 
	{
		addContainer(storage.getContainer());
	}

	public KFSConfigStorage saveStorage() 
	{
		if (true == DebugFlags.notifyEnabled)
		{
			Logger.debug(DebugFlags.cacheLocation, "performSave");
		}
		
		// Writes the table rows into the storage's container; the same storage object is returned
		// to the caller.
		tableModel.saveFolders(storage.getContainer());
		return storage;
	}
	
	@Override
	public int getPriority() throws ConfigException
	{
		// A configuration with at least one shared folder gets priority 50; with none, a
		// ConfigException carries the folder-not-set message.
		if ( true == hasRows() )
		{
			return 50;
		}
		else
		{
			throw new ConfigException(FileStrings.getString(skin, 
							FileStrings.DOWN_UPLOAD_FOLDER_NOT_SET_ID)
							);
		}
	}
	
	private boolean hasRows()
	{
		boolean result = true;
		if ( tableModel.getRowCount() <= 0 )
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * The empty-table hint is looked up each time, and nothing happens if the view factory has no
	 * such label.
	 */
	private void setLabelVisible(boolean visible)
	{
		InstanceLabel label = viewFactory.getEmptyLabel();
		
		if (null != label)
		{
			label.setVisible(visible);
		}
	}
	
	/**
	 * With no folder selected in the tree, null reaches addFolder, whose catch logs the resulting
	 * exception and returns false.
	 */
	public void addSelectedFolder()
	{
		addFolder(folderTree.getSelectedFolder());
	}
	
	/**
	 * Repeatedly removes the first selected row until the selection is empty. The loop ends only
	 * if removeRow drops the removed row from the selection.
	 */
	public void removeSelected()
	{
		int lastRow = -1;
		int selRow;
		
		do
		{
			selRow = table.getSelectedRow();
			removeRow(selRow);
			
			// lastRow keeps the largest index removed from, and selectRow clamps it. Removing the
			// final row therefore selects the new final row, and a removal from the middle selects
			// whichever row now sits at that index.
			if (selRow > lastRow)
			{
				lastRow = selRow;
			}
		} while (-1 != selRow);
		selectRow(lastRow);
		updateButtons();
	}
	
	private void removeRow(int selRow)
	{
		if (-1 != selRow)
		{
			tableModel.removeRow(selRow);

			if (true == DebugFlags.notifyEnabled)
			{
				Logger.debug(DebugFlags.cacheLocation, 
					"Remove virtual on " + selRow);
			}
		}
	}
	
	public void renameSelected()
	{
		int selRow = table.getSelectedRow();
		if (-1 != selRow)
		{
			// With toggle and extend both false, this replaces any multi-row selection with the
			// single name cell in column 0, so only one row is renamed.
			table.changeSelection(selRow, 0, false, false);
			int selColumn = table.getSelectedColumn();
			// Editing starts only if column 0 actually became the selected column. The editor then
			// gets keyboard focus so typing goes into the field.
			if (selColumn == 0)
			{
				if (true == table.editCellAt(selRow, selColumn))
				{
					table.getEditorComponent().requestFocusInWindow();
				}
			}
			
			if (true == DebugFlags.notifyEnabled)
			{
				Logger.debug(DebugFlags.cacheLocation, 
					"Rename virtual on " + selRow);
			}
		}
	}
	
	private boolean toggleBooleanCell(int selRow, int selColumn)
	{
		// Flips a boolean cell for every selected row at once. It applies only to editable
		// columns, when at least two rows are selected and the clicked row is one of them, so a
		// plain single-row click is left to the table.
		if (selColumn < firstEditableColumn)
		{
			return false;
		}
		
		if (2 > table.getSelectedRowCount())
		{
			return false;
		}
		
		boolean isSelected = false;
		int[] rows = table.getSelectedRows();
		for (int i = 0; i < rows.length; i++)
		{
			if (selRow == rows[i])
			{
				isSelected = true;
				break;
			}
		}
		
		if (false == isSelected)
		{
			return false;
		}
		
		Object obj = table.getValueAt(selRow, selColumn);
		Boolean newVal = null;
		// String cells are flipped only when they read true or false, ignoring case; any other
		// text leaves newVal null and returns false. Cells that are neither String nor Boolean
		// throw ClassCastException.
		if (obj instanceof String)
		{
			String val = (String) obj;
			if (val.equalsIgnoreCase("true"))
			{
				newVal = Boolean.FALSE;
			}
			else if (val.equalsIgnoreCase("false"))
			{
				newVal = Boolean.TRUE;
			}
		}
		else if (obj instanceof Boolean)
		{
			boolean val = ((Boolean) obj).booleanValue(); 
			newVal = (true == val) ? Boolean.FALSE : Boolean.TRUE;
		}
		else
		{
			throw new ClassCastException(" only string or boolean are supported ");
		}
		
		if (null != newVal)
		{
			// Example: rows 1, 3 and 4 are selected and row 3 column 2 holds true; all three rows
			// receive FALSE in column 2.
			for (int i = 0; i < rows.length; i++)
			{
				int row = rows[i];
				table.setValueAt(newVal, row, selColumn);
			}
			// The clicked cell's editor is reopened with the new value so it does not go on
			// showing the old one.
			if (true == table.editCellAt(selRow, selColumn))
			{
				table.getCellEditor(selRow, selColumn).getTableCellEditorComponent(table, newVal, true, selRow, selColumn);
			}
			table.repaint();
			updateButtons();
			
			return true;
		}
		
		return false;
	}
	
	public boolean addFolder(File folder)
	{
		try
		{
			// Plain files are refused. A null folder throws here and ends in the catch block,
			// which logs it and returns false.
			if (true == folder.isFile())
			{
				return false;
			}
			KFSFolderVirtual virtual = new KFSFolderVirtual(folder);
			VirtualFolderRow row = new VirtualFolderRow(virtual);
			int selRow = table.getSelectedRow();
			// The new row goes just after the selected row, or after the last row when nothing is
			// selected. For example, with 3 rows and no selection, position is 2 + 1 = 3, which
			// appends it.
			if (-1 == selRow)
			{
				selRow = table.getRowCount() - 1;
			}
			int position = selRow + 1;
			
			// insertRow runs only when the model accepts the row through addFolder; otherwise
			// nothing is inserted and false is returned.
			if ( true == tableModel.addFolder(row))
			{
				tableModel.insertRow(row, position);
				
				selectRow(position);
				if (true == DebugFlags.notifyEnabled)
				{
					Logger.debug(DebugFlags.cacheLocation, "Add virtual: " + virtual);
				}
				return true;
			}
			else
			{
				if (true == DebugFlags.notifyEnabled)
				{
					Logger.debug(DebugFlags.cacheLocation, "Add virtual failed: " + virtual);
				}
			}
		}
		catch (Throwable thr)
		{
			Logger.log(thr, Logger.LogLevel.ERROR);
		}
		
		return false;
	}
	
	/**
	 * Clamps the index into the table before selecting it: with 5 rows, 7 becomes 4 and -1 becomes
	 * 0. An empty table selects nothing.
	 */
	private void selectRow(int position)
	{
		int size = table.getRowCount();
		if (0 >= size)
		{
			return;
		}
		
		if (position >= size)
		{
			position = size - 1;
		}
		else if (position < 0)
		{
			position = 0;
		}
		table.setRowSelectionInterval(position, position);
		
		return;
	}
	
	private void setupEditor()
	{
		cellEditor = new FolderNameEditor(this.viewFactory);
		// The editor is registered for the class of column 0, so every column of that class uses
		// the folder-name editor.
		table.setDefaultEditor(table.getColumnClass(0), cellEditor);
	}
	
	private void updateButtons()
	{
		boolean selFolder = false;
		File folder = folderTree.getSelectedFolder();
		// The tree's folder is kept in the static lastFolder, so the next panel's setupFolderTree
		// reopens the same folder.
		lastFolder = folder;
		if ( (null != folder) && (SystemPath.isShareable(folder)) )
		{
			selFolder = true;
		}
		
		boolean hasSelection = false;
		boolean isSingleSelection = false;
		// Remove needs at least one selected row and rename exactly one. For example, two selected
		// rows with a shareable folder yield share=true, remove=true, rename=false.
		int rowCount = table.getSelectedRowCount();
		hasSelection = (rowCount > 0);
		isSingleSelection = (rowCount == 1);
		// no remove/rename while the name column is being edited
		boolean editing = table.isEditing();
		if ( true == editing )
		{
			int col = table.getEditingColumn();
			if (0 == col)
			{
				hasSelection = isSingleSelection = false;
			}
		}
	
		// The null check lets this run during setup, before shareState and buttonBar exist; the
		// empty-table label is still updated.
		if ( (null != shareState) && (null != buttonBar) )
		{
			shareState.setPermissions(selFolder, hasSelection, isSingleSelection);
			buttonBar.updateState(shareState);
		}
	
		setLabelVisible( ! hasRows() );
	}
	
	/**
	 * Commits any open edit. Header presses call this so a sort never runs while an editor holds
	 * uncommitted text.
	 */
	private void stopEditing()
	{
		if ( (null != table) && (true == table.isEditing()) )
		{
			TableCellEditor editor = table.getCellEditor();
			if (null != editor)
			{
				editor.stopCellEditing();
			}
		}
	}
	
	/**
	 * Locks the column to its header text width plus the sort icon and 20 pixels: a 40-pixel
	 * header with a 10-pixel icon gives 70. The caller receives the bare text width, 40.
	 */
	private int sizeColumnToHeader(TableColumn column)
	{
		int width = measureHeaderWidth(table, (String) column.getHeaderValue());
		
		fixColumnWidth(column, width + viewFactory.getSortIcon().getIconWidth() + 20);
		return width;
	}
	
	private int measureHeaderWidth(JComponent target, String text)
	{
		// Text is measured with the header font, not the table's own font, because the headers are
		// drawn in that font.
		Font font = SkinToolbarBase.getTableHeaderFont();
		FontMetrics fm = target.getFontMetrics(font);
		int width = SwingUtilities.computeStringWidth(fm, text);
		return width;
	}
	
	private void fixColumnWidth(TableColumn column, int width)
	{
		// Equal maximum, preferred and minimum widths pin the column so the user cannot resize it.
		column.setMaxWidth(width);
		column.setPreferredWidth(width);
		column.setMinWidth(width);
	}	
	
	@Override
	public void dispose()
	{
		super.dispose();
		
		// Removes each listener that setupTable and setupFolderTree added, so the table, tree and
		// header no longer call back into this panel.
		table.removeFocusListener(this.focusListener);
		table.removeMouseListener(this.tableMouseListener);
		table.getParent().removeMouseListener(parentMouseListener);
		table.removeKeyListener(this.tableKeyListener);
		
		folderTree.removeTreeMouseListener(this.folderMouseListener);
		folderTree.setSelectionChangeListener(null);
		table.getTableHeader().removeMouseListener(headerMouseListener);
		selectionModel.removeListSelectionListener(this.selectionListener);
		
		// These fields are nulled first, so the following calls install null, which clears the
		// editor and the transfer handlers from the table and drop panel.
		cellRenderer = null;
		cellEditor = null;
		table.setDefaultRenderer(String.class, null);
		table.setDefaultEditor(table.getColumnClass(0), this.cellEditor);
		
		dragHandler = null;
		viewFactory.getDropPanel().setTransferHandler(this.dragHandler);
		table.setTransferHandler(dragHandler);
		
		table.removeAll();
		if (table instanceof CellSelectionTable)
		{
			((CellSelectionTable) table).dispose();
		}
		tableModel.dispose();
		
		storage.setListener(null);
		
		viewFactory.dispose();
	}		

// inner classes	
	/**
	 * Custom editor for the folder name column.  
	 */
	private class FolderNameEditor extends qnext.external.services.common.gui.InlineTextEditor
	{
		// construction
		FolderNameEditor(SkinContext ctx)
		{
			super(ctx);
			super.initEditor();
			textField.setBorder(new EmptyBorder(0, 4, 0, 4));
		}
		
		/**
		 * Seeds the editor with column 0 of the selected row, or an empty string when no row is
		 * selected.
		 */
		@Override
		protected String currentText()
		{
			String value = "";
			int selected = table.getSelectedRow();
			if (-1 != selected)
			{
				value = (String) table.getValueAt(selected, 0);
			}
			return value;
		}
		
		@Override
		protected boolean isValidName(String oldName, String name)
		{
			// A new name is accepted only if VirtualPath2 accepts it and indexOfFolder reports a
			// negative index for it.
			boolean validName = VirtualPath2.isValidName(name);
			if ( true == validName )
			{
				return tableModel.indexOfFolder(name, null) < 0;
			}
			return validName;
		}
		
		@Override
		protected void onEditStart()
		{
			return;
		}
	};	

	/**
	 * Listener for sorting the columns.
	 * The listener is assigned to columns header.
	 */
	protected class ColumnHeaderListener extends MouseAdapter
	{
		private JTableHeader header;
		private TableSelection headerModel;

		public ColumnHeaderListener(JTableHeader header, TableSelection headerModel)
		{
			this.header = header;
			this.headerModel = headerModel;
		}

		@Override
		public void mousePressed(MouseEvent evt)
		{
			// A press on the header ends any edit before a possible sort rearranges the rows.
			stopEditing();
		}

		@Override
		public void mouseClicked(MouseEvent evt)
		{
			if (evt.getButton() == MouseEvent.BUTTON1)
			{
				// A click with the resize cursor showing ends a column-width drag, so it does not
				// sort.
				if (header.getCursor().getType() == Cursor.E_RESIZE_CURSOR)
				{
					return;
				}

				int viewIndex = header.columnAtPoint(evt.getPoint());
				// The view index is converted to a model index because compact view hides model
				// column 1; there, clicking view column 1 sorts model column 2.
				int modelIndex = header.getTable().convertColumnIndexToModel(viewIndex);
				
				headerModel.toggleDirection(modelIndex);
				headerModel.setSortColumn(modelIndex);
				header.repaint();
				
				tableModel.sortByColumn(modelIndex);
				
				// Sorting moves rows, so the buttons and the empty label are recomputed
				// afterwards.
				updateButtons();
			}
		}
	}
		
	/**
	 *	Pop-up menu for the share table. 
	 */
	static class FolderContextMenu extends SkinMenuController
	{
		static final int UNSHARE_INDEX = 0;
		static final int RENAME_INDEX = 1;
		/**
		 * Actions are stored at UNSHARE_INDEX and RENAME_INDEX, matching the order of the keys in
		 * folderMenuItems, so getListener(i) pairs with getItemName(i).
		 */
		Vector menuActions = new Vector(0, 1);
		SharedFoldersPanel owner;
		
		public FolderContextMenu(SkinAPI skin, SharedFoldersPanel owner)
		{
			super(skin, false);
			this.owner = owner;
			menuActions.insertElementAt(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					FolderContextMenu.this.owner.removeSelected();
				}
			}, UNSHARE_INDEX);
			menuActions.insertElementAt(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					FolderContextMenu.this.owner.renameSelected();
				}
			}, RENAME_INDEX);
			
			// Runs after both actions are inserted, so getListener can find them at their indexes.
			super.initialize();
		}
		
		@Override
		protected int getItemCount()
		{
			return folderMenuItems.length;
		}
		
		@Override
		protected String getItemName(int index)
		{
			return folderMenuItems[index];
		}
		
		@Override
		protected ActionListener getListener(int index)
		{
			return (ActionListener) menuActions.elementAt(index);
		}
	}
	
	/**
	 *	Pop-up menu for the folder tree. 
	 */
	static class ShareMenu extends SkinMenuController
	{
		static final int SHARE_ITEM_INDEX = 0;
		/**
		 * Holds a single action, at SHARE_ITEM_INDEX, which pairs with the one key in
		 * shareMenuItems; initialize runs only after it has been inserted.
		 */
		Vector shareActions = new Vector(0, 1);
		SharedFoldersPanel owner;
		
		public ShareMenu(SkinAPI skin, SharedFoldersPanel owner)
		{
			super(skin, false);
			this.owner = owner;
			shareActions.insertElementAt(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					ShareMenu.this.owner.addSelectedFolder();
				}
			}, SHARE_ITEM_INDEX);
			
			super.initialize();
		}
		
		@Override
		protected int getItemCount()
		{
			return shareMenuItems.length;
		}
		
		@Override
		protected String getItemName(int index)
		{
			return shareMenuItems[index];
		}
		
		@Override
		protected ActionListener getListener(int index)
		{
			return (ActionListener) shareActions.elementAt(index);
		}
	}	
}
