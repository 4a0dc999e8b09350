package qnext.external.services.common.data.skin;

import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FramePanel;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.InstanceToggleButton;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import qnext.external.services.common.cache.AssetCache;
import qnext.external.services.common.cache.CacheEntry;
import qnext.external.services.common.cache.CacheSynchronizer;
import qnext.external.services.common.cache.Cacheable;
import qnext.external.services.common.cache.ContentType;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Property;
import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.common.data.exception.NodeLoadException;
import qnext.external.services.common.data.interf.NodeUpdateListener;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.presenter.ClientRegistry;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.NodeFactory;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeRegistry;
import qnext.external.services.common.data.treemodel.NodeRelationManager;
import qnext.external.services.common.data.treemodel.TreeEntry;
import qnext.external.services.common.data.treemodel.TreeNodeWrapper;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.io.error.ContentException;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;
import qnext.services.api.SkinAPI;

/**
 * Provides a GUI window to view data model node sets.
 * <p>
 * This object will inject a cache node set into the cache options, so that the cache may be inspected 
 * by the viewer.
 * <p>
 * The viewer works for either client- or server-side data models.
 * 
 * @see NodeRegistry
 * @see ClientRegistry
 * @see qnext.external.services.common.data.treemodel.TreeNodeWrapper
 */
public class NodeViewer implements Destroyable
{
	private CacheEntry cacheEntry;
	private NodeRegistry nodeSet;
	private ViewNodeSet cache;
	public static SkinAPI skinApi;
	public boolean autoRefresh;
	public boolean trackChanges;
	
	// the dialog
	private SkinDialog dialog;
	private static Dimension DEFAULT_SIZE = new Dimension(640, 480);
	
	// supporting components
	private Container contentPane;
	private List visibilityListeners;
	
	// buttons
	private static final String REFRESH_TAG = "Refresh";
	private static final String AUTO_REFRESH_TAG = "AutoRefresh";
	private static final String TRACK_CHANGES_TAG = "TrackChanges";
	
	// tuid table
	private static final String TUID_TABLE_LABEL_TAG = "Tuid.Table.Label";
	
	// node viewer
	private static final String NODE_LABEL_TAG = "NodeLabel";

	// duid 
	private static final String DUID_LABEL_TAG = "DuidLabel";
	private static final String DUID_FIELD_TAG = "DuidTextField";
	private InstanceTextField duidField;
	
	// tuid
	private static final String TUID_LABEL_TAG = "TuidLabel";
	private static final String TUID_FIELD_TAG = "TuidLabel1";
	private InstanceTextField tuidField;
	
	// version
	private static final String VERSION_LABEL_TAG = "VersionLabel";
	private static final String VERSION_FIELD_TAG = "VersionTextField";
	private InstanceTextField versionField;

	// error
	private static final String ERROR_LABEL_TAG = "ErrorLabel";
	private static final String ERROR_FIELD_TAG = "ErrorTextField";
	private InstanceTextField errorField;
	
	// live data
	private static final String LIVE_TOGGLE_TAG = "LiveToggle";
	private InstanceToggleButton liveToggle;

	// cached data
	private static final String CACHE_TOGGLE_TAG = "CacheToggle";
	private InstanceToggleButton cacheToggle;
	
	// node property table
	private static final String PROPERTY_LABEL_TAG = "PropertyTable.Label";
	private InstanceLabel propertyLabel;
	private static final String PROPERTY_TABLE_TAG = "Property.Table";
	private InstanceTable propertyTable;

	// node viewer panel
	private static final String VIEWER_PANE_TAG = "Viewer.Pane";
	private InstancePanel viewerPane;
	
	// table of registered tuids
	private static final String TUID_TABLE_TAG = "TuidTable";
	private InstanceTable tuidTable;
	
	// the tree
	private static final String TREE_TAG = "Tree";
	private InstanceTree tree;
	private static final String TREE_SCROLL_TAG = "TreeScroll";
	private InstanceScrollPane treeScroll;
	
	// check box for cache 
	private static final String CACHE_CHECKBOX_TAG = "CacheCheckBox";

	// registry of viewers associated with registries
	public static final Map viewers = new Hashtable();

	private TreeCellRenderer defaultRenderer;
	
	/**
	 * Create a node viewer for an existing registry.
	 * @param nodeSet the registry
	 * @param api the skin API (ignored if null)
	 */
	public NodeViewer(NodeRegistry nodeSet, SkinAPI api)
	{
		// keep the node set
		this.nodeSet = nodeSet;
		// get the cache entry from the nodeSet
		cacheEntry = nodeSet.getContext();
		// create a cache replacement nodeSet, to facilitate
		// updating the tree immediately when nodes are modified
		cache = new ViewNodeSet();
		// ViewNodeSet's constructor reads cacheEntry, so cacheEntry is assigned above before the
		// view node set is created. The set is initialized before registerCacheFactory hands it to
		// the cache options.
		cache.initialize();
		registerCacheFactory();
		// skinApi is static and shared by every viewer. A null argument keeps whichever API an
		// earlier viewer set.
		if (null != api) { skinApi = api; }
		// One viewer per registry. Constructing another viewer for the same registry replaces this
		// mapping.
		viewers.put(nodeSet, this);
	}	
	
	/**
	 * Create the frame and dialog for viewing the data
	 */
	protected void createDialog()
	{
		// The dialog is built once. With no root no dialog is created at all, and setViewerVisible
		// then does nothing.
		if (null != dialog) { return; }
		if (null == nodeSet.getRoot()) { return; }
		String title = "Node Viewer";
		if (nodeSet instanceof qnext.external.services.common.data.presenter.ClientRegistry) { title += " - Client"; }
		else { title += " - Server"; }
		JFrame mainFrame = null;
		try
		{ 
			// If the main skin frame cannot be obtained, the failure is only logged and the dialog
			// is created without an owner frame.
			mainFrame = skinApi.getSkinFrame(1).getFrame(); 
		}
		catch (Exception ex)
		{ 
			mainFrame = null;
			DebugLog.logThrowableAt(ex, DebugLog.ErrorLevel.DEBUG); 
		}
		if (mainFrame == null)
		{ 
			dialog = skinApi.createTemplateSkinFrame(title, false, DEFAULT_SIZE); 
		}
		else
		{
			dialog = skinApi.createTemplateSkinFrame(title, false, DEFAULT_SIZE, mainFrame);
		}
		
		// update: add content components
		try 
		{
			// Failures while building content are printed, not thrown, so the dialog can exist
			// partly filled.
			buildContent();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Check if the viewer is set to auto-refresh the node set data when live data changes.
	 * @return true if auto-refresh is enabled, false otherwise
	 */
	public boolean isAutoRefresh() { return autoRefresh; }

	/**
	 * Returns the listener that reloads a changed node in this viewer's tree on the event dispatch
	 * thread.
	 */
	public NodeUpdateListener getTreeListener()
	{
		return treeListener;
	}
	
	/**
	 * Create widgets and assign them to the dialog.
	 */
	private void buildContent()
	{		
		// create the skin tree component (template)
		treeScroll = (InstanceScrollPane) skinApi.getUtility().createTemplateTree(true);
		// Width 275 - 2*10 = 255 keeps a 10 px margin on both sides of the tree inside the 275 px
		// column that the right-hand widgets start after (275 + 15). The height leaves a 50 px
		// strip at the bottom for the check boxes and the refresh button at Parent.Height - 40.
		SkinComponentBase.setComponentBounds(treeScroll, "10", "10", "275 - 2*tag{this}.x", "Parent.Height - 50");
		treeScroll.getFrameComponent().setTag(TREE_SCROLL_TAG);
		// and initialize the tree
		tree = (InstanceTree) treeScroll.getViewport().getComponent(0);
		tree.getFrameComponent().setTag(TREE_TAG);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		// create the nodes to fill the tree model
		DataTreeNode root = nodeSet.getRoot();
		if (null != root)
		{
			TreeNodeWrapper treeRoot = new qnext.external.services.common.data.treemodel.TreeNodeWrapper(cache, cacheEntry, root, true, false);
			DefaultTreeModel model = new DefaultTreeModel(treeRoot);
			tree.setModel(model);
			// store the old default renderer
			defaultRenderer = tree.getCellRenderer();  
			// The original renderer must be saved before this call because nodeCellRenderer
			// delegates to it. Without a root neither the model nor the renderer is set.
			tree.setCellRenderer(nodeCellRenderer);
		}
		
		/****** buttons to provide selection of nodes  ******/

		// create an "auto refresh" checkbox for the node set data
		final InstanceCheckBox autoRefreshBox = skinApi.getUtility().createTemplateCheckBox();
		autoRefreshBox.setText("Auto refresh");
		autoRefreshBox.getFrameComponent().setTag(AUTO_REFRESH_TAG);
		SkinComponentBase.setComponentBounds(autoRefreshBox, "10", "Parent.Height - 40", "0", "0");

		// create a checkbox to automatically track changes to the node set
		final InstanceCheckBox trackBox = skinApi.getUtility().createTemplateCheckBox();
		trackBox.setText("Track changes");
		trackBox.getFrameComponent().setTag(TRACK_CHANGES_TAG);
		SkinComponentBase.setComponentBounds(trackBox, "tag{" + AUTO_REFRESH_TAG + "}.x2 +10", "tag{" + AUTO_REFRESH_TAG + "}.y", "0", "0");
		
		// action listener for the live data "auto refresh" checkbox
		autoRefreshBox.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					autoRefresh = autoRefreshBox.isSelected();
					// Track changes only applies together with auto refresh, so its box is enabled
					// only while auto refresh is on.
					if (trackBox.isEnabled() != autoRefresh) { trackBox.setEnabled(autoRefresh); }
				}
			}
		);
		
		// action listener for the tracking changes check box
		trackBox.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					trackChanges = trackBox.isSelected();
				}
			}
		);
		
		// create a refresh button
		InstanceButton refresh = skinApi.getUtility().createTemplateButton();
		refresh.setText("Refresh");
		refresh.getFrameComponent().setTag(REFRESH_TAG);
		SkinComponentBase.setComponentBounds(refresh, "tag{" + AUTO_REFRESH_TAG + "}.x2 +100", "tag{" + AUTO_REFRESH_TAG + "}.y", "0", "0");
		// action listener for refreshing the tree
		refresh.addActionListener(new RefreshAction());
		
		// label for the TUID table
		InstanceLabel loadedLabel = skinApi.getUtility().createTemplateLabel();
		loadedLabel.setText("Loaded TUIDs");
		loadedLabel.getFrameComponent().setTag(TUID_TABLE_LABEL_TAG);
		SkinComponentBase.setComponentBounds(loadedLabel, "275 + 15", "10", "0", "0");
		
		// create the skin table component (template) for the TUID table
		InstanceScrollPane tuidTableScroll = (InstanceScrollPane) skinApi.getUtility().createTemplateTable(true);
		// The table sits directly below its label and is 200 px wide. The toggle buttons and the
		// viewer pane offsets assume that same 200 px column.
		SkinComponentBase.setComponentBounds(tuidTableScroll, "tag{" + TUID_TABLE_LABEL_TAG + "}.x", "tag{" + TUID_TABLE_LABEL_TAG + "}.y2", "200", "100");
		// and initialize the table
		tuidTable = (InstanceTable) tuidTableScroll.getViewport().getComponent(0);
		tuidTable.getFrameComponent().setTag(TUID_TABLE_TAG);
		// and fill it with data
		populateTuidTable();
		
		/******  view detailed node information (main viewer panel)  ******/
		
		// label for the panel of node information
		InstanceLabel nodeInfo = skinApi.getUtility().createTemplateLabel("Default.Label.Large");
		nodeInfo.setText("Node");
		nodeInfo.getFrameComponent().setTag(NODE_LABEL_TAG);
		SkinComponentBase.setComponentBounds(nodeInfo, "tag{" + TUID_TABLE_LABEL_TAG + "}.x", "tag{" + TUID_TABLE_LABEL_TAG + "}.y +115", "0", "0");
		
		// create labels for the selected node (duid, tuid, version, error position) //
		
		InstanceLabel duidLabel = skinApi.getUtility().createTemplateLabel();
		duidLabel.setText("DUID: ");
		duidLabel.getFrameComponent().setTag(DUID_LABEL_TAG);
		SkinComponentBase.setComponentBounds(duidLabel, "tag{" + NODE_LABEL_TAG + "}.x", "tag{" + NODE_LABEL_TAG + "}.y2 +10", "0", "0");
		duidField = skinApi.getUtility().createTemplateTextField();
		duidField.getFrameComponent().setTag(DUID_FIELD_TAG);
		SkinComponentBase.setComponentBounds(duidField, "tag{" + DUID_LABEL_TAG + "}.x2", "tag{" + DUID_LABEL_TAG + "}.y", "115", "0");
		duidField.setEditable(false);
		
		InstanceLabel versionLabel = skinApi.getUtility().createTemplateLabel();
		versionLabel.setText("Version: ");
		versionLabel.getFrameComponent().setTag(VERSION_LABEL_TAG);
		SkinComponentBase.setComponentBounds(versionLabel, "tag{" + DUID_FIELD_TAG + "}.x2 + 10", "tag{" + DUID_FIELD_TAG + "}.y", "0", "0");
		versionField = skinApi.getUtility().createTemplateTextField();
		versionField.getFrameComponent().setTag(VERSION_FIELD_TAG);
		SkinComponentBase.setComponentBounds(versionField, "tag{" + VERSION_LABEL_TAG + "}.x2", "tag{" + VERSION_LABEL_TAG + "}.y", "30", "0");
		versionField.setEditable(false);
		
		InstanceLabel tuidLabel = skinApi.getUtility().createTemplateLabel();
		tuidLabel.setText("TUID: ");
		tuidLabel.getFrameComponent().setTag(TUID_LABEL_TAG);
		SkinComponentBase.setComponentBounds(tuidLabel, "tag{" + DUID_LABEL_TAG + "}.x", "tag{" + DUID_FIELD_TAG + "}.y2 +5", "0", "0");
		tuidField = skinApi.getUtility().createTemplateTextField();
		tuidField.getFrameComponent().setTag(TUID_FIELD_TAG);
		SkinComponentBase.setComponentBounds(tuidField, "tag{" + DUID_FIELD_TAG + "}.x", "tag{" + TUID_LABEL_TAG + "}.y", "tag{" + DUID_FIELD_TAG + "}.width", "0");
		tuidField.setEditable(false);
		
		InstanceLabel errorLabel = skinApi.getUtility().createTemplateLabel();
		errorLabel.setText("Error: ");
		errorLabel.getFrameComponent().setTag(ERROR_LABEL_TAG);
		SkinComponentBase.setComponentBounds(errorLabel, "tag{" + TUID_FIELD_TAG + "}.x2 + 10", "tag{" + TUID_FIELD_TAG + "}.y", "0", "0");
		errorField = skinApi.getUtility().createTemplateTextField();
		errorField.getFrameComponent().setTag(ERROR_FIELD_TAG);
		SkinComponentBase.setComponentBounds(errorField, "tag{" + ERROR_LABEL_TAG + "}.x2", "tag{" + ERROR_LABEL_TAG + "}.y", "30", "0");
		errorField.setEditable(false);

		// create the toggle buttons (live data) and (cached data) for the node panel		
		liveToggle = skinApi.getUtility().createTemplateToggleButton();
		liveToggle.setText("Live");
		// Live is the initial data source. ToggleAction keeps exactly one of the two toggles
		// selected.
		liveToggle.setSelected(true);
		liveToggle.getFrameComponent().setTag(LIVE_TOGGLE_TAG);
		// Right-aligned to the 200 px column: x = label.x + 200 - own width. The cache toggle is
		// placed immediately to its left.
		SkinComponentBase.setComponentBounds(liveToggle, "tag{" + TUID_TABLE_LABEL_TAG + "}.x + 200 - tag{this}.width", "tag{" + NODE_LABEL_TAG + "}.y", "0", "0");
		// assign an action listener to the live data toggle button
		liveToggle.addActionListener(new ToggleAction());
		cacheToggle = skinApi.getUtility().createTemplateToggleButton();
		cacheToggle.setText("Cache");
		cacheToggle.getFrameComponent().setTag(CACHE_TOGGLE_TAG);
		SkinComponentBase.setComponentBounds(cacheToggle, "tag{" + LIVE_TOGGLE_TAG + "}.x - tag{this}.width", "tag{" + LIVE_TOGGLE_TAG + "}.y", "0", "0");
		// assign an action listener to the cached data toggle button
		cacheToggle.addActionListener(new ToggleAction());
		
		// label for the panel of node properties
		propertyLabel = skinApi.getUtility().createTemplateLabel();
		propertyLabel.setText("Node Properties");
		propertyLabel.getFrameComponent().setTag(PROPERTY_LABEL_TAG);
		SkinComponentBase.setComponentBounds(propertyLabel, "tag{" + TUID_LABEL_TAG + "}.x", "tag{" + TUID_FIELD_TAG + "}.y2 +5", "0", "0");
				
		// create the skin table component (template) for the node information table
		InstanceScrollPane propertyTableScroll = (InstanceScrollPane) skinApi.getUtility().createTemplateTable(true);
		// The height runs down to 50 px above the bottom edge, matching the tree.
		SkinComponentBase.setComponentBounds(propertyTableScroll, "tag{" + PROPERTY_LABEL_TAG + "}.x", "tag{" + PROPERTY_LABEL_TAG + "}.y2", "200", "Parent.Height-50 - tag{this}.y");
		// and initialize the table
		propertyTable = (InstanceTable) propertyTableScroll.getViewport().getComponent(0);
		propertyTable.getFrameComponent().setTag(PROPERTY_TABLE_TAG);
		// and fill it with node data
		Vector rowLabels = new Vector();
		rowLabels.add("Name");
		rowLabels.add("Value");
		// Disabled, with a read-only model: the table only displays properties.
		propertyTable.setEnabled(false);
		propertyTable.setModel(new ReadOnlyTableModel(rowLabels));
		
		ComponentTemplate panelTemplate = skinApi.getUtility().getSkin().findTemplate("Default.Static");
		viewerPane =  new InstancePanel(dialog, panelTemplate, new FramePanel(), new Insets(0,0,0,0));
		// Starts 5 px right of the 200 px column and fills to 10 px from the right edge of the
		// content pane.
		SkinComponentBase.setComponentBounds(viewerPane, "tag{" + NODE_LABEL_TAG + "}.x +200 +5", "tag{" + PROPERTY_LABEL_TAG + "}.y +5", 
				"Parent.Width - tag{this}.x - 10", "Parent.Height-50 - tag{this}.y");
		viewerPane.getFrameComponent().setTag(VIEWER_PANE_TAG);
		viewerPane.setLayout(null);   // allow components to be directly placed in the panel
		
		// create checkbox to enable/disable cacheing of nodes
		final InstanceCheckBox cacheCheckBox = skinApi.getUtility().createTemplateCheckBox();
		cacheCheckBox.setText("Enable cache");
		cacheCheckBox.setSelected(true);
		cacheCheckBox.getFrameComponent().setTag(CACHE_CHECKBOX_TAG);
		SkinComponentBase.setComponentBounds(cacheCheckBox, "tag{" + VIEWER_PANE_TAG + "}.x", "tag{" + TUID_TABLE_LABEL_TAG + "}.y", "0", "0");
		// action listener for the cache check box
		cacheCheckBox.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Checked installs the cache entry as TreeNodeWrapper's listener for this node
					// set. Unchecked passes null instead.
					if (cacheCheckBox.isSelected())
					{ qnext.external.services.common.data.treemodel.TreeNodeWrapper.setListener(nodeSet, cacheEntry); }
					else
					{ qnext.external.services.common.data.treemodel.TreeNodeWrapper.setListener(nodeSet, null); }
				}
			}
		);
		
		/*********  add the components and groups to the dialog's content pane  *********/
		
		contentPane = dialog.getSkinContentPane().getContentContainer();

	    // Bounds expressions refer to other components by tag, so every component is added before
	    // resizeComponents at the end computes the bounds.
	    addComponent((JComponent)contentPane, treeScroll);
	    addComponent((JComponent)contentPane, autoRefreshBox);
	    addComponent((JComponent)contentPane, trackBox);
	    addComponent((JComponent)contentPane, refresh);
	    addComponent((JComponent)contentPane, loadedLabel);
	    addComponent((JComponent)contentPane, tuidTableScroll);
	    addComponent((JComponent)contentPane, nodeInfo);
	    addComponent((JComponent)contentPane, duidLabel);
	    addComponent((JComponent)contentPane, duidField);
	    addComponent((JComponent)contentPane, tuidLabel);
	    addComponent((JComponent)contentPane, tuidField);
	    addComponent((JComponent)contentPane, versionLabel);
	    addComponent((JComponent)contentPane, versionField);
	    addComponent((JComponent)contentPane, errorLabel);
	    addComponent((JComponent)contentPane, errorField);
	    addComponent((JComponent)contentPane, liveToggle);
	    addComponent((JComponent)contentPane, cacheToggle);
	    addComponent((JComponent)contentPane, propertyLabel);
	    addComponent((JComponent)contentPane, propertyTableScroll);
	    addComponent((JComponent)contentPane, viewerPane);
	    addComponent((JComponent)contentPane, cacheCheckBox);
	    
	    // add mouse listener for popup menu on tree
	    addPopupListener(tree);
	    
	    // notify the visibility listeners when the dialog is hidden
	    dialog.addComponentListener
		(
			new ComponentAdapter()
			{
				public void componentHidden(ComponentEvent e)
				{
					// Visibility listeners receive a null event, so they must not read it.
					if (null == visibilityListeners) return;
					for (Iterator iter = visibilityListeners.iterator(); iter.hasNext(); )
					{
						ActionListener listener = (ActionListener) iter.next();
						listener.actionPerformed(null);
					}
				}
			}
		);

		// add key listener to allow refresh of the tree when "F5" is pressed
		tree.addKeyListener
		(
			new KeyListener()
			{
				public void keyPressed(KeyEvent evt)
				{
					int keyCode = evt.getKeyCode();
					if (keyCode == KeyEvent.VK_F5) { refreshTree(); }
				}
				public void keyReleased(KeyEvent evt) { }
				public void keyTyped(KeyEvent evt) { }
			}
		);

		// add a selection listener to the tree
		tree.getSelectionModel().addTreeSelectionListener
		(
			new javax.swing.event.TreeSelectionListener()
			{
				public void valueChanged(javax.swing.event.TreeSelectionEvent evt)
				{
					updateSelection();
				}
			}
		);
		
	    // set the component bounds
	    dialog.getSkinContentPane().resizeComponents();
	}
	
	/**
	 * Register a component with the content pane.  This method will ensure that any parent
	 * frame components are initialized, and that the component frame is initialized.
	 * @param comp the component
	 * @param query the instance query
	 */
	private void addComponent(JComponent comp, InstanceQuery query)
	{
	    // Ensure that the parent frame is initialized
	    query.getFrameComponent().realizeParent(comp, query);
	    // initialize the frame (if needed) and the component (if needed)
	    query.getFrameComponent().realizeComponent(skinApi.getSkin(), query, query.getComponentTemplate());
	}
	
	/**
	 * Add a ContextMenu listener to the specified component.
	 * @param comp the component to which the mouse listener will be added
	 */
	private void addPopupListener(JComponent comp)
	{
		MouseAdapter adapter = 
		new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				int modifier = e.getModifiersEx();
				// A press without button 1 held, such as a right click, adds the row under the
				// cursor to the selection. The menu actions then apply to that row.
				if (0 == (modifier & java.awt.event.InputEvent.BUTTON1_DOWN_MASK))
				{
					int y = e.getY();
					TreePath path = tree.getPathForLocation(e.getX(), y);
					tree.addSelectionPath(path);
				}
				// The popup trigger is checked on both press and release because platforms report
				// it on different events.
				if (e.isPopupTrigger())
				{
					int x = e.getX();
					int y = e.getY();
					showNodeMenu(x, y);
				}
			}
			public void mouseReleased(MouseEvent e)
			{
				if (e.isPopupTrigger())
				{
					int x = e.getX();
					int y = e.getY();
					showNodeMenu(x, y);
				}
			}
		};
		comp.addMouseListener(adapter);
	}
	
	/**
	 * Populate the table of registered variable classes.
	 */
	private void populateTuidTable()
	{
		Vector rowLabels = new Vector();
		rowLabels.add("TUID");
		rowLabels.add("Node Class");
		tuidTable.setEnabled(false);
		// A fresh model replaces the old one, so repeated calls do not duplicate rows. Rows follow
		// the iteration order of the factory registry.
		tuidTable.setModel(new ReadOnlyTableModel(rowLabels));
		for (Iterator iter = NodeFactory.getRegistry().entrySet().iterator(); iter.hasNext(); )
		{
			Map.Entry entry = (Map.Entry) iter.next();
			Tuid tuid = (Tuid) entry.getKey();
			Class c = (Class) entry.getValue();
			Vector values = new Vector();
			values.add(tuid.toString());
			// don't use the full class name...just the name of the class
			values.add(DebugLog.simpleClassName(c.getName()));
			DefaultTableModel model = (DefaultTableModel) tuidTable.getModel();
			model.addRow(values);
		}
	}
	
	/**
	 * Select the specified tuid in the tuid table (if possible).  If the tuid is not found, 
	 * the table selection will be cleared.
	 * @param tuid the target variable Tuid
	 */
	private void selectTuid(Tuid tuid)
	{
		DefaultTableModel model = (DefaultTableModel) tuidTable.getModel();
		int rows = model.getRowCount();
		for (int i=0; i < rows; ++i)
		{
			Object value = model.getValueAt(i, 0);
			// Rows hold tuid.toString(), while the match uses the decimal intValue. A row is found
			// only when both give the same text; otherwise the selection is cleared.
			if (value.toString().equals(String.valueOf(tuid.intValue())))
			{
				tuidTable.getSelectionModel().setSelectionInterval(i, i);
				return;
			}
		}
		tuidTable.getSelectionModel().clearSelection();
	}
	
	/**
	 * Show the context menu for nodes, when the user clicks the right mouse button on a variable
	 * in the tree.
	 * @param x the x coordinate of the popup
	 * @param y the y coordinate of the popup
	 */
	private void showNodeMenu(int x, int y)
	{
		// x and y are in tree coordinates, and the tree scrolls inside the viewport. Subtracting
		// the view position's y converts the point to scroll pane coordinates for menu.show.
		int menuY = y - (int) treeScroll.getViewport().getViewPosition().getY();
		SkinPopupMenu menu = new SkinPopupMenu();
		SkinMenu skinMenu = skinApi.getUtility().getSkinMenu();
		skinMenu.initializePopup(menu);
		
		skinMenu.constructMenuItem(null, null,
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					TreePath path = tree.getSelectionModel().getSelectionPath();
					if (null == path) { return; }
					TreeNodeWrapper wrapper = (TreeNodeWrapper) path.getLastPathComponent();
					if (null == wrapper) { return; }
					DataTreeNode node = wrapper.getData();
					// unregister the node from the nodeset,
					// which will unregister the entire subtree
					nodeSet.unregisterNode(node.getDuid(), true);
					refreshTree();
				}
			},
			menu, 0).setText("Remove Sub-Tree");
		
		skinMenu.constructMenuItem(null, null,
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						TreePath path = tree.getSelectionModel().getSelectionPath();
						if (null == path) { return; }
						TreeNodeWrapper wrapper = (TreeNodeWrapper) path.getLastPathComponent();
						if (null == wrapper) { return; }
						DataTreeNode node = wrapper.getData();
						// remove the node and its subtree from the cache
						CacheSynchronizer sync = new CacheSynchronizer(cacheEntry);
						// For containers the descendants are removed from the cache first, then
						// the node's own duid.
						if (node instanceof NodeContainer)
						{ sync.syncChildren((NodeContainer) node); }
						sync.removeIfPresent(node.getDuid());
						refreshTree();
					}
				},
				menu, 0).setText("Remove Sub-Tree from Cache");
		
		menu.show(treeScroll, x, menuY);
	}
	
	/**
	 * Check if a specified node is available from cache.
	 * @param node the node
	 * @return true if the node can be loaded from cache, false otherwise
	 */
	protected boolean isCached(DataTreeNode node)
	{
		// Without a cache entry no node counts as cached.
		if (null == cacheEntry) { return false; }
		ContentType type = node.getCacheRef();
		if (null != type)
		{
			// With a content type the entry is queried as Cacheable. I/O or content errors are
			// printed and count as not cached.
			try
			{ return ((Cacheable) cacheEntry).containsContent(type, node.getDuid()); }
			catch (IOException ex)
			{ ex.printStackTrace(); return false; }
			catch (ContentException ex)
			{ ex.printStackTrace(); return false; }
		}
		else
		{ return cacheEntry.hasAsset(node.getDuid()); }
	}
	
	/**
	 * Update the variable panel to reflect the selected node.  This method will also handle
	 * proper settings of the toggle buttons for live and cached node sources.
	 */
	public void updateSelection()
	{
		TreePath path = tree.getSelectionModel().getSelectionPath();
		if (null == path) { return; }
		TreeNodeWrapper wrapper = (TreeNodeWrapper) path.getLastPathComponent();
		if (null == wrapper) { return; }
		DataTreeNode node = wrapper.getData();
		Duid duid = node.getDuid();
		Tuid tuid = node.getTuid();

		// check if the node is available as a cached version
		boolean cachedAvailable = isCached(node);

		// handle the toggle buttons
		if (false == cachedAvailable && cacheToggle.isEnabled())
		{ 
			// disable the cached data option
			cacheToggle.setEnabled(false);
			// When the cache source becomes unavailable while it is selected and live is off, live
			// is selected, so one source always stays chosen.
			if (cacheToggle.isSelected() && false == liveToggle.isSelected())
			{ liveToggle.setSelected(true); }
		}
		else if (true == cachedAvailable && false == cacheToggle.isEnabled())
		{ 
			// When the cache becomes available while live is disabled, cache is selected, so the
			// chosen source is an enabled one.
			if (false == liveToggle.isEnabled() && false == cacheToggle.isSelected())
			{ cacheToggle.setSelected(true); }
			cacheToggle.setEnabled(true);
		}
		
		// A stale wrapper re-enables the live source, which a failed live lookup below disables.
		if (false == wrapper.isFresh() && false == liveToggle.isEnabled())
		{
			liveToggle.setEnabled(true);
			if (false == cacheToggle.isEnabled() && false == liveToggle.isSelected())
			{ liveToggle.setSelected(true); }
		}
		
		// check if the user has chosen to view live node data
		if (true == liveToggle.isSelected())
		{
			// With live selected, the display switches from the wrapper's node to the registry's
			// current node for the same duid.
			node = nodeSet.findNode(duid);
			// if node was not found, deselect the live data option
			if (null == node) 
			{ 
				// Falls back to the cache source and disables live until a stale wrapper
				// re-enables it.
				if (liveToggle.isSelected())
				{
					liveToggle.setSelected(false);
					cacheToggle.setSelected(true); 
				}
				liveToggle.setEnabled(false);
			}
		}
		
		// create a temporary node for display if no node or cache image was found
		if (null == node)
		{
			// Reached only when the live lookup failed. A NOT_NODE placeholder backed by the view
			// node set gives the fields something to show.
			node = NodeFactory.createNode(tuid, new qnext.external.services.common.data.treemodel.TreeEntry(duid, qnext.external.services.common.data.treemodel.NodeType.NOT_NODE, null, cache));
			// try to load interface, at least
			if (null != cacheEntry) { node.loadFromCache(); }
		}
		
		// select the proper tuid in the table, if possible
		selectTuid(tuid);
		// fill labels for duid, tuid, version, and error
		duidField.setText(duid.toString());
		duidField.setForeground(nodeColor(wrapper));
		tuidField.setText(tuid.toString());
		
		// if the assigned class is null, make the Tuid appear in RED
		Class nodeClass = (Class) NodeFactory.getRegistry().get(tuid);
		if (null == nodeClass)
		{ tuidField.setForeground(Color.RED); }
		else
		{ tuidField.setForeground(Color.BLACK); }

		DataVersion version = node.getVersion();
		versionField.setText(String.valueOf(version.byteValue()));
		int position = node.getPosition();
		// A nonzero position is shown as an error in red; 0 means no error.
		if (0 != position)
		{ errorField.setForeground(Color.RED); }
		else
		{ errorField.setForeground(Color.BLACK); }
		errorField.setText(String.valueOf(position));
		
		// clear the current list of properties
		DefaultTableModel model = (DefaultTableModel) propertyTable.getModel();
		model.setRowCount(0);  // remove all rows
		propertyTable.removeAll();
		// load the property list from the node object, if it exists
		if (node instanceof PropertyHolder)
		{
			PropertyHolder holder = (PropertyHolder) node;
			fillPropertyTable(holder.getProperty());
		}
		viewerPane.removeAll();
		// find the registered renderer and use to initialize the panel
		// repaint the panel after this step
		PanelInitializer renderer = (PanelInitializer) renderers.get(node.getClass());
		if (null != renderer)
		{
			if (renderer instanceof SkinPanelBuilder)
			{  ((SkinPanelBuilder)renderer).buildPanel(skinApi, node, nodeSet, viewerPane); }
			else
			{ renderer.initPanel(skinApi, node, viewerPane); }
		}
		viewerPane.repaint();
		
		// load the properties from the renderer
		if (renderer instanceof PropertyHolder)
		{
			PropertyHolder holder = (PropertyHolder) renderer;
			fillPropertyTable(holder.getProperty());
		}

		// resize components in the content pane to ensure that changes
		// in panel size will be applied
		dialog.getSkinContentPane().resizeComponents();
	}
	
	/**
	 * Refresh the node properties table, given a source Property object.
	 * @param property the source Property object
	 */
	private void fillPropertyTable(Property property)
	{
		for (Iterator iter = property.iterator(); iter.hasNext(); )
		{
			Map.Entry entry = (Map.Entry) iter.next();
			Vector values = new Vector();
			values.add(entry.getKey().toString());
			values.add(entry.getValue().toString());
			DefaultTableModel model = (DefaultTableModel) propertyTable.getModel();
			model.addRow(values);
		}
	}
	
	/**
	 * Refresh the tree view, while maintaining the current selection.  This method will 
	 * have no effect if no node is selected.
	 */
	private void refreshTree()
	{
		DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
		TreePath selected = tree.getSelectionPath();
		boolean wasExpanded = tree.isExpanded(selected);
		// isExpanded above returns false for a null path, so reading it before this check is
		// harmless. With no selection nothing is reloaded.
		if (null == selected) { return; }
		// reload() rebuilds from the root and collapses every path, which is why the selection was
		// captured before it.
		treeModel.reload();
		// Expanding the parent reveals the selected row. The row itself is expanded again only if
		// it was expanded before the reload.
		tree.expandPath(selected.getParentPath());
		if (true == wasExpanded)
		{ tree.expandPath(selected); }
		tree.addSelectionPath(selected);
		tree.scrollPathToVisible(selected);
	}
	
	/**
	 * Add a listener that is notified when the dialog window is hidden.
	 * @param l the listener
	 */
	public void addVisibilityListener(ActionListener l)
	{
		if (null == visibilityListeners) { visibilityListeners = new LinkedList(); }
		visibilityListeners.add(l);
	}
	
	/**
	 * Set the visibility of the viewer's dialog.
	 * @param visible if true, the dialog window will be visible, invisible otherwise
	 */
	public void setViewerVisible(boolean visible)
	{
		// The dialog is created lazily on the first call.
		if (null == dialog) { createDialog(); }
		if (null != dialog) { dialog.setVisible(visible); }
	}
	
	/**
	 * Check if the viewer's dialog is visible.
	 * @return true if the dialog is visible, false otherwise
	 */
	public boolean isViewerVisible()
	{
		if (null == dialog) { return false; }
		return dialog.isVisible();
	}
	
	/**
	 * Register a panel renderer for instances of a class.  For instances of classes that do
	 * not have a registered renderer, the viewer panel stays empty.
	 * @param c the class of objects that should use the renderer
	 * @param r the {@link PanelInitializer} for instances of the class
	 */
	public static void registerRenderer(Class c, PanelInitializer r)
	{
		renderers.put(c, r);
	}
	
	/* -------------------------------------- */
	/* class for processing special key events */ 
	/* -------------------------------------- */
	
	private KeyEventPostProcessor keyProcessor;
	
	/**
	 * Install the key event processor for this viewer.
	 */
	public void installKeyProcessor()
	{
		keyProcessor = new AltKeyProcessor();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(keyProcessor);
	}
	
	/* --------------------------------- */
	/* cell renderer and color selection */ 
	/* --------------------------------- */

	private static final Color GREY_COLOR = new Color(200, 200, 200);
	private static final Color BLUE_COLOR = new Color(0, 0, 255);
	private static final Color DARK_BLUE_COLOR = new Color(0, 50, 160);
	private static final Color DARK_RED_COLOR = new Color(150, 0, 0);
	private static final HashMap renderers = new HashMap();   // registered renderers
	
	/**
	 * Return the corresponding color for a tree node wrapper.  The following color codes
	 * are used to distinquish nodes in the tree:
	 * <ul>
	 * <li>
	 * 		<i>Fresh Node Color Codes:</i>
	 * 		<ul>
	 * 		<b>Dark Blue:</b> fresh node available from cache<br>
	 * 		<b>Dark Red:</b> fresh node on the client that has been registered<br>
	 * 		<b>Grey:</b> any other fresh node<br>
	 * 		</ul>
	 * </li>
	 * <li>
	 * 		<i>Stale Node Color Codes:</i>
	 * 		<ul>
	 * 		<b>Blue:</b> stale node available from cache<br>
	 * 		<b>Red:</b> node not in cache and not initialized<br>
	 * 		<b>Black:</b> node not in cache and initialized<br>
	 * 		</ul>
	 * </li>
	 * </ul>
	 * @param wrapper a TreeNodeWrapper
	 * @return the color (non-null)
	 */
	private Color nodeColor(TreeNodeWrapper wrapper)
	{
		DataTreeNode node = wrapper.getData();
		boolean cachedAvailable = isCached(node);
		if (wrapper.isFresh())
		{
			if (cachedAvailable) { return DARK_BLUE_COLOR; }
			else 
			{
				// Dark red applies only to client registries. On the server a fresh node that is
				// not cached is always grey.
				if (nodeSet instanceof ClientRegistry)
				{
					// on client side, fresh nodes show when they have been registered
					ClientRegistry clientSet = (ClientRegistry) nodeSet;
					if (true == clientSet.isRegistered(node.getDuid()))
					{ return DARK_RED_COLOR; }
				}
				return GREY_COLOR;
			}
		}
		else
		{
			if (cachedAvailable) { return BLUE_COLOR; }
			else
			{ 
				// check if the node is initialized
				if (false == node.isInitialized())
				{ return Color.RED; }
				else
				{ return Color.BLACK; }
			}
		}
	}

	
	private DefaultTreeCellRenderer nodeCellRenderer = new DefaultTreeCellRenderer()
	{
		public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean selected,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus)
		{
			// defaultRenderer is the tree's original renderer, saved before this one was
			// installed. Delegating to the tree's current renderer would call back into this
			// method.
			Component c = defaultRenderer.getTreeCellRendererComponent(
				tree, value, selected,
				expanded, leaf, row,
				hasFocus);
			TreeNodeWrapper wrapper = (TreeNodeWrapper) value;
			Duid duid = wrapper.getData().getDuid();
			JLabel label = (JLabel) c;
			String text = duid.toString();
			// A container with three children shows as "<duid> (3 children)"; a leaf shows the
			// duid alone.
			if (false == wrapper.isLeaf())
			{ text += " (" + wrapper.getChildCount() + " children)"; }
			label.setText(text);
			label.setForeground(nodeColor(wrapper));
			return c;
		}
	};
	
	private int destroyState = 0;
	
	/**
	 * Destroy the viewer.  The viewer is only destroyed once; later calls have no effect.
	 */
	public void destroy()
	{ 
		// The first call moves the state from 0 to 1 and releases resources. Later calls see 1 and
		// return.
		synchronized (this)
		{ if (destroyState != 0) { return; } destroyState = 1; }

		// The post-processor is registered with the global focus manager, so it keeps reacting
		// after destroy unless removed here.
		if (null != keyProcessor)
		{ KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(keyProcessor); }
		if (isViewerVisible()) { setViewerVisible(false); }
		// Removed before nodeSet is cleared below, since nodeSet is the map key.
		viewers.remove(nodeSet);
		unregisterCacheFactory();
		cache.destroy();
		cache = null;
		nodeSet = null;
		cacheEntry = null;
	}

	/**
	 * Locate the viewer instance (if a viewer exists) associated with a target<br>
	 * registry.
	 * @param registry the target node set registry
	 * @return the viewer instance, or null if no viewer is found
	 */
	public static NodeViewer getViewer(NodeRegistry registry)
	{
		return (NodeViewer) viewers.get(registry);
	}
	
	/**
	 * Register the viewer's node set as a node set cache factory with the cache options,
	 * if the cache entry is cacheable.
	 */
	private void registerCacheFactory()
	{
		if (cacheEntry instanceof Cacheable)
		{
			AssetCache.Options options = ((Cacheable) cacheEntry).getOptions();
			try
			{
				// This is NodeRegistry.class. getMethod matches parameter types exactly, so the
				// options class must declare putNodeSetCacheFactory with NodeRegistry as the first
				// parameter type, not a subtype. Looking the method up on the runtime options
				// class tolerates options without it: the NoSuchMethodException is only logged.
				Class c = (new NodeRegistry()).getClass();
				Method m = options.getClass().getMethod("putNodeSetCacheFactory", 
						c, Object.class);
				if (null != m)
				{
					// The view node set is registered as the factory, with the options themselves
					// as the second argument.
					try { m.invoke(options, cache, options); }
					catch (IllegalAccessException ex)
					{ DebugLog.logThrowable(ex); }
					catch (InvocationTargetException ex)
					{ DebugLog.logThrowable(ex); }
				}
			}
			catch (NoSuchMethodException ex)
			{ DebugLog.logThrowable(ex); }
		}
	}
	
	/**
	 * Unregister the cache factory for the target NodeRegistry (if the options have
	 * been properly initialized for cache factories).
	 */
	private void unregisterCacheFactory()
	{
		if (cacheEntry instanceof Cacheable)
		{
			AssetCache.Options options = ((Cacheable) cacheEntry).getOptions();
			try
			{
				Class c = (new NodeRegistry()).getClass();
				// Uses the same parameter type and the same view node set instance as
				// registration, so the matching factory is the one removed.
				Method m = options.getClass().getMethod("removeNodeSetCacheFactory", c);
				if (null != m)
				{
					try { m.invoke(options, cache); }
					catch (IllegalAccessException ex)
					{ DebugLog.logThrowable(ex); }
					catch (InvocationTargetException ex)
					{ DebugLog.logThrowable(ex); }
				}
			}
			catch (NoSuchMethodException ex)
			{ DebugLog.logThrowable(ex); }
		}		
	}
	
	/**
	 * The node set used by the viewer's tree.  Nodes are looked up in the viewed
	 * node set first, then in the locally cached nodes.
	 */
	public class ViewNodeSet extends NodeRegistry
	{
		private Map nodeCache = new HashMap();
		
		/**
		 * Create a new view node set.
		 */
		public ViewNodeSet()
		{
			// The outer cacheEntry must already be set when this runs, which the enclosing
			// constructor ensures.
			super(cacheEntry);
		}
		
		@Override
		protected void createGarbageHandler()
		{
			garbageHandler = new CachingNodeLoader(this);
		}
		
		@Override
		public DataTreeNode findNode(Duid duid)
		{
			// Live nodes take precedence. nodeCache is consulted only when the viewed registry has
			// no node for the duid.
			DataTreeNode node = nodeSet.findNode(duid);
			if (null != node) { return node; }
			return (DataTreeNode) nodeCache.get(duid);
		}
		
		/**
		 * Add a node to the cache.
		 * @param node the node to be cached
		 */
		public void cacheNode(DataTreeNode node)
		{
			// Keyed by duid, so caching another node with the same duid replaces the earlier one.
			nodeCache.put(node.getDuid(), node);
		}
	}
	
	protected class CachingNodeLoader extends NodeRelationManager
	{
		/**
		 * Create a NodeLoader for a specific container
		 * 
		 */
		public CachingNodeLoader(NodeRegistry container)
		{
			super(container);
		}
		
		/*
		 * First load the children from the viewed node set's garbage handler.
		 * If none are found there, fall back to the default loading.
		 */
		@Override
		public Collection getChildren(Duid duid) throws DataException
		{
			try
			{
				// A null result or a NodeLoadException from the viewed node set's handler both
				// fall through to the default loading. Any other exception propagates.
				Collection c = nodeSet.getGarbageHandler().getChildren(duid);
				if (null != c) { return c; }
			}
			catch (NodeLoadException ex) {}
			return super.getChildren(duid);
		}
	}
	
	/*
	 * Listener for changes on the TreeNodeWrapper nodes.  The changed node is
	 * reloaded in the tree model on the event dispatch thread.
	 */
	private NodeUpdateListener treeListener = 
	new NodeUpdateListener()
	{
		public void onNodeUpdate(FilterMessage message)
		{
			final FilterMessage msg = message;
			// Swing models are touched only on the event dispatch thread, so the reload is queued
			// there whatever thread delivers the message.
			SwingUtilities.invokeLater
			(
				new Runnable()
				{
					public void run()
					{
						DataTreeNode updatedNode = (DataTreeNode) msg.getNode();
						DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
						// construct the tree node wrapper
						TreeNodeWrapper wrapper = new TreeNodeWrapper(
							cache, cacheEntry, updatedNode, true, false);
						// find the wrapper's location in the tree
						TreeNode[] nodes = model.getPathToRoot(wrapper);
						// getPathToRoot follows the new wrapper's parents up to the root.
						TreePath path = new TreePath(nodes);
						// Visibility and expansion are read before the reload, which collapses the
						// reloaded node's subtree.
						boolean visible = tree.isVisible(path);
						boolean expanded = tree.isExpanded(path);
						
						// Reload the node in the tree model!!!
						model.reload(wrapper);
						
						// make the node visible and expanded if current selection rules
						// require it
						if (false == trackChanges)
						{
							// Without tracking, only the previous visibility and expansion are
							// restored. With tracking, the changed node is always revealed and
							// scrolled into view.
							if (true == visible)
							{ tree.makeVisible(path); }
							if (true == expanded)
							{ tree.expandPath(path); }
						}
						else
						{
							// make the node visible and expand nodes in the path to root
							tree.makeVisible(path);
							tree.scrollPathToVisible(path);
						}
					}
				}
			);
		}
	};
	
	/**
	 * Table model whose cells cannot be edited.
	 */
	private static class ReadOnlyTableModel extends DefaultTableModel
	{
		public ReadOnlyTableModel(Vector columnNames)
		{
			super(columnNames, 0);
		}
		
		@Override
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	}
	
	/*
	 * Internal class used for refreshing the tree!
	 */
	private class RefreshAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			refreshTree();
		}
	}
	
	/**
	 * Class that handles the toggle buttons for changing the data source
	 * (live vs. cached).
	 */
	private class ToggleAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			Object button = e.getSource();
			JToggleButton tb = (JToggleButton) button;
			// Clicking a selected toggle deselects it. Reselecting here makes the pair act like
			// radio buttons with one always on.
			if (false == tb.isSelected())
			{ tb.setSelected(true); }
			if (button == liveToggle)
			{
				cacheToggle.setSelected(false);
				updateSelection();
			}
			else if (button == cacheToggle)
			{
				liveToggle.setSelected(false);
				updateSelection();
			}
		}
	}

	/*
	 * A key event post-processor that shows the viewer window on Ctrl+Alt+V
	 * (client side) or Ctrl+Alt+S (server side).  The event is never consumed.
	 */
	private class AltKeyProcessor implements KeyEventPostProcessor
	{
		public boolean postProcessKeyEvent(KeyEvent e)
		{
			if (e.getID() == KeyEvent.KEY_PRESSED 
					&& e.isAltDown() && e.isControlDown())
			{
				// Ctrl+Alt+V applies to client registries and Ctrl+Alt+S to server ones. The key
				// only shows the viewer and never hides it.
				if (nodeSet instanceof ClientRegistry)
				{ if (KeyEvent.VK_V != e.getKeyCode()) { return false; } }
				else
				{ if (KeyEvent.VK_S != e.getKeyCode()) { return false; } }
				if (false == isViewerVisible())
				{ setViewerVisible(true); }
				// let others process the event as well
				return false;
			}
			else { return false; }
		}
	}
	
}
