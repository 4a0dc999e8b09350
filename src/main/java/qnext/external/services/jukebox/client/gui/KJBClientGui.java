package qnext.external.services.jukebox.client.gui;

import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceTree;

import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import qnext.external.services.common.base.ClientBase;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.presenter.ClientRegistry;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.RootNode;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.common.gui.skin.MenuController;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.table.header.SortableTable;
import qnext.external.services.common.gui.tree2.FixedTreeUI;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.KJBClient;
import qnext.external.services.jukebox.client.component.ListComponent;
import qnext.external.services.jukebox.client.component.PlaybackComponent;
import qnext.external.services.jukebox.client.component.PlaylistRepresenter;
import qnext.external.services.jukebox.client.component.SearchResultsManager;
import qnext.external.services.jukebox.client.data.KJBClientCookie;
import qnext.external.services.jukebox.client.gui.actions.ActionDispatcher;
import qnext.external.services.jukebox.client.gui.actions.JukeboxActions;
import qnext.external.services.jukebox.client.gui.actions.MainPanel;
import qnext.external.services.jukebox.client.gui.dnd.SongExportHandler;
import qnext.external.services.jukebox.client.gui.dnd.SongImportHandler;
import qnext.external.services.jukebox.client.gui.songs.SongRow;
import qnext.external.services.jukebox.client.gui.songs.SongTableModel;
import qnext.external.services.jukebox.common.media.Category;
import qnext.external.services.jukebox.common.media2.CategoryType;
import qnext.external.services.jukebox.common.media2.QualityLevel;
import qnext.external.services.jukebox.common.skin.locale.KJBSkinLocale;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.services.api.SkinAPI;

/**
 * The jukebox client's window: the skinned main panel in the client's component, the category
 * tree of the remote library, the song table of the selected category, the player and the status
 * bar, wired to the client's filter graph. The tree shows the categories the list components
 * load; selecting one shows its songs in the table; the lead song is the one the player plays.
 */
public class KJBClientGui implements Destroyable
{
	private PlaylistRepresenter representer;
	private ClientRegistry dataSource;
	private KJBClient client;
	private ClientGuiFilter guiFilter;

	private MainPanel mainPanel;
	private JukeboxActions actions;
	private InstanceTree tree;
	private DefaultTreeModel treeModel;
	private SortableTable table;
	private SongTableModel tableModel;
	private PlaylistTableController tableController;
	private ListComponent tableView;
	private PlaybackProgress progress;
	private PlaybackComponent player;
	private SearchResultsManager jukeboxModel;

	private JComponent focused;
	private Duid pendingDuid;
	private List categories = new LinkedList();
	private QualityLevel quality = QualityLevel.BEST;

	public void setRepresenter(PlaylistRepresenter representer)
	{
		this.representer = representer;
	}

	/** The node cache of the client's graph. */
	public void setDataSource(Object dataSource)
	{
		this.dataSource = (ClientRegistry) dataSource;
	}

	/**
	 * Joins the window's filter to the client's graph, which connects and starts it with the
	 * graph; its initialisation builds the window.
	 */
	public void start()
	{
		guiFilter = new ClientGuiFilter();
		guiFilter.setFilter(representer);
		guiFilter.setListener(representer.getListener());
		guiFilter.init();
	}

	/** Builds the window in the client's component, on the event thread. */
	public void initGui()
	{
		client = (KJBClient) representer.getLocalEnvironment().findByClass(KJBClient.class);
		Runnable build = new Runnable()
		{
			public void run()
			{
				buildGui();
			}
		};
		if (SwingUtilities.isEventDispatchThread())
		{
			build.run();
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(build);
			}
			catch (Exception e)
			{
				DebugLog.logThrowable(e);
			}
		}
	}

	private void buildGui()
	{
		mainPanel = new MainPanel();
		mainPanel.setMode(SkinComponentBase.Mode.EMBEDDED);
		mainPanel.getContext().setSkinApi(getSkinApi());
		mainPanel.getContext().setContentPane(client.getPanel());
		actions = new JukeboxActions(this);
		ActionDispatcher dispatcher = new ActionDispatcher();
		dispatcher.setHandler(actions);
		mainPanel.getContext().setCallback(dispatcher);
		mainPanel.attachToFrame();
		progress = new PlaybackProgress(this);
		representer.getRemoteEnvironment().putByClass(progress);

		FocusAdapter focusTracker = new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				focused = (JComponent) e.getComponent();
				mainPanel.updateActiveComponent(focused);
			}
		};
		// a right click opens the menu of the category (TrackMenu) or of the songs (PlayerMenu)
		MouseAdapter menuTrigger = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				showMenu(e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				showMenu(e);
			}
		};

		tree = mainPanel.getCategoryTree();
		treeModel = new DefaultTreeModel(new JukeboxNode(RootNode.ROOT_PAIR));
		tree.setModel(treeModel);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		TreeNodeRenderer renderer = new TreeNodeRenderer();
		tree.setCellRenderer(renderer);
		// a playlist's name is edited in place, and the finished edit renames the playlist
		TreeNodeCellEditor nameEditor = new TreeNodeCellEditor(new JTextField(), tree);
		nameEditor.addCellEditorListener(actions);
		tree.setCellEditor(new PlaylistTreeCellEditor(tree, renderer, nameEditor));
		tree.setEditable(true);
		// the renderer lays each row out in the fixed row height that the skin gives the tree
		tree.setRowHeight(Integer.parseInt(tree.getFrameComponent().getProperty(FixedTreeUI.ROW_HEIGHT_KEY)));
		tree.setTransferHandler(new SongImportHandler(this));
		tree.addFocusListener(focusTracker);
		tree.addMouseListener(menuTrigger);
		tree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				// a category list changes the tree on its own thread: the category to show is located on the event thread
				if (false == SwingUtilities.isEventDispatchThread())
				{
					locateCategory();
					return;
				}
				showCategory(getSelectedNode());
			}
		});
		tree.addTreeWillExpandListener(new TreeWillExpandListener()
		{
			public void treeWillExpand(TreeExpansionEvent e)
			{
				JukeboxNode node = (JukeboxNode) e.getPath().getLastPathComponent();
				if (0 == node.getChildCount())
				{
					node.startLoad(guiFilter, KJBClientGui.this, tree, mainPanel);
				}
			}

			public void treeWillCollapse(TreeExpansionEvent e)
			{
			}
		});

		InstanceTable songs = mainPanel.getSongTable();
		table = new SortableTable(getSkinApi(), songs, mainPanel);
		table.setOwnerGui(this);
		Container parent = songs.getParent();
		if (parent instanceof JViewport)
		{
			((JViewport) parent).setView(table);
		}
		tableModel = new SongTableModel(getSkinApi());
		tableModel.install(table);
		tableController = new PlaylistTableController(table, this);
		table.setTransferHandler(new SongExportHandler(this));
		table.addFocusListener(focusTracker);
		table.addMouseListener(menuTrigger);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				updateNavigationButtons();
			}
		});
		focused = table;
		mainPanel.updateQuality(quality);
	}

	/**
	 * Shows the menu of the category clicked in the tree, which becomes the selected one, or of the
	 * songs selected in the table, with the items that the category and the selection allow.
	 */
	private void showMenu(MouseEvent e)
	{
		if (false == e.isPopupTrigger())
		{
			return;
		}
		MenuController menu;
		if (tree == e.getComponent())
		{
			TreePath path = tree.getPathForLocation(e.getX(), e.getY());
			if (null == path)
			{
				return;
			}
			tree.setSelectionPath(path);
			TrackMenu trackMenu = new TrackMenu(this);
			trackMenu.setPlaylist(jukeboxModel);
			menu = trackMenu;
		}
		else
		{
			// a click on a song that is not selected selects it alone; a selected one keeps the selection
			int row = table.rowAtPoint(e.getPoint());
			if ((-1 != row) && (false == table.isRowSelected(row)))
			{
				table.setRowSelectionInterval(row, row);
			}
			PlayerMenu playerMenu = new PlayerMenu(this);
			playerMenu.setPlaylist(jukeboxModel);
			menu = playerMenu;
		}
		// the menu's actions work on the component that has the focus
		e.getComponent().requestFocusInWindow();
		menu.setEnabledMask(menu.getState());
		menu.showPopup(e.getComponent(), e.getX(), e.getY());
	}

	/** The table shows the songs of the category. */
	private void showCategory(JukeboxNode node)
	{
		if (null != tableView)
		{
			tableView.detach();
			tableView = null;
		}
		// the count is the shown category's, also when no row of it arrives
		progress.updateCountLabel();
		if ((null == node) || node.isRoot())
		{
			return;
		}
		categories = toCategoryList(new TreePath(node.getPath()));
		mainPanel.updateTreeSelection(node.getStatus());
		tableView = new ListComponent(node.getSongData().getDuid(), tableController);
		guiFilter.applyToView(tableView);
		updateNavigationButtons();
	}

	public void setPlaylist(SearchResultsManager playlist)
	{
		jukeboxModel = playlist;
	}

	// --- the parts of the window ---------------------------------------------------------------

	public MainPanel getMainPanel()
	{
		return mainPanel;
	}

	public MainPanel getLayout()
	{
		return mainPanel;
	}

	public MainPanel getPanel()
	{
		return mainPanel;
	}

	public MainPanel getSkin()
	{
		return mainPanel;
	}

	public SkinAPI getSkinApi()
	{
		return client.getClientAPI().skin;
	}

	public ClientGuiFilter getGuiFilter()
	{
		return guiFilter;
	}

	public ClientGuiFilter getFilter()
	{
		return guiFilter;
	}

	public FilterContext getFilterContext()
	{
		return guiFilter;
	}

	public SearchResultsManager getJukeboxModel()
	{
		return jukeboxModel;
	}

	/** The player of the lead song; null before a song was played. */
	public PlaybackComponent getPlayerModel()
	{
		return player;
	}

	public PlaybackProgress getPlaybackController()
	{
		return progress;
	}

	public InstanceTree getTree()
	{
		return tree;
	}

	public DefaultTreeModel getTreeModel()
	{
		return treeModel;
	}

	public SortableTable getTable()
	{
		return table;
	}

	public KJBClientCookie getCookie()
	{
		return (KJBClientCookie) client.getConfiguration().getClientValue();
	}

	public String getString(Integer id)
	{
		return KJBSkinLocale.getStringFromApi(getSkinApi(), id);
	}

	/** The tree or the table, whichever had the focus last. */
	public JComponent getFocusedComponent()
	{
		return focused;
	}

	// --- the selection -------------------------------------------------------------------------

	public JukeboxNode getSelectedNode()
	{
		TreePath path = tree.getSelectionPath();
		return (null == path) ? null : (JukeboxNode) path.getLastPathComponent();
	}

	/** The kind of the selected category; null when none is selected. */
	public CategoryType getSelectedTuid()
	{
		JukeboxNode node = getSelectedNode();
		return (null == node) ? null : node.getStatus();
	}

	/** The selected category; null when none is selected. */
	public Duid getSelectedDuid()
	{
		JukeboxNode node = getSelectedNode();
		return (null == node) ? null : node.getSongData().getDuid();
	}

	/** The song selected to play, whose title the status bar shows; null when there is none. */
	public Duid getSelectedDuidValue()
	{
		return getPlayingUid();
	}

	/** The songs selected in the table, as the pairs of their rows. */
	public List getSelectedItems()
	{
		List items = new ArrayList();
		int[] rows = table.getSelectedRows();
		for (int i = 0; i < rows.length; i++)
		{
			items.add(tableModel.getItemAt(table.convertRowIndexToModel(rows[i])).getData());
		}
		return items;
	}

	/** The song of the table's lead row; null when no row is selected. */
	public SongRow getLeadSelectedItem()
	{
		int row = table.getSelectionModel().getLeadSelectionIndex();
		if ((row < 0) || (row >= table.getRowCount()) || (false == table.isRowSelected(row)))
		{
			return null;
		}
		return (SongRow) tableModel.getItemAt(table.convertRowIndexToModel(row));
	}

	public Duid getLeadSelectedDuid()
	{
		SongRow row = getLeadSelectedItem();
		return (null == row) ? null : ((TypeDataPair) row.getData()).getDuid();
	}

	/** The song the player plays; null when there is none. */
	public Duid getPlayingUid()
	{
		return (null == player) ? null : player.getDataType();
	}

	public Duid getPendingDuid()
	{
		return pendingDuid;
	}

	/** A category to select once its songs have loaded. */
	public void setPendingDuid(Duid duid)
	{
		pendingDuid = duid;
	}

	/** The song becomes the lead: the player plays it, at the chosen quality. */
	public void setLeadDuid(Duid duid)
	{
		if ((null != player) && player.getDataType().equals(duid))
		{
			return;
		}
		if (null != player)
		{
			player.stopPlayback();
			player.detach();
			player.destroy();
		}
		player = new PlaybackComponent(duid, mainPanel);
		player.setPlaybackRequest(quality);
		guiFilter.applyToPlayer(player);
		mainPanel.setSongExists(true);
	}

	/** Selects the category in the tree. */
	public void setSelectedDuid(Duid duid)
	{
		actions.selectDuid(duid);
	}

	/** Selects the category in the tree and gives the tree the focus. */
	public void focusDuid(Duid duid)
	{
		actions.selectDuid(duid);
		tree.requestFocusInWindow();
	}

	public void setQualityLevel(QualityLevel level)
	{
		quality = level;
		if (null != player)
		{
			player.setPlaybackRequest(level);
		}
		mainPanel.updateQuality(level);
	}

	// --- the category path ---------------------------------------------------------------------

	/** The names of the categories on the path, below the root. */
	public List toCategoryList(TreePath path)
	{
		List names = new LinkedList();
		Object[] nodes = path.getPath();
		for (int i = 0; i < nodes.length; i++)
		{
			JukeboxNode node = (JukeboxNode) nodes[i];
			if (false == node.isRoot())
			{
				names.add(node.toString());
			}
		}
		return names;
	}

	public void setCategories(List names)
	{
		categories = names;
	}

	/** The names of the path of the category shown. */
	public List getSelectionCategories()
	{
		return new LinkedList(categories);
	}

	/** Shows the category of the path again, as its songs have changed. */
	public void refreshSelection(List names)
	{
		tree.clearSelection();
		selectCategories(names);
		locateCategory();
	}

	/** The category path to show next; locateCategory shows it. */
	public void selectCategories(List names)
	{
		categories = names;
	}

	/**
	 * Selects the category the path names, going down from the root as far as the tree has
	 * loaded. A category on the way whose children have not loaded starts loading them; the
	 * progress of that load calls this again once it is complete, and the category is still the
	 * one located then.
	 */
	public void locateCategory()
	{
		if (false == SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					locateCategory();
				}
			});
			return;
		}
		if ((null == tree) || categories.isEmpty())
		{
			return;
		}
		JukeboxNode node = (JukeboxNode) treeModel.getRoot();
		Iterator names = categories.iterator();
		while (names.hasNext())
		{
			String name = (String) names.next();
			JukeboxNode found = null;
			Enumeration children = node.children();
			while ((null == found) && children.hasMoreElements())
			{
				JukeboxNode child = (JukeboxNode) children.nextElement();
				if (name.equals(child.toString()))
				{
					found = child;
				}
			}
			if (null == found)
			{
				if ((false == node.isRoot()) && (0 == node.getChildCount()) && (false == node.isLeaf()))
				{
					node.startLoad(guiFilter, this, tree, mainPanel);
				}
				break;
			}
			node = found;
		}
		if (false == node.isRoot())
		{
			// showing a category on the way names it as the shown one: the one to locate stays
			List target = categories;
			TreePath path = new TreePath(node.getPath());
			if (false == path.equals(tree.getSelectionPath()))
			{
				tree.setSelectionPath(path);
			}
			tree.scrollPathToVisible(path);
			categories = target;
		}
	}

	// --- the view ------------------------------------------------------------------------------

	public void scrollToSelectedRow()
	{
		int row = table.getSelectedRow();
		if (row >= 0)
		{
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
		}
	}

	/**
	 * The skin states of the buttons: whether rows are selected, a song is loaded, and the now
	 * playing list has a song after or before the one playing.
	 */
	public void updateNavigationButtons()
	{
		if (null == mainPanel)
		{
			return;
		}
		mainPanel.setTableSelectionExists(table.getSelectedRowCount() > 0);
		mainPanel.setSongExists(null != player);
		int index = -1;
		int count = 0;
		if (null != jukeboxModel)
		{
			Category nowPlaying = jukeboxModel.getNowPlayingCategory();
			NodeContainer.ChildList songs = nowPlaying.getChildren();
			count = songs.size();
			if (null != player)
			{
				index = songs.indexOf(player.getDataType());
			}
		}
		mainPanel.setNextSongExists(index + 1 < count);
		mainPanel.setPreviousSongExists(index > 0);
	}

	/** The zone's library has nothing to show: the client's component shows the help page instead. */
	public void showHelp()
	{
		try
		{
			ClientBase.showPageInPanel(client.getPanel(), getSkinApi(),
				ClientBase.createErrorPageUrl(client.getClientAPI()));
		}
		catch (Exception e)
		{
			DebugLog.logThrowable(e);
		}
	}

	/**
	 * Songs are only streamed to the player; this client downloads none (the download command is
	 * switched off), so there is no download to stop.
	 */
	public void stopDownload()
	{
	}

	public void destroy()
	{
		if ((null != tableView) && (null != tableView.getListener()))
		{
			tableView.detach();
			tableView = null;
		}
		if (null != player)
		{
			player.destroy();
			player = null;
		}
		if (null != mainPanel)
		{
			mainPanel.destroy();
		}
	}
}
