/*
 * Base for a file-browser pane that drives a cell-selection table, a path-history combo box and a
 * "new" button, and turns user actions (new folder, rename, delete, sort, refresh) into commands
 * sent through a ClientCommand. Subclasses build the widgets in setupContent and supply the model,
 * context menu, navigation and menu state. Call order matters: init runs setupContent before
 * anything else, installListeners needs the widgets and scroll pane, and setLogic must come before
 * listeners or actions that send commands. The shared actionState, rebuilt by updateState, decides
 * which actions run, and pendingPath links newFolder to commitRename so that a committed edit
 * creates a folder rather than renaming one.
 */
package qnext.external.services.file.common.gui.browse;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceScrollPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.util.log.Logger;
import qnext.external.services.common.gui.table.cellselection.CellSelectionEvent;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.common.gui.table.cellselection.KTableSelectionListener;
import qnext.external.services.file.client.gui.live.LiveClientSkinBase;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.operations.ResourceStatistics;
import qnext.external.services.file.common.data.message.InitPacket;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.FileResource;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.StatResource;
import qnext.external.services.file.common.gui.FileDialogs;
import qnext.external.services.file.common.gui.FileStrings;
import qnext.external.services.file.common.gui.queuemenu.ExplorerMenu;
import qnext.external.services.file.common.gui.queuemenu.MenuState;
import qnext.external.services.file.common.gui.queuemenu.ToolbarSkin;
import qnext.external.services.file.common.gui.tableview.FileTableCallback;
import qnext.external.services.file.common.gui.tableview.FileTableModel;
import qnext.external.services.file.common.gui.tableview.FileTableView;
import qnext.external.services.file.common.gui.tableview.FileTypeFilter;
import qnext.external.services.file.common.gui.tableview.PersistentFileFilter;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.NameValidator;
import qnext.external.services.lib.external.util.Platform;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.lib.external.util.text.StringUtil;
import qnext.services.api.SkinAPI;

public abstract class BaseFilePane implements Disposable, FileTableCallback, FileModelCallbacks
{

	protected CellSelectionTable table;

	protected SkinAPI skinApi;

	protected ClientCommand logic;

	/**
	 * Filter whose kind the sort methods set before sending it with command 61. It is also handed
	 * to the context menu each time the menu is shown.
	 */
	PersistentFileFilter sortMode;

	protected InstanceComboBox pathHistory;

	protected FileTableView fileView;

	protected InstanceScrollPane scrollPane;

	protected FileSystemModel model;

	/**
	 * The init listeners read this value. Above 1, row-selection changes trigger a refresh; below
	 * 2, cell-selection changes do. Any value therefore enables exactly one of the two.
	 */
	protected int selectionMode = 3;

	protected InstanceButton newButton;

	/**
	 * Only stored and read back through its accessors here.
	 */
	protected boolean longClick;

	protected MouseListener mouseListener;

	protected MouseListener parentMouseListener;

	protected LiveClientSkinBase owner;

	protected final static int MAX_ROW_COUNT = 10;

	/**
	 * addToHistory drops the oldest entry when adding one would reach this count, so the combo
	 * holds at most 29 paths. At 29 entries, 29 + 1 >= 30 removes index 0 and the add brings the
	 * count back to 29.
	 */
	protected final static int MAX_HISTORY = 30;

	protected ToolbarSkin stateListener;

	protected ExplorerMenu contextMenu;

	/**
	 * Set by newFolder to the placeholder folder's path. While it is non-null, commitRename
	 * creates that folder instead of renaming an item. rename() and the end of commitRename clear
	 * it.
	 */
	private KPath pendingPath;

	/**
	 * Rebuilt by updateState. Its checks gate newFolder (canAddFolder), rename (canViewFile),
	 * deleteSelected (canDownload) and the new button (canRename).
	 */
	private MenuState actionState;

	/**
	 * Set when the empty area around the table is pressed. onResourceLoaded reads it to choose how
	 * to select a newly loaded item, then clears it.
	 */
	private boolean pendingSelect;

	/**
	 * Set to true by onCut and onCopy and to false by onPaste.
	 */
	protected boolean clipboardPending;

	private ItemListener comboItemListener;

	/**
	 * The scroll pane is found only when the table sits in a JViewport whose parent is an
	 * InstanceScrollPane; otherwise it stays null. installListeners, selectByName and newFolder
	 * all use it, so the table is expected to be placed that way.
	 */
	public BaseFilePane(LiveClientSkinBase owner, CellSelectionTable table)
	{
		pendingPath = null;
		actionState = new MenuState();
		this.owner = owner;
		this.table = table;
		this.skinApi = owner.getSkinApi();
		Container parent = table.getParent();
		if ((null != parent) && (parent instanceof javax.swing.JViewport))
		{
			parent = ((JViewport) parent).getParent();
			if ((null != parent) && (parent instanceof InstanceScrollPane))
			{
				scrollPane = (InstanceScrollPane) parent;
			}
		}
		sortMode = new FileTypeFilter();
	}

	/**
	 * setupContent must assign fileView, pathHistory and newButton, because every following line
	 * uses them. The combo and button start disabled until updateState enables them from
	 * actionState.
	 */
	protected void init()
	{
		setupContent();
		fileView.configureTable();
		pathHistory.setMaximumRowCount(MAX_ROW_COUNT);
		pathHistory.setEnabled(false);
		newButton.setEnabled(false);
		fileView.refreshModel();
		fileView.clearSelectionLater();
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent listselectionevent)
			{
				// Events that are still adjusting, such as during a drag, are skipped, so a
				// finished gesture produces one refresh and one menu update.
				if (!listselectionevent.getValueIsAdjusting())
				{
					if (selectionMode > 1)
					{
						requestRefresh();
						updateContextMenu();
					}
				}
			}

		});
		table.getCellSelection().addSelectionListener(new KTableSelectionListener()
		{

			@Override
			public void selectionChanged(CellSelectionEvent tableselectionevent)
			{
				if (!tableselectionevent.getValueIsAdjusting())
				{
					if (selectionMode < 2)
					{
						requestRefresh();
						updateContextMenu();
					}
				}
			}

		});

	}

	private void updateContextMenu()
	{
		// This does nothing until showContextMenu has had createContextMenu build the menu.
		if (null != contextMenu)
		{
			contextMenu.updateState(actionState);
		}
	}

	public void requestRefresh()
	{
		// Sends command 1100 with no argument and ignores the result. logic must already be set.
		logic.sendCommand(1100, null);
	}

	public void repaintTable()
	{
		table.revalidate();
		table.repaint();
	}

	public void setLogic(ClientCommand logic)
	{
		this.logic = logic;
		// fileView is created in setupContent, so this must come after init.
		fileView.setClientLogic(logic);
	}

	/**
	 * Requires pathHistory, newButton, scrollPane and a table that already has a parent, because
	 * the parent container receives its own listener.
	 */
	protected void installListeners()
	{
		comboItemListener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent itemEvent)
			{
				// ItemEvent state 1 is SELECTED. onPopupShown fires only when an item is chosen
				// while the popup is open, so calls such as setSelectedItem in addToHistory, made
				// with the popup closed, do not trigger it.
				if ((itemEvent.getSource() instanceof JComboBox) && ((JComboBox) itemEvent.getSource()).isPopupVisible() && (1 == itemEvent.getStateChange()))
				{
					onPopupShown();
				}
			}

		};
		pathHistory.addItemListener(comboItemListener);
		mouseListener = new MouseAdapter()
		{

			@Override
			public void mousePressed(MouseEvent mouseevent)
			{
				if (logic != null)
				{
					// Presses on the table send command 80 for a LocalFileModel and 81 otherwise,
					// with the byte 1 as argument. The parent and scrollbar listeners send the
					// same commands with null.
					if (model instanceof LocalFileModel)
					{
						logic.sendCommand(80, new Byte((byte) 1));
					}
					else
					{
						logic.sendCommand(81, new Byte((byte) 1));
					}
				}
				// The popup trigger is checked on both press and release because platforms differ
				// on which of the two events carries it.
				if (mouseevent.isPopupTrigger())
				{
					showContextMenu(mouseevent.getX(), mouseevent.getY());
				}
			}

			@Override
			public void mouseClicked(MouseEvent mouseevent)
			{
				if (mouseevent.getClickCount() == 2)
				{
					boolean defaultApp = false;
					// A double click with Ctrl or Shift held passes defaultApp = true to
					// openItems.
					if (mouseevent.isControlDown() || mouseevent.isShiftDown())
					{
						defaultApp = true;
					}
					openItems(defaultApp);
				}
			}

			@Override
			public void mouseReleased(MouseEvent mouseevent)
			{
				if (mouseevent.isPopupTrigger())
				{
					showContextMenu(mouseevent.getX(), mouseevent.getY());
				}
			}

		};
		parentMouseListener = new MouseAdapter()
		{
			// Records whether anything was selected at press time. mouseClicked uses it to detect
			// a click on empty space that cleared the selection, and then requests a refresh.
			boolean hadSelection;

			@Override
			public void mousePressed(MouseEvent mouseevent)
			{
				pendingSelect = true;
				if (getSelectedVector().size() > 0)
				{
					hadSelection = true;
				}
				else
				{
					hadSelection = false;
				}
				if (logic != null)
				{
					if (model instanceof LocalFileModel)
					{
						logic.sendCommand(80, null);
					}
					else
					{
						logic.sendCommand(81, null);
					}
				}
			}

			@Override
			public void mouseClicked(MouseEvent mouseevent)
			{
				if (hadSelection && getSelectedVector().size() == 0)
				{
					requestRefresh();
				}
				// 4 is the right mouse button mask
				if ((mouseevent.getModifiers() & 4) != 0)
				{
					showContextMenu(mouseevent.getX(), mouseevent.getY());
				}
				else
				{
					fileView.requestTableFocus();
				}
				// Each click on the empty area ends with a deferred selection clear, including
				// after a context menu is shown.
				fileView.clearSelectionLater();
			}

		};
		table.addMouseListener(mouseListener);
		table.getParent().addMouseListener(parentMouseListener);
		newButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionevent)
			{
				startCreate();
			}
		});

		// Pressing the scrollbar sends the same focus command as the other listeners, with a null
		// argument.
		scrollPane.getVerticalScrollBar().addMouseListener(new MouseAdapter()
		{

			@Override
			public void mousePressed(MouseEvent mouseevent)
			{
				if (logic != null)
				{
					if (model instanceof LocalFileModel)
					{
						logic.sendCommand(80, null);
					}
					else
					{
						logic.sendCommand(81, null);
					}
				}
			}

		});
	}

	protected abstract void setupContent();

	/**
	 * isTableBusy is called here only to stop any active cell edit; its result is not used. The
	 * return value comes from actionState.canRename alone.
	 */
	public boolean startCreate()
	{
		isTableBusy();
		if (false == actionState.canRename())
		{
			return false;
		}
		return true;
	}

	protected boolean isCreateAllowed()
	{
		return actionState.canRename();
	}

	public abstract void onSelectionChanged();

	public abstract void openItems(boolean defaultApp);

	protected abstract void onPopupShown();

	/**
	 * Searches the combo linearly with equals. A path that is already listed is only selected. A
	 * new path is appended after trimming the oldest entry. Every item is expected to be a KPath.
	 */
	protected void addToHistory()
	{
		boolean bnew = true;
		KPath oldPath;
		KPath path = model.getCurrentPath();
		int cnt = pathHistory.getItemCount();
		for (int i = 0; i < cnt; i++)
		{
			oldPath = (KPath) pathHistory.getItemAt(i);
			if (true == oldPath.equals(path))
			{
				if (DebugFlags.remoteEnabled)
				{
					Logger.log(DebugFlags.reportLocation, "Found in history: " + oldPath + "; " + path);
				}
				bnew = false;
				break;
			}
		}
		if (bnew)
		{
			if (pathHistory.getItemCount() + 1 >= MAX_HISTORY)
			{
				pathHistory.removeItemAt(0);
			}
			pathHistory.addItem(path);
			if (DebugFlags.remoteEnabled)
			{
				Logger.log(DebugFlags.reportLocation, "Add to history path: " + path);
			}
		}
		// Runs in both cases, so the combo always shows the current path.
		pathHistory.setSelectedItem(path);
	}

	public String getCurrentFolderName()
	{
		return model.getItemName();
	}

	public void setFolderIcon(ImageIcon iconfolder)
	{
		FileIcons.setFolderIconSmall(iconfolder);
	}

	public void setFileIcon(ImageIcon iconfile)
	{
		FileIcons.setFileIconSmall(iconfile);
	}

	/**
	 * Despite the method names, the drive icon becomes the large folder icon and the link icon
	 * becomes the large file icon.
	 */
	public void setDriveIcon(ImageIcon iconcomputer)
	{
		FileIcons.setFolderIconLarge(iconcomputer);
	}

	public void setLinkIcon(ImageIcon icondocument)
	{
		FileIcons.setFileIconLarge(icondocument);
	}

	public void onHidden()
	{
	}

	/**
	 * Reloads the view first so the path recorded in history is the model's current one.
	 */
	public void reloadFolder()
	{
		fileView.refreshModel();
		addToHistory();
	}

	public void refreshItems()
	{
		fileView.reapplySelection();
	}

	public FileSystemModel getModel()
	{
		return model;
	}

	/**
	 * Changing the mode also changes which of the two selection listeners in init reacts.
	 */
	public void setSelectionMode(int i)
	{
		selectionMode = i;
		fileView.setViewMode(selectionMode);
	}

	public PersistentFile getSelectedFile()
	{
		Object obj;
		obj = getSelectedObject();
		if ((obj == null) || !(obj instanceof PersistentFile))
		{
			return null;
		}
		return (PersistentFile) obj;
	}

	public List getSelectedList()
	{
		return getSelectedVector();
	}

	/**
	 * Returns null, not an empty array, when nothing is selected. Every selected element must be a
	 * PersistentFile, or the cast fails.
	 */
	public PersistentFile[] getSelectedFiles()
	{
		List sel = getSelectedList();
		if (sel.size() > 0)
		{
			PersistentFile selected[] = new PersistentFile[sel.size()];
			for (int ii = 0; ii < selected.length; ii++)
			{
				selected[ii] = (PersistentFile) sel.get(ii);
			}
			return selected;
		}
		return null;
	}

	public boolean hasMultipleSelection()
	{
		if (fileView.getSelectionCount() > 1)
		{
			return true;
		}
		return false;
	}

	public PersistentFile getSelectedDirectory()
	{
		Object obj;
		obj = getSelectedObject();
		if ((obj == null) || !(obj instanceof PersistentFile))
		{
			return null;
		}
		PersistentFile file = (PersistentFile) obj;
		if (!file.isDirectory())
		{
			return null;
		}
		return file;
	}

	/**
	 * A null selection gives an empty list. Paths are built as system paths only when this pane is
	 * a LocalBrowse.
	 */
	public KFSListPath getSelectedPaths()
	{
		KFSListPath paths;
		Vector vec = getSelectedVector();
		if (null == vec)
		{
			return new KFSListPath();
		}
		boolean isSystem = this instanceof LocalBrowse;
		paths = new KFSListPath(vec, isSystem);
		return paths;
	}

	public FileTableView getFileView()
	{
		return fileView;
	}

	protected abstract void createContextMenu();

	/**
	 * The menu is built lazily on first use. It is shown only if creation produced a menu and the
	 * table is enabled, and its state and filter are refreshed before each show.
	 */
	private void showContextMenu(int x, int y)
	{
		if (null == contextMenu)
		{
			createContextMenu();
			if (DebugFlags.auditEnabled)
			{
				Logger.log(DebugFlags.reportLocation, "Create context menu on: " + this);
			}
		}
		if ((null != contextMenu) && (table.isEnabled()))
		{
			updateContextMenu();
			contextMenu.updateFilter(sortMode);
			contextMenu.showPopup(table, x, y);
		}
	}

	protected boolean selectByName(String source)
	{
		boolean selected = fileView.selectByName(source, false);
		if (true == selected)
		{
			// Scrolls so the selected row sits at the top. For example, row 7 with a row height of
			// 20 gives a scrollbar value of 140.
			JScrollBar bar = scrollPane.getVerticalScrollBar();
			if (true == bar.isDisplayable())
			{
				int row = table.getSelectedRow();
				int value = row * table.getRowHeight();
				bar.setValue(value);
			}
		}
		if (null != DebugFlags.reportLocation)
		{
			String msg = "Select item name: " + source + "; isFound=" + selected;
			Logger.log(DebugFlags.reportLocation, msg);
		}
		return selected;
	}

	public boolean selectPath(KPath path)
	{
		if (true == DebugFlags.auditEnabled)
		{
			Logger.log(DebugFlags.reportLocation, "Select path: " + path);
		}
		// A path for which isInParent(current) is false is rejected with false before any lookup.
		KPath cur = model.getCurrentPath();
		if (false == path.isInParent(cur))
		{
			if (DebugFlags.buildFlag)
			{
				String msg = "String to select path out of current: select: " + path + "; current: " + model.getCurrentPath();
				Logger.log(msg, Logger.LogLevel.WARN, true);
			}
			return false;
		}
		boolean selected = false;
		if (null != path)
		{
			String str = null;
			// For system paths the name comes from the relative name through
			// SystemPath.extractName; other paths use getItemName. Either way the result is
			// matched by name in the view.
			if (path instanceof SystemPath)
			{
				SystemPath syspath = (SystemPath) path;
				String relative = syspath.getRelativeName();
				str = SystemPath.extractName(relative);
			}
			else
			{
				str = path.getItemName();
			}
			selected = selectByName(str);
		}
		else
		{
			if (DebugFlags.buildFlag)
			{
				Logger.log("Empty path", Logger.LogLevel.WARN, true);
			}
		}
		return selected;
	}

	/**
	 * Tries name, then "name (2)", "name (3)" and so on, with no skipped row (-1). When idx
	 * reaches 1000 the loop stops and null is returned, so the last name it can return is "name
	 * (998)".
	 */
	private String makeUniqueName(String name)
	{
		String unique = name;
		long idx = 2;
		while ((null != model.findFileByName(unique, -1, null)) && (idx < 1000))
		{
			unique = name + " (" + idx + ")";
			idx++;
		}
		if (idx < 1000)
		{
			return unique;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Only a placeholder row is added here, then selected and opened for editing. The folder is
	 * actually created in commitRename, which recognises this case through pendingPath.
	 */
	public synchronized void newFolder()
	{
		if (false == actionState.canAddFolder())
		{
			if (DebugFlags.auditEnabled)
			{
				Logger.log(DebugFlags.reportLocation, " - Create not enabled");
			}
			return;
		}
		if (true == isTableBusy())
		{
			return;
		}

		String name = makeUniqueName(owner.getContext().getString(FileStrings.EXPLORER_NEW_FOLDER_ID));
		if (null == name)
		{
			return;
		}

		KPath psource = getModel().getCurrentPath();
		KPath path = psource.getWithChild(name);
		PersistentFile file = null;
		// Virtual paths get a PersistentFile built from the path. System paths are wrapped through
		// java.io.File. Any other kind leaves file null and only logs.
		if (path instanceof VirtualPath2)
		{
			file = new PersistentFile((VirtualPath2) path, false, true, 0L, 0L);
		}
		else if (path instanceof SystemPath)
		{
			File system = new File(path.getFullName());
			file = new PersistentFile(system);
		}
		else
		{
			Logger.log("onNewFolder(): path is neither system nor virtual!!!", Logger.LogLevel.ERROR, false);
		}

		FileTableView view = getFileView();
		view.addFile(file);
		if (selectPath(path))
		{
			pendingPath = path;
			final JScrollBar bar = scrollPane.getVerticalScrollBar();
			// Deferred so the added row is laid out before scrolling to the bottom and opening its
			// editor. editSelectedCell(false) skips the permission check because canAddFolder was
			// already checked.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					bar.setValue(bar.getMaximum());
					editSelectedCell(false);
				}

			});
		}
		else
		{
			pendingPath = null;
			Logger.log("Cannot select a path: " + path, Logger.LogLevel.ERROR, true);
			// Refreshing from the model drops the placeholder row that could not be selected.
			fileView.refreshModel();
		}
	}

	public synchronized void rename()
	{
		// Clearing pendingPath makes the coming commit a rename rather than a create.
		pendingPath = null;
		if (true == isTableBusy())
		{
			return;
		}

		editSelectedCell(true);
	}

	private void editSelectedCell(boolean checkAllowed)
	{
		if ((true == checkAllowed) && (false == actionState.canViewFile()))
		{
			if (DebugFlags.auditEnabled)
			{
				Logger.log(DebugFlags.reportLocation, " - Rename not enabled");
			}
			return;
		}
		int row = table.getSelectedRow();
		int col = 0;
		boolean bres = false;
		FileTableModel mdl = (FileTableModel) table.getModel();
		// In view mode 3 the name is always edited in column 0; other modes edit whichever column
		// is selected.
		if (mdl.getViewMode() == 3)
		{
			col = 0;
		}
		else
		{
			col = table.getSelectedColumn();
		}
		if ((-1 != row) && (-1 != col))
		{
			bres = table.editCellAt(row, col);
			if (DebugFlags.buildFlag)
			{
				if (false == bres)
				{
					Logger.log("Cannot start renaming!", Logger.LogLevel.WARN, false);
				}
			}
			focusRenameEditor();
			// The selection is cleared once the editor is open; commitRename reselects the item by
			// name afterwards.
			table.clearSelection();
		}
		else
		{
			if (DebugFlags.buildFlag)
			{
				Logger.log("Invalid row/col for rename item!", Logger.LogLevel.WARN, false);
			}
		}
	}

	/**
	 * Each selected path is confirmed one at a time. The dialog result decides the outcome: 3 or 4
	 * stops the loop, 2 skips this path, and anything else queues it. Returns the queued list
	 * after a DELETE is sent, or null if nothing was queued or the action was blocked.
	 */
	public synchronized KFSListPath deleteSelected()
	{
		if (false == actionState.canDownload())
		{
			if (DebugFlags.auditEnabled)
			{
				Logger.log(DebugFlags.reportLocation, " - Delete not enabled");
			}
			return null;
		}
		if (true == isTableBusy())
		{
			return null;
		}
		int res = 0;
		KFSListPath paths = getSelectedPaths();
		if (null != paths)
		{
			KPath one;
			KFSListPath result = null;
			for (Enumeration descriptions = paths.getAll(); descriptions.hasMoreElements();)
			{

				one = (KPath) descriptions.nextElement();
				// The previous result is passed in as res != 1, and the last argument tells the
				// dialog whether more than one path is being deleted.
				res = FileDialogs.confirmDelete(skinApi, owner.getFrame(), this, one, res != 1, paths.size() > 1);
				if ((res == 4) || (res == 3))
				{
					break;
				}
				if (res == 2)
				{
					continue;
				}
				if (null == result)
				{
					result = new KFSListPath();
				}
				result.add(one);
			}

			if ((null != result) && (result.size() > 0))
			{
				sendOperation(result, OperationType.DELETE);
				return result;
			}
		}
		return null;
	}

	public abstract void onDataChanged();

	public void onResume()
	{
	}

	protected Vector getSelectedVector()
	{
		return fileView.getSelectedFiles();
	}

	protected Object getSelectedObject()
	{
		return fileView.getSingleSelection();
	}

	public void selectAll()
	{
		table.selectAll();
	}

	public PersistentFileFilter getSortMode()
	{
		return sortMode;
	}

	public void applySortMode(PersistentFileFilter filter)
	{
		// This local variable shadows the model field and refers to the table's FileTableModel.
		FileTableModel model = (FileTableModel) table.getModel();

		model.applyFilter(filter);
		refreshItems();
	}

	public void setSortType(int sortType)
	{
		// Kinds 0 to 5 are set by the sort helpers below. Sorting happens through the handler of
		// command 61, not here.
		sortMode.setKind(sortType);
		logic.sendCommand(61, sortMode);
	}

	protected void sortByAttributes()
	{
		sortMode.setKind(5);
		logic.sendCommand(61, sortMode);
	}

	protected void sortByName()
	{
		sortMode.setKind(0);
		logic.sendCommand(61, sortMode);
	}

	protected void sortByType()
	{
		sortMode.setKind(1);
		logic.sendCommand(61, sortMode);
	}

	protected void sortByDate()
	{
		sortMode.setKind(2);
		logic.sendCommand(61, sortMode);
	}

	protected void sortBySize()
	{
		sortMode.setKind(3);
		logic.sendCommand(61, sortMode);
	}

	protected void sortByOwner()
	{
		sortMode.setKind(4);
		logic.sendCommand(61, sortMode);
	}

	public ClientCommand getLogic()
	{
		return logic;
	}

	public boolean isLongClick()
	{
		return longClick;
	}

	public void setLongClick(boolean longClick)
	{
		this.longClick = longClick;
	}

	public InstanceComboBox getPathHistory()
	{
		return pathHistory;
	}

	public AbstractButton getNewButton()
	{
		return newButton;
	}

	public CellSelectionTable getTable()
	{
		return table;
	}

	/**
	 * The table must still have its parent container so the parent listener can be removed.
	 * Listener fields are nulled after removal.
	 */
	public void dispose()
	{
		table.removeMouseListener(mouseListener);
		table.getParent().removeMouseListener(parentMouseListener);
		mouseListener = null;
		parentMouseListener = null;
		pathHistory.removeItemListener(comboItemListener);
		comboItemListener = null;
		CollectionUtil.dispose(table);
		CollectionUtil.dispose(model);
		CollectionUtil.dispose(fileView);
	}

	public void sendPathStatus(SystemPath systempath)
	{
		// Sends a BROWSE status with code 18 for the path, through command 2002.
		KMessageStatus status = new KMessageStatus(OperationType.BROWSE, systempath, 18);
		logic.sendCommand(2002, status);
	}

	public void refreshCurrent()
	{
		navigateTo(getCurrentPath(), true);
	}

	/**
	 * A name that NameValidator rejects sends status 15 through command 2002, tagged RENAME when
	 * mode is true and CREATE otherwise.
	 */
	private boolean validateName(String source, boolean mode)
	{
		if (NameValidator.isValidName(source))
		{
			return true;
		}
		KOperationBase oper = OperationType.CREATE;
		if (mode)
		{
			oper = OperationType.RENAME;
		}
		KMessageStatus status = new KMessageStatus(oper, null, 15);
		logic.sendCommand(2002, status);
		return false;
	}

	/**
	 * skipIdx excludes the row being renamed so that it does not clash with itself; -1 checks
	 * every row. A clash sends status 8 and returns focus to the table.
	 */
	private boolean checkNameExists(String source, boolean mode, int skipIdx)
	{
		Object obj = model.findFileByName(source, skipIdx, null);
		if (null != obj)
		{
			KOperationBase oper = OperationType.CREATE;
			if (mode)
			{
				oper = OperationType.RENAME;
			}
			KMessageStatus status = new KMessageStatus(oper, null, 8);
			logic.sendCommand(2002, status);
			table.requestFocus();
			return true;
		}
		return false;
	}

	/**
	 * Looks up the old item and its index, validates the new name, then checks for a clash while
	 * skipping that index. The new path is a sibling of the old one, built from the system path
	 * for LocalBrowse and from the virtual path otherwise. The RENAME is sent and its returned
	 * status read; the view moves the row only on success.
	 */
	private boolean renameItem(String oldname, String newname)
	{
		int idx[] = new int[1];
		Object obj = model.findFileByName(oldname, -1, idx);
		if (null == obj)
		{
			Logger.log("Cannot find item for rename!" + oldname, Logger.LogLevel.ERROR, true);
			return false;
		}
		PersistentFile file = (PersistentFile) obj;
		if (false == validateName(newname, true))
		{
			return false;
		}
		if (true == checkNameExists(newname, true, idx[0]))
		{
			return false;
		}
		KPath old_path;
		if (this instanceof LocalBrowse)
		{
			old_path = file.getPathSystem();
		}
		else
		{
			old_path = file.getVirtualPath();
		}
		KPath parent = old_path.getParent();
		KPath new_path = parent.getWithChild(newname);
		KFSListPath rename_paths = new KFSListPath(old_path, new_path);
		if (DebugFlags.statsEnabled)
		{
			Logger.log(DebugFlags.configLocation, "Request rename: Old=" + old_path + "; New=" + new_path);
		}
		StatusMessage status = sendOperation(rename_paths, OperationType.RENAME);
		boolean bres = status.isSucceed();
		if (true == bres)
		{
			fileView.moveFile(old_path, new_path);
		}
		return bres;
	}

	private boolean createChild(KPath psource, String itemName)
	{
		if (true == checkNameExists(itemName, false, -1))
		{
			return false;
		}
		// psource is the placeholder's path, so its parent is the folder in which the new item is
		// created.
		KPath parent = psource.getParent();
		KPath new_path = parent.getWithChild(itemName);
		KFSListPath create_paths = new KFSListPath(new_path);
		StatusMessage status = sendOperation(create_paths, OperationType.CREATE);
		boolean bres = status.isSucceed();
		return bres;
	}

	public boolean commitRename(final String oldName, String newName)
	{
		boolean selectResult = false;
		// On platforms that need it, dots are trimmed from the name before its length is checked,
		// so a name of only dots counts as empty.
		if (Platform.needsDotTrim())
		{
			newName = StringUtil.trimChar(newName, '.');
		}
		int len = newName.length();
		if (len > 0)
		{
			if (DebugFlags.statsEnabled)
			{
				String itemName = " Rename: path create" + pendingPath + " names:" + oldName + "/" + newName;
				Logger.log(DebugFlags.configLocation, itemName);
			}
			if (null != pendingPath)
			{
				// An invalid name leaves selectResult false, so the old name is reselected below.
				if (false == validateName(newName, false))
				{
				}
				else
				{
					KPath path = pendingPath;
					// pendingPath is cleared before sending so that a later commit cannot repeat
					// the create.
					pendingPath = null;
					KPath curPath = model.getCurrentPath();
					if (true == path.isInParent(curPath))
					{
						selectResult = createChild(path, newName);
					}
					else
					{
						Logger.log("Path for create is invalid! " + path + "; current:" +
								curPath, Logger.LogLevel.WARN, false);
					}

					Object local = null;
					local = model.findFileByName(newName, -1, null);
					// After a successful virtual create that the model does not list yet, a file
					// entry is built from a stat of the placeholder path, added to the model's
					// files and then moved to the new name in the view. The paths are cloned so
					// the current path is not changed by addChild.
					if ((true == selectResult) && (null == local) && (curPath instanceof VirtualPath2))
					{
						KPath newPath = (KPath) curPath.clone();
						KPath oldPath = (KPath) curPath.clone();
						newPath.addChild(newName);
						oldPath.addChild(oldName);

						StatResource stat = (StatResource) ResourceFactory.createResource(oldPath);
						PersistentFile file = model.createPersistentFile((VirtualPath2) curPath, stat);
						model.getFiles().add(file);
						FileTableView tv = getFileView();
						selectResult = tv.moveFile(oldPath, newPath);
					}
					else if ((true == selectResult) && (curPath instanceof SystemPath))
					{
						fileView.refreshAll();
					}
				}
			}
			else
			{
				// Names that SystemPath.isNameEqual treats as equal send no request; the item is
				// only reselected.
				boolean equal = SystemPath.isNameEqual(oldName, newName, true);
				if (false == equal)
				{
					selectResult = renameItem(oldName, newName);
					if (true == selectResult)
					{
						KPath cur = model.getCurrentPath();
						KPath history = cur.getWithChild(oldName);
						// A renamed folder's old path would no longer resolve, so its history
						// entry is dropped.
						pathHistory.removeItem(history);
					}
				}
				else
				{
					if (DebugFlags.buildFlag)
					{
						Logger.log("Rename names are equals: " + oldName + "/" + newName, Logger.LogLevel.WARN, false);
					}
					selectByName(oldName);
				}
			}
		}
		else
		{
			if (DebugFlags.buildFlag)
			{
				Logger.log("New name is empty!", Logger.LogLevel.WARN, false);
			}
		}

		fileView.refreshModel();
		if (false == selectResult)
		{
			Logger.log("Cannot rename from " + oldName + " to " + newName, Logger.LogLevel.WARN, false);
			// On failure the old name is reselected after queued events run, following the refresh
			// above; on success the new name is selected at once.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					selectByName(oldName);
				}

			});
		}
		else
		{
			selectByName(newName);
		}
		pendingPath = null;
		return selectResult;
	}

	protected void removeFromHistory(KFSListPath items)
	{
		Object obj;
		// removePath runs in the loop's update step, once for each element read.
		for (Enumeration en = items.getAll(); en.hasMoreElements(); removePath((KPath) obj))
		{
			obj = en.nextElement();
		}

	}

	public void removePath(KPath itemPath)
	{
		int old_count = pathHistory.getItemCount();
		for (int ii = 0; ii < old_count; ii++)
		{
			Object obj = pathHistory.getItemAt(ii);
			KPath path = (KPath) obj;
			// Removes every entry for which isInParent(itemPath) holds. Stepping ii and the count
			// back keeps the next entry from being skipped: with A, B, C and B matching, B is
			// removed at index 1 and the loop checks C at index 1.
			if (path.isInParent(itemPath))
			{
				pathHistory.removeItemAt(ii);
				old_count--;
				ii--;
			}
		}
		pathHistory.removeItem(itemPath);
		fileView.removeFile(itemPath);
		fileView.requestTableFocus();
	}

	/**
	 * Expects the editor to be a JPanel with exactly two children, the second a JTextField; any
	 * other shape leaves focus where it is. Selecting all the text lets typing replace the old
	 * name.
	 */
	void focusRenameEditor()
	{
		Component editor = table.getEditorComponent();
		if (editor == null)
		{
			return;
		}
		if (false == editor instanceof JPanel)
		{
			return;
		}
		JPanel panel = (JPanel) editor;
		if (panel.getComponentCount() != 2)
		{
			return;
		}
		editor = panel.getComponent(1);
		if (false == editor instanceof JTextField)
		{
			return;
		}
		JTextField field = (JTextField) editor;
		field.setFocusable(true);
		field.selectAll();
		field.requestFocus();
	}

	public int getItemCount()
	{
		return fileView.getVisibleCount();
	}

	public int getSelectedCount()
	{
		return fileView.getSelectionCount();
	}

	public void onDataReceived(int type, Object obj)
	{
		if (null == obj)
		{
			Logger.log("Received data is null", Logger.LogLevel.ERROR, true);
			return;
		}
		boolean selectCurrent = false;
		KPath curPath = model.getCurrentPath();
		// A received listing whose path equals this parent, ignoring separators, means the data is
		// the parent of the folder shown until now. That folder is then selected in it.
		KPath parent = curPath.getParent();
		if (null != obj)
		{
			KPath rcvPath = null;
			if (obj instanceof StatusMessage)
			{
				Object resource = ((StatusMessage) obj).getResource();
				if ((null != resource) && (resource instanceof KFSListResource))
				{
					rcvPath = ((KFSListResource) resource).getPathVirtual();
				}
			}
			else if (obj instanceof File)
			{
				String pstr;
				pstr = SystemPath.toPathString((File) obj);
				rcvPath = new KPath(pstr);
			}
			else
			{
				Logger.log("Invalid received data: " + obj, Logger.LogLevel.ERROR, true);
			}
			if (null != rcvPath)
			{
				if (rcvPath.equalIgnoreSeparator(parent))
				{
					selectCurrent = true;
				}
			}
		}
		// The selection is cleared both through Swing and through the view, before and after the
		// model takes the data, so no old row index is applied to the new listing.
		SwingUtilities.invokeLater(new Runnable()
		{

			@Override
			public void run()
			{
				table.clearSelection();
			}

		});
		fileView.clearSelectionLater();

		model.setIncomingData(obj, type);
		fileView.clearSelectionLater();
		// Captures the folder shown before the model update, since setIncomingData may change the
		// current path.
		final KPath target = curPath;
		if (true == selectCurrent)
		{
			SwingUtilities.invokeLater(new Runnable()
			{

				@Override
				public void run()
				{
					selectPath(target);
					requestRefresh();
					fileView.refreshModel();
				}
			});
		}

	}

	public boolean handleStatus(KMessageStatus status)
	{
		return model.startTimeout(status);
	}

	public void flushChanges()
	{
		model.enableView();
	}

	public void saveChanges()
	{
		model.stopTimeout();
	}

	public boolean isModelBusy()
	{
		// The model counts as busy while its timeout thread is running, which handleStatus starts
		// and saveChanges stops.
		return model.timeoutThread.isRunning();
	}

	/**
	 * Sends the paths through command 5100 and casts the reply to a StatusMessage; callers read
	 * isSucceed from it.
	 */
	protected StatusMessage sendOperation(KFSListPath paths, KOperationBase operation)
	{
		InitPacket packet = MessageFactory.createList(null, paths, operation, false);
		Object result = logic.sendCommand(5100, packet);
		StatusMessage status = (StatusMessage) result;
		return status;
	}

	protected boolean isOperationBlocked()
	{
		return isModelBusy();
	}

	protected abstract MenuState createState(ClientCommand clientcommand, int i, boolean flag);

	/**
	 * Command 1600 is expected to return an Integer from which the subclass builds a new state.
	 * That state is copied into actionState together with whether the current path is a root and
	 * whether it equals VirtualPath2.ROOT. A null result leaves actionState unchanged, but the
	 * toolbar and controls are still updated from it. Returns the new state, or null.
	 */
	public MenuState updateState(ClientCommand source, boolean set)
	{
		Object result = logic.sendCommand(1600, null);
		MenuState newState = null;
		if ((null != result) && (result instanceof Integer))
		{
			newState = createState(source, ((Integer) result).intValue(), set);
			KPath curPath = model.getCurrentPath();
			boolean isDrives = (null != curPath) && (curPath.isRoot());
			boolean isSingleFolder = (null != curPath) && (curPath.equals(VirtualPath2.ROOT));
			if (DebugFlags.mirrorEnabled)
			{
				String dbg = "locale";
				if (false == this instanceof LocalBrowse)
				{
					dbg = "remote";
				}
				Logger.log(DebugFlags.reportLocation, "Update state for '" + dbg + "' path:" + model.getCurrentPath());
			}
			actionState.copyFrom(newState, isDrives, isSingleFolder);
		}
		else if (null != result)
		{
			Logger.log("FileExplorer Incorrect return value. Expected Integer object");
		}
		if (null != stateListener)
		{
			stateListener.applyState(actionState);
		}
		boolean wasEnabled = true;
		if (false == table.isEnabled())
		{
			wasEnabled = false;
		}

		boolean viewEnabled = true;
		// The table controls and the path combo follow canDelete, and the new button follows
		// canRename.
		if (false == actionState.canDelete())
		{
			viewEnabled = false;
		}
		fileView.setControlsEnabled(viewEnabled);
		pathHistory.setEnabled(viewEnabled);
		newButton.setEnabled(actionState.canRename());
		// Focus returns to the table only when this update turns the controls from disabled to
		// enabled.
		if ((false == wasEnabled) && (true == viewEnabled))
		{
			table.requestFocus();
		}
		table.repaint();
		return newState;
	}

	/**
	 * These checks map onto differently named MenuState checks: canBrowse uses isReceiving,
	 * canSearch uses canSendOrReceive and canDelete uses canCreate. canRefresh always returns
	 * false.
	 */
	public boolean canBrowse()
	{
		if (actionState.isReceiving())
		{
			return true;
		}
		return false;
	}

	public boolean canSearch()
	{
		if (actionState.canSendOrReceive())
		{
			return true;
		}
		return false;
	}

	public boolean canRefresh()
	{
		return false;
	}

	public boolean canDelete()
	{
		if (actionState.canCreate())
		{
			return true;
		}
		return false;
	}

	public void onClose()
	{
	}

	public void onResourceLoaded(final FileResource resource, final KPath path)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Runs on the event thread and selects only when the model accepted the file.
				// After a press on the empty area the item is selected by name through the view;
				// otherwise selectPath is used. The flag is cleared either way.
				if (model.addNewFile(resource, path))
				{
					if (false == pendingSelect)
					{
						selectPath(path);
					}
					else
					{
						fileView.selectByName(path.getItemName(), true);
					}
					pendingSelect = false;
				}
			}
		});
	}

	public KPath getCurrentPath()
	{
		return model.getCurrentPath();
	}

	public abstract void navigateTo(KPath kpath, boolean flag);

	public boolean isTableBusy()
	{
		// Delegates to fileView.stopEditing; callers abort their action when this returns true.
		return fileView.stopEditing();
	}

	protected void sendNotification(final int command, boolean local)
	{
		// Local panes send nothing; other panes send the command with no argument.
		if (local)
		{
			return;
		}
		logic.sendCommand(command, null);
	}

	public void onItemRemoved(StatusMessage status)
	{
		// The removed item is looked up by its name alone in the current model. A missing name
		// changes nothing.
		String name = status.getStatus().getPath().getItemName();
		Object obj = model.findFileByName(name, -1, null);
		if (null != obj)
		{
			model.getFiles().remove(obj);
			fileView.refreshModel();
		}
	}

	public void onCut()
	{
		clipboardPending = true;
		System.out.println("onCutItems");
	}

	public void onCopy()
	{
		clipboardPending = true;
		System.out.println("onCopyItems");
	}

	public void onPaste()
	{
		clipboardPending = false;
		System.out.println("onPasteItems");
	}

	public void reorderItems(FileModelCallbacks source, FileModelCallbacks destination)
	{
		fileView.setDropAcceptors(source, destination);
	}

	/**
	 * Cut state comes from actionState.getItems and copy state from getSelection; both are set by
	 * refreshClipboardState.
	 */
	public ResourceStatistics getCutState()
	{
		return actionState.getItems();
	}

	public ResourceStatistics getCopyState()
	{
		return actionState.getSelection();
	}

	public void refreshClipboardState()
	{
		ResourceStatistics root_stat, items_stat;
		// Statistics for all files and for the selected files are recorded in actionState
		// together.
		root_stat = fileView.getAllFiles();
		items_stat = fileView.getSelectedData();
		actionState.setResources(root_stat, items_stat);
	}

}
