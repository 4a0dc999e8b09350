/*
 * Shows a Swing debugging window over one NodeManager: a tree of its nodes, the chosen node's
 * DUID, TUID, version, error code and properties, and an optional plugin view registered for the
 * node's class. The constructor wires a LocalNodeSetCache and, when the store is a CacheStore,
 * registers it with the store root by reflection. The dialog is built lazily by setViewerVisible,
 * and only once a root node exists. Tree selection drives onNodeSelected, which takes the node
 * either live from nodeManager or as a fresh copy loaded from the cache, depending on the
 * Live/Cache toggles. Viewers are kept in a static map keyed by node manager until destroy removes
 * them.
 */
package qnext.external.services.common.data.nodeviewer;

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
import java.awt.event.InputEvent;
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
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import qnext.external.services.common.cache.CacheStore;
import qnext.external.services.common.cache.NodeRemover;
import qnext.external.services.common.cache.NodeStore;
import qnext.external.services.common.cache.NodeStoreKey;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.NodeByteValue;
import qnext.external.services.common.data.PropertySet;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.exception.NodeCacheException;
import qnext.external.services.common.data.exception.NodeLoadException;
import qnext.external.services.common.data.interf.FilterSink;
import qnext.external.services.common.data.interf.PropertiesHolder;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeContext;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.NodeLoader;
import qnext.external.services.common.data.node.NodeManager;
import qnext.external.services.common.data.node.NodeTreeNode;
import qnext.external.services.common.data.node.NodeType;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.representer.PendingChildRegistry;
import qnext.external.services.common.gui.skinsupport.SkinDefaults;
import qnext.external.services.develop.log.DevLog;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.lib.io.error.ContentException;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.services.api.SkinAPI;

/**
 * Disposable through destroy, which unhooks the key processor, hides the dialog, drops the
 * registry entry and cache registration, and clears the manager and store references.
 */
public class NodeViewer implements Disposable
{
	
	/**
	 * Taken from nodeSet.getOwner() and possibly null; isNodeCached and onNodeSelected check for
	 * null before using it.
	 */
	private NodeStore nodeStore;
	private NodeManager nodeManager;
	/**
	 * Created in the constructor; the tree's root wrapper is built against it, so lookups can fall
	 * back to nodes added with putNode.
	 */
	private LocalNodeSetCache localCache;
	/**
	 * Static, so it is shared by every viewer; the constructor replaces it only with a non-null
	 * argument, so the last non-null SkinAPI passed in serves all instances.
	 */
	public static SkinAPI skinApi;
	/** Set when the viewer should refresh automatically. */
	public boolean					autoRefresh;
	/** Set to whether or not changed nodes should be scrolled into view. */
	public boolean					trackChanges;
	/**
	 * Null until createDialog runs; setViewerVisible and isViewerVisible treat null as "not built
	 * yet".
	 */
	private SkinDialog				dialog;

	/** The default size of the node viewer. */
	private static Dimension		defaultSize			= new Dimension( 640, 480 );
	/**
	 * Assigned near the end of buildComponents and used as the parent of every layoutComponent
	 * call.
	 */
	private Container				contentContainer;

	/**
	 * Created on the first addHideListener call; each entry is called with a null event when the
	 * dialog is hidden.
	 */
	private List listeners;
	// References to the main dialog's components.
	private static final String		REFRESH_TAG			= "Refresh";
	/**
	 * These tag values also appear verbatim inside layout expressions such as "tag{AutoRefresh}.x2
	 * +10", so changing a value means changing every expression that names it.
	 */
	private static final String		AUTO_REFRESH_TAG	= "AutoRefresh";
	private static final String		TRACK_CHANGES_TAG	= "TrackChanges";

	private static final String		TUID_TABLE_LABEL_TAG = "Tuid.Table.Label";
	private static final String		NODE_LABEL_TAG		= "NodeLabel";
	private static final String		DUID_LABEL_TAG		= "DuidLabel";
	private static final String		DUID_TEXT_FIELD_TAG	= "DuidTextField";
	private InstanceTextField		duidField;
	private static final String		TUID_LABEL_TAG		= "TuidLabel";
	/**
	 * Despite its name, this tag is set on the TUID text field; the Error label and the property
	 * label are positioned from "tag{TuidLabel1}".
	 */
	private static final String		TUID_LABEL1_TAG		= "TuidLabel1";
	private InstanceTextField 		tuidField;
	private static final String		VERSION_LABEL_TAG	= "VersionLabel";
	private static final String		VERSION_TEXT_FIELD_TAG = "VersionTextField";
	private InstanceTextField 		versionField;
	private static final String		ERROR_LABEL_TAG		= "ErrorLabel";
	private static final String		ERROR_TEXT_FIELD_TAG = "ErrorTextField";
	private InstanceTextField 		errorField;
	private static final String		LIVE_TOGGLE_TAG		= "LiveToggle";
	private InstanceToggleButton 		liveToggle;
	private static final String		CACHE_TOGGLE_TAG	= "CacheToggle";
	private InstanceToggleButton 		cacheToggle;
	private static final String		PROPERTY_TABLE_LABEL_TAG = "PropertyTable.Label";
	private InstanceLabel propertyLabel;
	private static final String		PROPERTY_TABLE_TAG				= "Property.Table";
	private InstanceTable propertyTable;
	private static final String		VIEWER_PANE_TAG				= "Viewer.Pane";
	private InstancePanel viewerPane;
	private static final String		TUID_TABLE_TAG				= "TuidTable";
	private InstanceTable tuidTable;

	private static final String		TREE_TAG	= "Tree";
	private InstanceTree 		tree;
	private static final String		TREE_SCROLL_TAG	= "TreeScroll";
	private InstanceScrollPane 		treeScroll;

	private static final String		CACHE_CHECK_BOX_TAG = "CacheCheckBox";

	/**
	 * Holds the tree's original renderer, captured before nodeCellRenderer is installed;
	 * nodeCellRenderer delegates to it on every paint.
	 */
	private TreeCellRenderer treeRenderer;

	/** A registry of all extant instances of the viewer. */
	public static final Map instances = new Hashtable();

	/**
	 * receive may be called from any thread, so all tree work is posted to the event thread with
	 * invokeLater; the holder's value must be a DataNode.
	 */
	private FilterSink nodeChangeListener = new FilterSink() {
		public void receive(final ValueHolder holder) {

			SwingUtilities.invokeLater( new Runnable() {
					public void run() {
						DataNode node = (DataNode)holder.getValue();
						
						// if the node has changed, reload it in the tree model.
						DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
						// Wraps the changed node against nodeManager, not localCache, so its path is
						// looked up in the live node set.
						NodeTreeNode treeNode = new NodeTreeNode( nodeManager, nodeStore, node, true, false );

						// The path is taken before reload so the row's visibility and expansion
						// can be read now and restored afterwards, because reload fires a
						// structure change that makes JTree collapse the subtree.
						TreeNode[] path = model.getPathToRoot( treeNode );
						TreePath tPath = new TreePath( path );

						boolean wasVisible = tree.isVisible( tPath );
						boolean wasExpanded = tree.isExpanded( tPath );

						// Reloading only this node keeps the rest of the tree's expansion
						// untouched, unlike the full reload in refreshTree.
						model.reload( treeNode );

						if( false == trackChanges ) {
							// Restore the previous visibility and expansion only.
							if( true == wasVisible ) {
								tree.makeVisible(tPath);
							}
							if( true == wasExpanded ) {
								tree.expandPath(tPath);
							}
						} else {
							// With tracking on, the changed node's ancestors are expanded and it
							// is scrolled into view even if it was hidden before.
							tree.makeVisible(tPath);
							tree.scrollPathToVisible(tPath);
						}
					}
				});
		}
	};

	/** The classes registered for the auxiliary views for each type of node. */
	private static final HashMap viewFactories = new HashMap();

	/**
	 * Set by installKeyHandler and removed from the focus manager in destroy; stays null if
	 * installKeyHandler is never called.
	 */
	private KeyEventPostProcessor keyPostProcessor;

	/**
	 * These colors are chosen in getNodeColor and used for both tree labels and the DUID field, so
	 * one color means the same node state in both places.
	 */
	private static final Color		unselectedGray		= new Color( 200, 200, 200 );
	private static final Color		cachedBlue			= new Color( 0, 0, 255 );
	private static final Color		selectedCachedColor	= new Color( 0, 50, 160 );
	private static final Color 		readOnlyRed			= new Color( 150, 0, 0 );

	/**
	 * Renders each row as the node's DUID, plus a child count for non-leaf rows; every tree value
	 * must be a NodeTreeNode or the cast fails.
	 */
	private DefaultTreeCellRenderer nodeCellRenderer = new DefaultTreeCellRenderer() {
			@SuppressWarnings("synthetic-access")
			@Override
			public Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus ) {

				// The delegate supplies icons, selection background and focus border; only text
				// and foreground are replaced below.
				Component comp = treeRenderer.getTreeCellRendererComponent( tree, value, selected, expanded, leaf, row, hasFocus );

				NodeTreeNode treeNode = (NodeTreeNode)value;

				Duid duid = treeNode.getNode().getDuid();

				JLabel label = ((JLabel)comp);
				String text = duid.toString();
				// A leaf shows just the DUID; a non-leaf with 3 children shows the DUID followed
				// by " (3 children)".
				if(false == treeNode.isLeaf())
				{
					text += " (" + treeNode.getChildCount() + " children)";
				}

				label.setText( text );
				Color color = getNodeColor( treeNode );
				label.setForeground(color);
				return comp;
			}
		};

	/**
	 * Creates a new NodeViewer with the given node set.
	 * @param nodeSet The node set this viewer is viewing.
	 * @param skinAPI The skin for the viewer.
	 */
	public NodeViewer( NodeManager nodeSet, SkinAPI skinAPI ) {
		// nodeStore must be set before LocalNodeSetCache is built, because that inner class passes
		// the outer nodeStore to its super constructor, and before registerNodeSetCacheFactory,
		// which tests it.
		this.nodeManager = nodeSet;
		this.nodeStore = nodeSet.getOwner();
		this.localCache = new LocalNodeSetCache();
		// init runs before registration, so the cache is set up by the time it is handed to the
		// store root.
		this.localCache.init();
		registerNodeSetCacheFactory();
		if( null != skinAPI ) {
			skinApi = skinAPI;
		}
		// Registers under the manager; destroy removes the entry only if it still maps to this
		// viewer.
		instances.put( nodeSet, this );
	}


	/**
	 * Create the dialog that will house this viewer.
	 */
	protected void createDialog() {
		// Returns without building when a dialog exists or no root node is found yet; in the
		// second case dialog stays null and a later setViewerVisible tries again.
		if( null != dialog || null == nodeManager.findRootNode() ) {
			return;
		}

		String title = "Node Viewer";
		// Client managers are recognised as PendingChildRegistry; the same test chooses the hotkey
		// in AltKeyPostProcessor.
		if( nodeManager instanceof PendingChildRegistry ) {
			title += " - Client";
		} else {
			title += " - Server";
		}
		
		// Try to associate with an existing frame.
		JFrame frame;
		// If fetching the skin frame fails, the error is logged and the dialog is created without
		// an owner frame.
		try {
			frame = skinApi.getSkinFrame( 1 ).getFrame();
		}
		catch( Exception e ) {
			frame = null;
			DevLog.log( e, DevLog.LogLevel.ERROR );
		}
		if( frame == null ) {
			dialog = skinApi.createTemplateSkinFrame( title, false, defaultSize );
		} else {
			dialog = skinApi.createTemplateSkinFrame( title, false, defaultSize, frame );
		}

		// Build failures are only printed; dialog is already assigned, so it is not rebuilt and a
		// partly built dialog can still be shown.
		try {
			buildComponents();
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Get the flag that indicates if this viewer is refreshed automatically.
	 * @return The automatic refresh flag.
	 */
	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	/**
	 * Gets the listener for any changed nodes. If a node changes, this
	 * is invoked.
	 * @return The listener for node changes.
	 */
	public FilterSink getNodeChangeListener() {
		return nodeChangeListener;
	}

	/**
	 * Creates every widget, gives each a tag and a layout expression that can refer to other
	 * widgets by tag, realizes them all into the content container, then wires the hide, key and
	 * selection listeners and resizes once.
	 */
	private void buildComponents() {
		// Tree on left side.
		treeScroll = (InstanceScrollPane)skinApi.getUtility().createTemplateTree( true );
		SkinDefaults.layout( treeScroll, "10", "10", "275 - 2*tag{this}.x", "Parent.Height - 50" );
		treeScroll.getFrameComponent().setTag( TREE_SCROLL_TAG );

		// The tree is the first child of the viewport in the scroll pane returned by
		// createTemplateTree.
		tree = (InstanceTree)treeScroll.getViewport().getComponent(0);
		tree.getFrameComponent().setTag( TREE_TAG );
		
		// Single selection matches how onNodeSelected and the popup actions read only
		// getSelectionPath.
		tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );

		DataNode root = nodeManager.findRootNode();
		if( null != root )
		{
			// The root is wrapped against localCache, while nodeChangeListener wraps changed nodes
			// against nodeManager.
			NodeTreeNode rootNode = new NodeTreeNode( localCache, nodeStore, root, true, false );
			tree.setModel( new DefaultTreeModel( rootNode ) );
			
			// Make the tree cells.
			this.treeRenderer = tree.getCellRenderer();
			tree.setCellRenderer( nodeCellRenderer );
		}

		// Buttons along bottom.
		final InstanceCheckBox autoRefreshBox = skinApi.getUtility().createTemplateCheckBox();
		autoRefreshBox.setText( "Auto refresh" );
		autoRefreshBox.getFrameComponent().setTag( AUTO_REFRESH_TAG );
		SkinDefaults.layout( autoRefreshBox, "10", "Parent.Height - 40", "0", "0" );

		final InstanceCheckBox trackChangesBox = skinApi.getUtility().createTemplateCheckBox();
		trackChangesBox.setText( "Track changes" );
		trackChangesBox.getFrameComponent().setTag( TRACK_CHANGES_TAG );
		SkinDefaults.layout( trackChangesBox, "tag{AutoRefresh}.x2 +10", "tag{AutoRefresh}.y", "0", "0" );

		// Track changes is enabled only while Auto refresh is checked; disabling the box leaves
		// trackChanges at its last value.
		autoRefreshBox.addActionListener( new ActionListener() {
				@SuppressWarnings("synthetic-access")
				public void actionPerformed( ActionEvent e ) {
					autoRefresh = autoRefreshBox.isSelected();
					if( trackChangesBox.isEnabled() != autoRefresh ) {
						trackChangesBox.setEnabled( autoRefresh );
					}
				}
			} );

		trackChangesBox.addActionListener( new ActionListener() {
				@SuppressWarnings("synthetic-access")
				public void actionPerformed( ActionEvent e ) {
					trackChanges = trackChangesBox.isSelected();
				}
			} );

		InstanceButton reloadButton = skinApi.getUtility().createTemplateButton();
		reloadButton.setText( "Refresh" );
		reloadButton.getFrameComponent().setTag( REFRESH_TAG );
		// The Refresh button and F5 on the tree both end in refreshTree.
		SkinDefaults.layout( reloadButton, "tag{AutoRefresh}.x2 +100", "tag{AutoRefresh}.y", "0", "0" );
		reloadButton.addActionListener( new ReloadAction() );

		// Tuid Table.
		InstanceLabel tuidTableLabel = skinApi.getUtility().createTemplateLabel();
		tuidTableLabel.setText( "Loaded TUIDs" );
		tuidTableLabel.getFrameComponent().setTag( TUID_TABLE_LABEL_TAG );
		SkinDefaults.layout( tuidTableLabel, "275 + 15", "10", "0", "0" );

		InstanceScrollPane tuidScroll = (InstanceScrollPane)skinApi.getUtility().createTemplateTable( true );
		SkinDefaults.layout( tuidScroll, "tag{Tuid.Table.Label}.x", "tag{Tuid.Table.Label}.y2", "200", "100" );
		tuidTable = (InstanceTable)tuidScroll.getViewport().getComponent(0);
		tuidTable.getFrameComponent().setTag( TUID_TABLE_TAG );
		// tuidTable must be assigned before this call, which replaces its model and fills it.
		populateTuidTable();

		// Node.
		InstanceLabel nodeLabel = skinApi.getUtility().createTemplateLabel( "Default.Label.Large" );
		nodeLabel.setText( "Node" );
		nodeLabel.getFrameComponent().setTag( NODE_LABEL_TAG );
		SkinDefaults.layout( nodeLabel, "tag{Tuid.Table.Label}.x", "tag{Tuid.Table.Label}.y +115", "0", "0" );

		// Duid.
		InstanceLabel duidLabel = skinApi.getUtility().createTemplateLabel();
		duidLabel.setText( "DUID: " );
		duidLabel.getFrameComponent().setTag( DUID_LABEL_TAG );
		SkinDefaults.layout( duidLabel, "tag{NodeLabel}.x", "tag{NodeLabel}.y2 +10", "0", "0" );

		duidField = skinApi.getUtility().createTemplateTextField();
		duidField.getFrameComponent().setTag( DUID_TEXT_FIELD_TAG );
		SkinDefaults.layout( duidField, "tag{DuidLabel}.x2", "tag{DuidLabel}.y", "115", "0" );
		// The text fields are read-only displays, written only by onNodeSelected.
		duidField.setEditable( false );

		// Version.
		InstanceLabel versionLabel = skinApi.getUtility().createTemplateLabel();
		versionLabel.setText( "Version: " );
		versionLabel.getFrameComponent().setTag( VERSION_LABEL_TAG );
		SkinDefaults.layout( versionLabel, "tag{DuidTextField}.x2 + 10", "tag{DuidTextField}.y", "0", "0" );

		versionField = skinApi.getUtility().createTemplateTextField();
		versionField.getFrameComponent().setTag( VERSION_TEXT_FIELD_TAG );
		SkinDefaults.layout( versionField, "tag{VersionLabel}.x2", "tag{VersionLabel}.y", "30", "0" );
		versionField.setEditable( false );

		// TUID.
		InstanceLabel tuidLabel = skinApi.getUtility().createTemplateLabel();
		tuidLabel.setText( "TUID: " );
		tuidLabel.getFrameComponent().setTag( TUID_LABEL_TAG );
		SkinDefaults.layout( tuidLabel, "tag{DuidLabel}.x", "tag{DuidTextField}.y2 +5", "0", "0" );

		tuidField = skinApi.getUtility().createTemplateTextField();
		tuidField.getFrameComponent().setTag( TUID_LABEL1_TAG );
		SkinDefaults.layout( tuidField, "tag{DuidTextField}.x", "tag{TuidLabel}.y", "tag{DuidTextField}.width", "0" );
		tuidField.setEditable( false );

		// Error.
		InstanceLabel errorLabel = skinApi.getUtility().createTemplateLabel();
		errorLabel.setText( "Error: " );
		errorLabel.getFrameComponent().setTag( ERROR_LABEL_TAG );
		SkinDefaults.layout( errorLabel, "tag{TuidLabel1}.x2 + 10", "tag{TuidLabel1}.y", "0", "0" );

		errorField = skinApi.getUtility().createTemplateTextField();
		errorField.getFrameComponent().setTag( ERROR_TEXT_FIELD_TAG );
		SkinDefaults.layout( errorField, "tag{ErrorLabel}.x2", "tag{ErrorLabel}.y", "30", "0" );
		errorField.setEditable( false );

		// Live and Cache buttons.
		liveToggle = skinApi.getUtility().createTemplateToggleButton();
		liveToggle.setText( "Live" );
		// Live starts selected and Cache not; ToggleListener then keeps the clicked one selected
		// and clears the other.
		liveToggle.setSelected( true );
		liveToggle.getFrameComponent().setTag( LIVE_TOGGLE_TAG );
		SkinDefaults.layout( liveToggle, "tag{Tuid.Table.Label}.x + 200 - tag{this}.width", "tag{NodeLabel}.y", "0", "0" );
		liveToggle.addActionListener( new ToggleListener() );

		// The cache toggle.
		cacheToggle = skinApi.getUtility().createTemplateToggleButton();
		cacheToggle.setText( "Cache" );
		cacheToggle.getFrameComponent().setTag( CACHE_TOGGLE_TAG );
		SkinDefaults.layout( cacheToggle, "tag{LiveToggle}.x - tag{this}.width", "tag{LiveToggle}.y", "0", "0" );
		cacheToggle.addActionListener( new ToggleListener() );

		// Node properties.
		propertyLabel = skinApi.getUtility().createTemplateLabel();
		propertyLabel.setText( "Node Properties" );
		propertyLabel.getFrameComponent().setTag( PROPERTY_TABLE_LABEL_TAG );
		SkinDefaults.layout( propertyLabel, "tag{TuidLabel}.x", "tag{TuidLabel1}.y2 +5", "0", "0" );

		InstanceScrollPane propertyScroll = (InstanceScrollPane)skinApi.getUtility().createTemplateTable( true );
		SkinDefaults.layout( propertyScroll, "tag{PropertyTable.Label}.x", "tag{PropertyTable.Label}.y2", "200", "Parent.Height-50 - tag{this}.y" );
		propertyTable = (InstanceTable)propertyScroll.getViewport().getComponent(0);
		propertyTable.getFrameComponent().setTag( PROPERTY_TABLE_TAG );
		Vector columnNames = new Vector();
		columnNames.add( "Name" );
		columnNames.add( "Value" );

		// Tables are disabled for user interaction; NonEditableTableModel also refuses cell edits.
		propertyTable.setEnabled( false );
		propertyTable.setModel( new NonEditableTableModel( columnNames ) );

		ComponentTemplate nodeViewTemplate = skinApi.getUtility().getSkin().findTemplate("Default.Static");
		// A null layout is set on this panel, so plugin views must place their components with
		// explicit bounds.
		viewerPane = new InstancePanel(dialog, nodeViewTemplate, new FramePanel(), new Insets(0,0,0,0));

		SkinDefaults.layout( viewerPane, "tag{NodeLabel}.x +200 +5", "tag{PropertyTable.Label}.y +5", "Parent.Width - tag{this}.x - 10", "Parent.Height-50 - tag{this}.y" );
		viewerPane.getFrameComponent().setTag( VIEWER_PANE_TAG );
		viewerPane.setLayout( null );


		final InstanceCheckBox cacheCheckBox = skinApi.getUtility().createTemplateCheckBox();
		cacheCheckBox.setText("Enable cache");
		cacheCheckBox.setSelected(true);
		cacheCheckBox.getFrameComponent().setTag( CACHE_CHECK_BOX_TAG );
		SkinDefaults.layout( cacheCheckBox, "tag{Viewer.Pane}.x", "tag{Tuid.Table.Label}.y", "0", "0" );

		// Starts checked; unchecking sets the NodeTreeNode owner for nodeManager to null through a
		// static call, not through this viewer's fields.
		cacheCheckBox.addActionListener( new ActionListener() {

				public void actionPerformed( ActionEvent arg0 ) {
					if( cacheCheckBox.isSelected() )
						NodeTreeNode.setOwner( nodeManager, nodeStore );
					else
						NodeTreeNode.setOwner( nodeManager, null );
				}

			});
		

		// Needs the dialog created by createDialog; every widget below is realized into this
		// container.
		contentContainer = dialog.getSkinContentPane().getContentContainer();

		layoutComponent( (JComponent)contentContainer, treeScroll );
		layoutComponent( (JComponent)contentContainer, autoRefreshBox );
		layoutComponent( (JComponent)contentContainer, trackChangesBox );
		layoutComponent( (JComponent)contentContainer, reloadButton );
		layoutComponent( (JComponent)contentContainer, tuidTableLabel );
		layoutComponent( (JComponent)contentContainer, tuidScroll );
		layoutComponent( (JComponent)contentContainer, nodeLabel );
		layoutComponent( (JComponent)contentContainer, duidLabel );
		layoutComponent( (JComponent)contentContainer, duidField );
		layoutComponent( (JComponent)contentContainer, tuidLabel );
		layoutComponent( (JComponent)contentContainer, tuidField );
		layoutComponent( (JComponent)contentContainer, versionLabel );
		layoutComponent( (JComponent)contentContainer, versionField );
		layoutComponent( (JComponent)contentContainer, errorLabel );
		layoutComponent( (JComponent)contentContainer, errorField );
		layoutComponent( (JComponent)contentContainer, liveToggle );
		layoutComponent( (JComponent)contentContainer, cacheToggle );
		layoutComponent( (JComponent)contentContainer, propertyLabel );
		layoutComponent( (JComponent)contentContainer, propertyScroll );
		layoutComponent( (JComponent)contentContainer, viewerPane );
		layoutComponent( (JComponent)contentContainer, cacheCheckBox );
		
		// Adds the right-click selection and context menu to the tree.
		addPopupListener( tree );

		// Hide listeners get a null event, so they must not read it.
		dialog.addComponentListener( new ComponentAdapter() {
				@Override
				public void componentHidden( ComponentEvent e )
				{
					if( null == listeners )
					{
						return;
					}

					for( Iterator l = listeners.iterator(); l.hasNext(); )
					{
						ActionListener listener = ((ActionListener)l.next());
						listener.actionPerformed(null );
					}
				}
			} );

		// F5 refreshes only while the tree has keyboard focus.
		tree.addKeyListener( new KeyListener() {

			public void keyReleased( KeyEvent e )
			{
			}

			public void keyPressed( KeyEvent e ) {
				if( e.getKeyCode() == KeyEvent.VK_F5 ) {
					refreshTree();
				}
				
			}

			public void keyTyped( KeyEvent e ) {
			}
		} );
		
		// Any selection change, including those made by refreshTree and by right-click, reloads
		// the detail panel.
		tree.getSelectionModel().addTreeSelectionListener( new TreeSelectionListener() {
			
			public void valueChanged( TreeSelectionEvent e )
			{
				onNodeSelected();
			}
		} );

		// Resizing runs once, after every component has been realized.
		dialog.getSkinContentPane().resizeComponents();
	}

	/**
	 * The parent is realized before the component itself, which is then realized with the skin and
	 * its own template.
	 */
	private void layoutComponent( JComponent parent, InstanceQuery component ) {
		component.getFrameComponent().realizeParent( parent, component );
		component.getFrameComponent().realizeComponent( skinApi.getSkin(), component, component.getComponentTemplate() );
	}


	private void addPopupListener( JComponent component )
	{
		MouseAdapter adapter = new MouseAdapter() {

			@Override
			public void mousePressed( MouseEvent e ) {


				// When button 1 is not down, such as on a right press, the row under the pointer
				// is added to the selection first so the menu actions act on it.
				if( 0 ==(e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK )  ) {
					int selRow = e.getY();
					TreePath selPath = tree.getPathForLocation( e.getX(), selRow );
					tree.addSelectionPath( selPath );
				}
				// The popup trigger is checked on both press and release because platforms differ
				// on which event reports it.
				if( e.isPopupTrigger() )
				{
					showPopupMenu( e.getX(), e.getY() );
				}
			}

			@Override
			public void mouseReleased( MouseEvent e )
			{

				if( e.isPopupTrigger() )
				{
					showPopupMenu( e.getX(), e.getY() );
				}
			}

			
		};

		component.addMouseListener( adapter );
	}

	/**
	 * Adds one row per NodeFactory class map entry, in the map's iteration order: column 0 is the
	 * TUID text and column 1 the formatted class name.
	 */
	private void populateTuidTable()
	{
		Vector columnNames = new Vector();
		columnNames.add( "TUID" );
		columnNames.add( "Node Class" );

		tuidTable.setEnabled( false );
		tuidTable.setModel( new NonEditableTableModel( columnNames ) );

		for( Iterator c = NodeFactory.getClassMap().entrySet().iterator(); c.hasNext(); )
		{
			Map.Entry entry = (Map.Entry)c.next();
			Tuid tuid = (Tuid)entry.getKey();
			Class clazz = (Class)entry.getValue();

			Vector data = new Vector();
			data.add( tuid.toString() );
			data.add( DevLog.formatClassName( clazz.getName() ) );

			((DefaultTableModel)tuidTable.getModel()).addRow( data );
		}
	}

	/**
	 * Matches column 0 against String.valueOf(tuid.intValue()); if intValue is 7, the row whose
	 * first cell reads "7" is selected, so the TUID text must be that decimal form.
	 */
	private void selectTuidRow( Tuid tuid )
	{
		DefaultTableModel model = (DefaultTableModel)tuidTable.getModel();
		int rows = model.getRowCount();

		for( int r = 0; r < rows; r++ )
		{
			if( model.getValueAt( r, 0 ).toString().equals( String.valueOf( tuid.intValue() ) ) )
			{
				tuidTable.getSelectionModel().setSelectionInterval( r, r );
				return;
			}
		}
		// With no match, the previous selection is cleared so no row for another type stays
		// highlighted.
		tuidTable.getSelectionModel().clearSelection();
	}

	private void showPopupMenu( int x, int y ) {
		// The click point is in tree coordinates but the menu is shown on the scroll pane, so the
		// vertical scroll is subtracted: a click at y 500 in a view scrolled by 300 opens the menu
		// at y 200. Horizontal scroll is not adjusted.
		int scrollOffY = (int)treeScroll.getViewport().getViewPosition().getY();

		// A new menu with two items is built on every trigger.
		SkinPopupMenu popupMenu = new SkinPopupMenu();
		SkinMenu skinMenu = skinApi.getUtility().getSkinMenu();
		skinMenu.initializePopup( popupMenu );

		ActionListener control;

		control = new ActionListener() {

			@SuppressWarnings("synthetic-access")
			public void actionPerformed( ActionEvent arg0 ) {
				TreePath selPath = tree.getSelectionModel().getSelectionPath();
				if( null == selPath )
				{
					return;
				}
				
				NodeTreeNode rtn = (NodeTreeNode)selPath.getLastPathComponent();
				if( null == rtn )
				{
					return;
				}

				DataNode node = rtn.getNode();
				// Removes the node through the live manager, then reloads the tree.
				nodeManager.removeNode( node.getDuid(), true );
				refreshTree();

			}
			
		};
		
		skinMenu.constructMenuItem( null, null, control, popupMenu, 0).setText( "Remove Sub-Tree" );
		
		control = new ActionListener()
		{
			@SuppressWarnings( "synthetic-access" )
			public void actionPerformed( ActionEvent arg0 )
			{
				TreePath selPath = tree.getSelectionModel().getSelectionPath();
				if( null == selPath )
				{
					return;
				}
				
				NodeTreeNode rtn = (NodeTreeNode)selPath.getLastPathComponent();
				if( null == rtn )
				{
					return;
				}
				
				DataNode node = rtn.getNode();
				// Works only on the store: a container's contents are removed first, then the
				// node's own DUID; nodeManager is not changed.
				NodeRemover remover = new NodeRemover( nodeStore );
				if( node instanceof NodeContainer )
				{
					remover.remove( (NodeContainer)node );
				}
				remover.remove( node.getDuid() );

				refreshTree();				
			}
		};
		
		skinMenu.constructMenuItem( null, null, control, popupMenu, 0).setText( "Remove Sub-Tree from Cache" );
		
		popupMenu.show( treeScroll, x, y - scrollOffY);
	}

	/**
	 * Determine if the given node is cached in the node store.
	 * @param node The node to check.
	 * @return true if the cache contains the node, false if not.
	 */
	protected boolean isNodeCached( DataNode node ) {
		// Without a store nothing counts as cached; a node with a cache item key is checked with
		// CacheStore.isCachedIn, which requires nodeStore to be a CacheStore, and other nodes with
		// contains by DUID.
		if( null == nodeStore ) {
			return false;
		} else {
			NodeStoreKey key = node.getCacheItem();
			if( null != key )
			{
				try
				{
					return ((CacheStore)nodeStore).isCachedIn( key, node.getDuid() );
				}
				catch( IOException e ) {
					// A read failure is printed and the node is treated as not cached.
					e.printStackTrace();
					return false;
				}
				catch( ContentException e )
				{
					e.printStackTrace();
					return false;
				}
			} else {
				return nodeStore.contains( node.getDuid() );
			}
		}
	}

	/**
	 * Reads the selected wrapper, adjusts the Live/Cache toggles to what is available, picks the
	 * live node or a cache copy, then fills the fields, the property table and the plugin pane.
	 * Returns early when nothing is selected.
	 */
	public void onNodeSelected() {
		TreePath selPath = tree.getSelectionModel().getSelectionPath();
		if( null == selPath )
		{
			return;
		}
		
		NodeTreeNode rtn = (NodeTreeNode)selPath.getLastPathComponent();
		if( null == rtn )
		{
			return;
		}
		
		DataNode node = rtn.getNode();
		
		Duid duid = node.getDuid();
		Tuid type = node.getType();

		// An uncached node disables Cache and switches to Live if Cache was chosen; once a cached
		// node is shown again, Cache is re-enabled and selected when Live is disabled.
		boolean cached = isNodeCached( node );
		// If the node is not cached the cache button should be disabled and the Live button should be selected.
		if( false == cached && cacheToggle.isEnabled() ) {
			cacheToggle.setEnabled( false );
			if( cacheToggle.isSelected() && false == liveToggle.isSelected() ) {
				liveToggle.setSelected( true );
			}
			cacheToggle.setSelected( false );
		}
		// If the node is cached the cache button is enabled again.
		else if( true == cached && false == cacheToggle.isEnabled() ) {
			if( false == liveToggle.isEnabled() && false == cacheToggle.isSelected() ) {
				cacheToggle.setSelected( true );
			}
			cacheToggle.setEnabled( true );
		}

		// A node that is not created is enabled for the live view again.
		if( false == rtn.isCreated() && false == liveToggle.isEnabled() ) {
			liveToggle.setEnabled( true );
			if( false == cacheToggle.isEnabled() && false == liveToggle.isSelected() ) {
				liveToggle.setSelected( true );
			}
		}
		
		// If the live button is clicked and the node is not found in memory then disable the live button and
		// select the cache button.
		if( true == liveToggle.isSelected() ) {
			// In live mode the node is taken from nodeManager by DUID rather than from the tree
			// wrapper. If it is absent, the view falls back to Cache and disables Live.
			node = nodeManager.findNode( duid );
			if( null == node ) {
				if( liveToggle.isSelected() ) {
					liveToggle.setSelected( false );
					cacheToggle.setSelected( true );
				}
				liveToggle.setEnabled( false );
			}
		} else {
			// Cache mode ignores the live node so the branch below always loads a fresh copy.
			node = null;
		}

		if( null == node ) {
			// Create a node that is not bound to the tree and load it from the cache.
			node = NodeFactory.createFromTuid( type, new NodeContext( duid, NodeType.NOT_NODE, null, localCache ) );
			if( null != nodeStore ) {
				node.loadFromCache();
			}
		}

		selectTuidRow( type );

		// The DUID and its color come from the tree wrapper, not from the node loaded above.
		duidField.setText( duid.toString() );
		Color color = getNodeColor( rtn );
		duidField.setForeground( color);

		tuidField.setText( type.toString() );
		Class clazz = (Class)NodeFactory.getClassMap().get( type );
		// Red marks a TUID with no class registered in NodeFactory.
		if( null == clazz )
		{
			tuidField.setForeground( Color.RED );
		}
		else
		{
			tuidField.setForeground( Color.BLACK );
		}

		NodeByteValue version = node.getVersion();
		versionField.setText( String.valueOf( version.byteValue() ) );

		// getIndex is shown as the error code; any non-zero value is drawn in red.
		int errorCode = node.getIndex();
		if( 0 != errorCode )
		{
			errorField.setForeground(Color.RED);
		}
		else
		{
			errorField.setForeground(Color.BLACK);
		}
		errorField.setText( String.valueOf( errorCode ) );

		// Process node to get properties.
		DefaultTableModel propertyModel = (DefaultTableModel)propertyTable.getModel();
		// Rows from the previous selection are cleared before refilling.
		propertyModel.setRowCount( 0 );
		propertyTable.removeAll();
		// The node's own properties are listed first; a plugin that is a PropertiesHolder appends
		// its rows after them.
		if( node instanceof PropertiesHolder ) {
			fillProperties( ((PropertiesHolder)node).getProperties() );
		}
		
		viewerPane.removeAll();
		// Plugins are looked up by the exact runtime class of the shown node, so a subclass does
		// not use its parent's plugin; context plugins also receive nodeManager.
		NodeViewPlugin view = (NodeViewPlugin)viewFactories.get( node.getClass() );
		if( null != view ) {
			if( view instanceof NodeViewContextPlugin ) {
				((NodeViewContextPlugin)view).build( skinApi, node, nodeManager, viewerPane );
			}
			else {
				view.build( skinApi, node, viewerPane );
			}
		}
		viewerPane.repaint();

		// When no plugin is registered, view is null, the instanceof test is false and no rows are
		// added.
		if( view instanceof PropertiesHolder ) {
			fillProperties( ((PropertiesHolder)view).getProperties() );
		}
		dialog.getSkinContentPane().resizeComponents();
	}

	private void fillProperties( PropertySet properties )
	{
		// One row per entry, both cells through toString, so a null key or value throws
		// NullPointerException.
		for( Iterator iter = properties.entries(); iter.hasNext(); )
		{
			Map.Entry property = (Map.Entry)iter.next();
			Vector data = new Vector();
			data.add( property.getKey().toString() );
			data.add( property.getValue().toString() );

			DefaultTableModel model = (DefaultTableModel)propertyTable.getModel();
			model.addRow( data );
		}
	}

	/**
	 * Reloads the whole model, which collapses the tree, then re-expands the selection's parent,
	 * and the selection itself if it was expanded, reselects it and scrolls to it. Nothing is
	 * reloaded when nothing is selected.
	 */
	private void refreshTree() {
		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
		TreePath selPath = tree.getSelectionPath();
		boolean expanded = tree.isExpanded(selPath);
		
		if( null == selPath ) {
			return;
		}

		model.reload();
		
		tree.expandPath( selPath.getParentPath() );
		
		if( true == expanded ) {
			tree.expandPath( selPath );
		}

		// Reselecting fires the selection listener, so the detail panel is rebuilt from the
		// reloaded data.
		tree.addSelectionPath( selPath );
		tree.scrollPathToVisible( selPath );
	}

	/**
	 * Listeners are kept in insertion order; adding the same listener twice makes it run twice per
	 * hide.
	 */
	public void addHideListener( ActionListener listener )
	{
		if( null == listeners )
		{
			listeners = new LinkedList();
		}
		listeners.add( listener );
	}

	/**
	 * Ensure the main dialog of the viewer is visible. If the dialog
	 * component has not been created, it will do so. 
	 * @param visible Flag to make the viewer visible or not.
	 */
	public void setViewerVisible( boolean visible ) {
		// The first call builds the dialog; if no root node exists yet, dialog stays null and the
		// call does nothing.
		if( null == dialog ) {
			createDialog();
		}
		if( null != dialog ) {
			dialog.setVisible( visible );
		}
	}

	/**
	 * Get the current state of visibility of the viewer. If the
	 * viewer has no dialog, it cannot be visible, and false
	 * will be returned.
	 * @return true if the viewer is visible, false if not.
	 */
	public boolean isViewerVisible() {
		if( null == dialog ) {
			return false;
		} else {
			return dialog.isVisible();
		}
	}

	/**
	 * Static, so every viewer shares the registrations; a later plugin for the same class replaces
	 * the earlier one.
	 */
	public static void registerViewFactory( Class nodeClass, NodeViewPlugin plugin )
	{
		viewFactories.put( nodeClass, plugin );
	}

	/**
	 * Install listeners for key states on the windows system.
	 */
	public void installKeyHandler() {
		// Each call adds a new processor and overwrites the field, and destroy removes only the
		// one held there.
		keyPostProcessor = new AltKeyPostProcessor();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor( keyPostProcessor );
	}

	/**
	 * Created nodes are shown as cached, pending (client only) or gray, in that priority; other
	 * nodes are blue when cached, red when not initialized, else black.
	 */
	private Color getNodeColor( NodeTreeNode rtn ) {
		DataNode node = rtn.getNode();
		
		Color color;
		boolean cached = isNodeCached( node );
		if( rtn.isCreated() ) {
			if( cached ) {
				color = selectedCachedColor;
			} else if( nodeManager instanceof PendingChildRegistry
					&& true == ((PendingChildRegistry)nodeManager).isPending( node.getDuid() ) ) {
				color = readOnlyRed;
			} else {
				color = unselectedGray;
			}
		} else if( cached ) {
			color = cachedBlue;
		} else if( false == node.isInitialized() ) {
			color = Color.RED;
		} else {
			color = Color.BLACK;
		}

		return color;
	}

	
	/**
	 * Opens the viewer on Ctrl+Alt+V for client managers and Ctrl+Alt+S otherwise; it returns
	 * false for every event, so no key event is consumed.
	 */
	private class AltKeyPostProcessor implements KeyEventPostProcessor {
		public boolean postProcessKeyEvent( KeyEvent e ) {
			boolean consumed = false;

			if( e.getID() == KeyEvent.KEY_PRESSED && e.isAltDown() && e.isControlDown() ) {
				if( nodeManager instanceof PendingChildRegistry ) {
					if( e.VK_V != e.getKeyCode() ) {
						return consumed;
					}
				} else {
					if( e.VK_S != e.getKeyCode() ) {
						return consumed;
					}
				}

				// The hotkey only opens the viewer; it never hides it.
				if( false == isViewerVisible() ) {
					setViewerVisible( true );
				}
			}

			return consumed;
		}
	}

	/**
	 * Refreshes the tree the same way F5 does.
	 */
	private class ReloadAction implements ActionListener
	{

		public void actionPerformed( ActionEvent arg0 )
		{
			refreshTree();
		}
		
	}

	/** The table model that does not allow editing of table cells. */
	private static class NonEditableTableModel extends DefaultTableModel {
		/**
		 * Starts with the given columns and zero rows.
		 */
		public NonEditableTableModel( Vector columnNames ) {
			super( columnNames, 0 );
		}

		@Override
		public boolean isCellEditable( int row, int col ) {
			return false;
		}
	}

	private class ToggleListener implements ActionListener {
		/**
		 * Makes the two toggles act as a pair: a click that would unselect a button reselects it,
		 * the other is cleared, and onNodeSelected may switch them again when the chosen mode is
		 * not available.
		 */
		public void actionPerformed( ActionEvent e ) {
			Object eventSource = e.getSource();
			JToggleButton toggleButton = (JToggleButton)eventSource;
			if( false == toggleButton.isSelected() ) {
				toggleButton.setSelected( true );
			}
			if( eventSource == liveToggle ) {
				cacheToggle.setSelected( false );
				onNodeSelected();
			} else if( eventSource == cacheToggle ) {
				liveToggle.setSelected( false );
				onNodeSelected();
			}
		}
	}

	/**
	 * Tries nodeManager's node set first. A null result or a NodeLoadException falls back to the
	 * default loader.
	 */
	protected class CachingNodeLoader extends NodeLoader {

		public CachingNodeLoader( NodeManager nodeSet ) {
			super( nodeSet );
		}

		@Override
		public Collection loadCollection( Duid duid ) throws NodeLoadException {
			try {
				// Asks the outer viewer's live node set, not the node set given to this loader,
				// and falls back on null or NodeLoadException.
				Collection collection = nodeManager.getNodeSet().loadCollection( duid );
				if( null != collection ) {
					return collection;
				}
			}
			catch( NodeLoadException e ) {
				// Fall back to the default loading below.
			}

			return super.loadCollection( duid );
		} // loadCollection()

	}

	/**
	 * This class is the local cache for the node set. 
	 */
	public class LocalNodeSetCache extends NodeManager
	{
		/**
		 * Holds only nodes added by putNode, keyed by DUID.
		 */
		private Map nodes;
		public LocalNodeSetCache() {
			// Reads the outer nodeStore, so the viewer must set it before creating this cache.
			super( nodeStore );
			nodes = new HashMap();
		}

		@Override
		protected void initNodeSet()
		{
			// Installs CachingNodeLoader around this cache as its node set.
			nodeSet = new CachingNodeLoader( this );
		}

		@Override
		public DataNode findNode( Duid duid )
		{
			// The live manager wins; a node added with putNode is returned only when the manager
			// has none for that DUID.
			DataNode node = nodeManager.findNode( duid );
			
			if( null != node ) {
				return node;
			}

			return (DataNode)nodes.get( duid );
		}
		
		/**
		 * Manually add a node to the local cache.
		 * @param node The node to add for caching.
		 */
		public void putNode( DataNode node ) {
			nodes.put( node.getDuid(), node );
		}
		
	}

	/**
	 * 0 means not destroyed; 1 means destroy has begun, and later calls return at once.
	 */
	private int destroyState = 0;

	public void destroy() {
		if( destroyState == 0 ) {
			// The check is repeated under the lock so only one of two concurrent callers goes on
			// with the teardown.
			synchronized( this ) {
				if(destroyState == 0) {
					destroyState = 1;
				}
				else {
					return;
				}
			}
		}
		else if( destroyState == 1 ) {
			return;
		}
		
		if( null != keyPostProcessor ) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor( keyPostProcessor );
		}
		if( isViewerVisible() ) {
			setViewerVisible( false );
		}
		// Must run before nodeManager is cleared, because it is the registry key.
		if( this == instances.get( this.nodeManager ) ) {
			instances.remove( this.nodeManager );
		}
		// Unregistering needs nodeStore and localCache, so it runs before they are cleared.
		unregisterNodeSetCacheFactory();
		
		// localCache is destroyed after unregistering, so the store root no longer holds it once
		// destroyed.
		localCache.destroy();
		localCache = null;
		this.nodeManager = null;
		this.nodeStore = null;
		
	}

	public static NodeViewer getInstance( NodeManager nodeSet ) {
		// Returns null when no viewer is registered for the manager, including after its viewer
		// was destroyed.
		return (NodeViewer)instances.get( nodeSet );
	}
	
	/**
	 * Add the local cache object as a node set cache factory to the node store.
	 */
	private void registerNodeSetCacheFactory() {
		// Only a CacheStore gets the registration; any lookup or call failure is logged and the
		// viewer works without it.
		if( nodeStore instanceof CacheStore )
		{
			CacheStore.Root cacheFactoryHolder = ((CacheStore)nodeStore).getRoot();
			try 
			{
				Method method;
				// getMethod matches parameter types exactly, so the root must declare
				// putNodeSetCacheFactory with a NodeManager and an Object parameter.
				Class managerClass = new NodeManager().getClass();
				method = cacheFactoryHolder.getClass().getMethod("putNodeSetCacheFactory", managerClass, Object.class );
				if( null != method ) {
					try 
					{
						// localCache is passed as the manager and the root itself as the second
						// argument.
						method.invoke( cacheFactoryHolder, new Object[]{localCache, cacheFactoryHolder} );
					} 
					catch( IllegalAccessException e ) {
						DevLog.log( e );
					} 
					catch( InvocationTargetException e ) {
						DevLog.log( e );
					}
				}
			} catch( NoSuchMethodException e ) {
				DevLog.log( e );
			}
		}
	}
	
	/**
	 * Remove the local cache object as a node set cache factory to the node store.
	 */
	private void unregisterNodeSetCacheFactory() {
		// Mirrors the registration, passing the same localCache, so it must run before localCache
		// is cleared.
		if( nodeStore instanceof CacheStore )
		{
			CacheStore.Root cacheFactoryHolder = ((CacheStore)nodeStore).getRoot();
			try 
			{
				Method method;
				Class managerClass = new NodeManager().getClass();
				// The root must declare removeNodeSetCacheFactory with exactly one NodeManager
				// parameter.
				method = cacheFactoryHolder.getClass().getMethod("removeNodeSetCacheFactory", managerClass );
				if( null != method ) {
					try 
					{
						method.invoke( cacheFactoryHolder, new Object[]{localCache} );
					} 
					catch( IllegalAccessException e ) {
						DevLog.log( e );
					} 
					catch( InvocationTargetException e ) {
						DevLog.log( e );
					}
				}
			} catch( NoSuchMethodException e ) {
				DevLog.log( e );
			}
		}
	}
}
