/*
 * Shows the active account's zones as an editable Swing tree and turns toolbar buttons, popup menu
 * items, the Delete key, double clicks and in-place edits into numbered zone actions. Each action
 * passes through startAction to a short-lived ZoneActionThread, which hands UI work to the event
 * thread with Toolbox.invokeAndWait. Zone creation, renaming and removal update the account's zone
 * list, the local peer registry, preference panels and node flags, and post LocalZoneEvents.
 * ZoneTreeListener keeps the toolbar state in step with the selection, and it renames a zone when
 * an edited cell is committed back into the model.
 */
package qnext.gui;

import com.zalrelix.skin.ComponentTree;
import com.zalrelix.skin.FrameTree;
import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import qnext.client.dialog2.AdvertiseDialog;
import qnext.client.dialog2.ShareDialog;
import qnext.client.dialog2.ZonePanel;
import qnext.client.events.LocalZoneEvent;
import qnext.client.properties.PropertyRegister;
import qnext.client.server.ListenerThread;
import qnext.client.server.PeerRegistry;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.Zone;
import qnext.gui.contacts.ContactTree;

/**
 * An InstanceTree for a list of zones.
 */
public class ZoneTree
	extends InstanceTree
	implements PropertyRegister.PropertyListener, KeyListener
{
	/**
	 * Drawn beside every row by the renderer and the editor; stays null when the tree has no owner
	 * frame.
	 */
	private ImageIcon zoneIcon = null;
	private QNextServer client = null;
	/**
	 * One object serves as mouse, selection, menu-action and model listener for this tree.
	 */
	private ZoneTreeListener listener = new ZoneTreeListener( this);
	private ShareDialog shareDialog = null;
	private AdvertiseDialog advertiseDialog = null;
	
	/**
	 * Action ids shared by startAction, ZoneActionThread, handleToolAction and the popup menu,
	 * where each item's menu id is one of these values.
	 */
	public static final int ACTION_OPEN = 100;
	public static final int ACTION_REMOVE = 101;
	public static final int ACTION_RENAME = 102;
	public static final int ACTION_PROPERTIES = 103;
	public static final int ACTION_NEW = 104;
	public static final int ACTION_SHARE = 105;
	public static final int ACTION_ADVERTISE = 106;
	
	protected static final String NODE_KEY = "node";
	
	/**
	 * Indices into toolButtons; TOOL_COUNT sizes the array and must stay one past the highest
	 * index.
	 */
	private static final int TOOL_NEW = 0;
	private static final int TOOL_OPEN = 1;
	private static final int TOOL_SHARE = 2;
	private static final int TOOL_REMOVE = 3;
	private static final int TOOL_RENAME = 4;
	private static final int TOOL_PROPERTIES = 5;
	private static final int TOOL_ADVERTISE = 6;
	private static final int TOOL_COUNT = 7;
	
	/**
	 * Entries stay null when the tree has no owner frame, and setToolEnabled skips null entries.
	 */
	private InstanceQuery toolButtons[] = new InstanceQuery[ TOOL_COUNT];
	 

	/**
	 * Creates a Zone tree.
	 */
	public ZoneTree(QNextServer client,
		SkinFrame owner, ComponentTree skinComponentTree,
		FrameTree frameTree,
		Insets margins)
	{
		// Zone state is read from client in later calls, so it is stored right after the
		// superclass is built.
		super( owner, skinComponentTree,frameTree, margins);
		this.client = client;
		if ( owner != null)
		{
			zoneIcon = Skin.findImage("Image.Share.Zone");
			
			// Each toolbar button is found by its skin component name; the order here has no
			// effect.
			toolButtons[ TOOL_NEW] = 
				owner.getSkinContentPane().findComponent( "MAIN.layout.tool.new");
			toolButtons[ TOOL_OPEN] = 
				owner.getSkinContentPane().findComponent( "MAIN.layout.tool.open");
			toolButtons[ TOOL_SHARE] = 
				owner.getSkinContentPane().findComponent( "MAIN.layout.tool.share");
			toolButtons[ TOOL_REMOVE] = 
				owner.getSkinContentPane().findComponent( "MAIN.layout.tool.remove");
			toolButtons[ TOOL_RENAME] = 
				owner.getSkinContentPane().findComponent( "MAIN.layout.tool.rename");
			toolButtons[ TOOL_PROPERTIES] = 
				owner.getSkinContentPane().findComponent( "MAIN.layout.tool.properties");
			toolButtons[ TOOL_ADVERTISE] = 
				owner.getSkinContentPane().findComponent( "MAIN.layout.tool.advertise");
		}
		setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR));
		setRootVisible( false);
		setShowsRootHandles( false);
		// Committing a cell edit, even when focus leaves the editor, lets treeNodesChanged apply
		// the new name.
		setInvokesStopCellEditing( true);
		setCellRenderer( new ZoneCellRenderer());
		// The renderer just installed is handed to the editor so the edited cell keeps the
		// renderer's look.
		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)getCellRenderer();
		setCellEditor( new ZoneCellEditor( this, renderer));
		addMouseListener( listener);
		addTreeSelectionListener( listener);
		setEditable( true);
		// Sets the initial button states, with no selection yet.
		updateToolStates();
		// Registers this tree as a PropertyListener so the shared properties command reaches
		// propertyActionPerformed.
		PropertyRegister.add( this, this);
		addKeyListener( new KeyNavigator( this, this));
	}

	/**
	 * Delete removes the selected zone after confirmation; the key is consumed only when a zone
	 * was selected, so other handlers still see Delete otherwise.
	 */
	public void keyPressed( KeyEvent e)
	{
		if ( e.getKeyCode() == KeyEvent.VK_DELETE)
		{
			Zone z = getSelectedZone();
			if ( z != null)
			{
				startAction( z, ACTION_REMOVE);
				e.consume();
			}
		}
	}
	
	public void keyReleased( KeyEvent e)
	{
	}
	
	public void keyTyped( KeyEvent e)
	{
	}
	
	/**
	 * Properties requests from PropertyRegister reuse the toolbar path, so they act on the
	 * selected zone.
	 */
	public void propertyActionPerformed( Component c)
	{
		handleToolAction( "properties");
	}
	
	/**
	 * The properties command is offered only while a zone row is selected.
	 */
	public boolean isPropertyEnabled( Component c)
	{
		return getSelectedZone() != null;
	}
	
	/**
	 * Handles a tool button click.
	 */
	public void performToolAction( String action) { handleToolAction( action); }

	/**
	 * Same dispatch as performToolAction, kept for callers that treat actions as panels.
	 */
	public void showPanel( String action) { handleToolAction( action); }

	public void performZoneAction( Zone zone, int action) { startAction( zone, action); }

	/**
	 * Reads the selection once, then maps the button name to an action id; unknown names do
	 * nothing. New and share are started even when z is null.
	 */
	public void handleToolAction( String action)
	{
		Zone z = getSelectedZone();
		if ( action.equals( "new"))
		{
			startAction( z, ACTION_NEW);
		}
		else if ( action.equals( "open"))
		{
			startAction( z, ACTION_OPEN);
		}
		else if ( action.equals( "share"))
		{
			startAction( z, ACTION_SHARE);
		}
		else if ( action.equals( "remove"))
		{
			startAction( z, ACTION_REMOVE);
		}
		else if ( action.equals( "rename"))
		{
			startAction( z, ACTION_RENAME);
		}
		else if ( action.equals( "properties"))
		{
			startAction( z, ACTION_PROPERTIES);
		}
		else if ( action.equals( "advertise"))
		{
			startAction( z, ACTION_ADVERTISE);
		}
		
	}
	
	/**
	 * Activates an action on a particular zone.
	 */
	private class ZoneActionThread extends Thread
	{
		private Zone zone = null;
		private int action = 0;
		/**
		 * Defaults to true; in run only the properties action reads it, and remove always asks for
		 * confirmation.
		 */
		private boolean confirm = true;
		
		public ZoneActionThread( Zone zone, int action)
		{
			this.zone = zone;
			this.action = action;

		}
		
		public ZoneActionThread( Zone zone, int action, boolean confirm)
		{
			this.zone = zone;
			this.action = action;
			this.confirm = confirm;

		}
		
		public void run()
		{
			switch ( action)
			{
				case ACTION_OPEN:
					if ( zone != null)
					{
						client.getPreferenceManager().openZone( zone.getUid());
					}
					break;
				
				// The advertise dialog is built once and then reused, with setZone pointing it at
				// the current zone; this runs even when zone is null.
				case ACTION_ADVERTISE:
					{
						Toolbox.invokeAndWait(
							new Runnable()
							{
								public void run()
								{
									if ( advertiseDialog == null)
									{
										advertiseDialog = new AdvertiseDialog( client, zone);
									}
									else
									{
										advertiseDialog.setZone( zone);
									}
									advertiseDialog.showDialog();
								}
							});
					}
					break;
				
				// Same reuse pattern as the advertise dialog, using the share dialog.
				case ACTION_SHARE:
					{
						Toolbox.invokeAndWait(
							new Runnable()
							{
								public void run()
								{
									if ( shareDialog == null)
									{
										shareDialog = new ShareDialog( client, zone);
									}
									else
									{
										shareDialog.setZone( zone);
									}
									shareDialog.show();
								}
							});
					}
					break;
				
				// deleteZoneAsync moves the removal, confirmation prompt included, onto the event
				// thread.
				case ACTION_REMOVE:
					if ( zone != null)
					{
						deleteZoneAsync( zone, true);
					}
					break;
					
				// Rename ignores the zone argument and edits whatever row is selected; editing is
				// turned on again in case it was switched off.
				case ACTION_RENAME:
					Toolbox.invokeAndWait(
						new Runnable()
						{
							public void run()
							{
								setEditable( true);
								TreePath selection = getSelectionPath();
								if ( selection != null)
								{
									editPathAndSelect( selection, true);
								}
							}
						});
					break;
				
				case ACTION_PROPERTIES:
					{
						if ( zone != null)
						{
							client.showLayoutProperties( zone, confirm);
						}
					}
					break;

				// Creating and selecting in one event-thread step leaves the new zone selected and
				// in rename mode.
				case ACTION_NEW:
					{
						Toolbox.invokeAndWait(
							new Runnable()
							{
								public void run()
								{
									selectZone( createZone());
								}
							});
					}
					break;
					
				default:
			}	
		}
	};
	
	/**
	 * Starts an action thread on a particular zone.
	 */
	public void startAction( Zone zone, int action, boolean confirm)
	{
		new ZoneActionThread( zone, action, confirm).start();
	}

	/**
	 * Starts an action thread on a particular zone.
	 */
	public void startAction( Zone zone, int action)
	{
		new ZoneActionThread( zone, action).start();
	}
	
	/**
	 * Enables/disables a single tool button.
	 */
	private void setToolEnabled( int tool, boolean value)
	{
		if ( toolButtons[ tool] != null)
		{
			toolButtons[ tool].getBaseComponent().setEnabled( value);
		}
	}
	
	/**
	 * Enables/disables tool buttons depending on the selected zone.
	 */
	public void updateToolStates()
	{
		Zone z = getSelectedZone();
		setToolEnabled( TOOL_NEW, true);
		setToolEnabled( TOOL_SHARE, true);
		setToolEnabled( TOOL_REMOVE, (z != null));
		setToolEnabled( TOOL_RENAME, (z != null));
		setToolEnabled( TOOL_OPEN, (z != null));
		setToolEnabled( TOOL_PROPERTIES, (z != null));
		setToolEnabled( TOOL_ADVERTISE, (z != null));
	}
	
	/**
	 * Sets the model and adds listeners to the model (when applicable).
	 */
	public void setModel( TreeModel model)
	{
		super.setModel( model);
		if ( model instanceof GenericTreeModel)
		{
			model.addTreeModelListener( listener);
		}
	}

	/**
	 * Gets the selected zone (or null).
	 */
	public Zone getSelectedZone()
	{
		Zone selectedZone = null;
		Object selected = null;
		TreePath selectionPath = getSelectionPath();
		if ( selectionPath != null)
		{
			selected = selectionPath.getLastPathComponent();
		}
		
		if ( selected instanceof DefaultMutableTreeNode)
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)selected;
			if ( n.getUserObject() instanceof Zone)
			{
				selectedZone = (Zone)n.getUserObject();
			}
		}
		
		return selectedZone;
	}
	
	/**
	 * The implementation of editPathAndSelect() that causes an edit of
	 * the cell renderer for a particular tree path.
	 */
	private void editPath( final TreePath p)
	{
		super.startEditingAtPath( p);
	}

	/**
	 * Starts edit mode on the given path and selects the text.
	 */
	public void editPathAndSelect( final TreePath p, boolean backgroundThread)
	{
		Toolbox.invokeAndWait(
			new Runnable()
			{
				public void run()
				{
					editPath( p);
					((ZoneCellEditor)getCellEditor()).selectAllEditingText();
					repaint();
				}
			});
	}
	
	/**
	 * Ignores node editor requests.  Use editPathAndSelect()
	 * instead.
	 */
	public void startEditingAtPath( TreePath path)
	{
	}
	
	/**
	 * Selects a zone if possible.
	 */
	public void selectZone( Zone z)
	{
		if ( z == null)
		{
			return;
		}
		TreePath p = new TreePath( z.getTreeNode().getPath());
		setSelectionPath( p);
		makeVisible( p);
		editPathAndSelect( p, true);
	}
	
	/**
	 * Returns true if zone's new name is valid.  The zone can be null if
	 * a new zone is being considered instead of an existing one.
	 */
	public boolean isValidZoneName( Zone z, String name)
	{
		if ( name.length() == 0)
		{
			return false;
		}
		if ( z != null)
		{
			if ( z.getName().equals( name))
			{
				return false;
			}
			if ( z.getName().equalsIgnoreCase( name))
			{
				return true;
			}
		}
		
		Zone conflict = client.getAccounts().getActiveAccount().getZoneList().getZoneByName( name);
		return (conflict == null);  // if no conflicts, return true
	}

	/**
	 * Generate a name for a new zone so that it does
	 * not match any existing zone.
	 */
	private String generateZoneName()
	{
		String name;
		
		name = client.skin.findStringTableEntry( "zone.new.zone");
		if ( isValidZoneName( null, name))
		{
			return name;
		}

		for ( int i = 2;; ++i)
		{
			String test = name + "(" + i + ")";
			if ( isValidZoneName( null, test))
			{
				return test;
			}
		}
	}
	
	/**
	 * Creates a new zone belonging to the host.
	 */
	private Zone createZone()
	{
		Zone z = new Zone();
		z.setName( generateZoneName());
		z.setUid( client.getAccounts().getActiveAccount().getZoneList().allocateId());
		
		client.getAccounts().getActiveAccount().getZoneList().addZone( z);
		ListenerThread listener = 
			client.sessionRegistry.getListener( 
				client.getConfigStore().getLocalUserId());
		if ( listener != null)
		{
			PeerRegistry registry = listener.getPeerRegistry();
			// The registry check stops a second entry with the same id.
			if ( registry.findById( z.getUid()) == null)
			{
				registry.addPeer( z.getName(), z.getUid());
			}
		}

		client.eventHandler.postEvent(
			new LocalZoneEvent( z, LocalZoneEvent.LOCAL_ZONE_ADDED));
			
		PeerNodeClient localNode = client.getHostNode();

		localNode.zoneFlags.setFlag( z.getUid(), false);
			
		client.applyNodeToZone( localNode, z, true, false);

		return z;
	}
	
	/**
	 * Removes a zone. If confirm is true, then the user is asked for
	 * confirmation.
	 */
	public void deleteZone( Zone z, boolean confirm)
	{
		if ( z == null)
		{
			return;
		}

		ClientTreeNode root =
			client.getAccounts().getActiveAccount().getNodeTree().getRootNode();
			
		if ( confirm)
		{
			String msg = client.skin.findStringTableEntry( "node.removing");
			msg = Toolbox.replaceAll( msg, "%1", z.getName());
			if ( ContactTree.confirmRemoval( client, msg) != 0)
			{
				return;
			}
		}
		// Whether the zone is public is read before the zone is closed and removed, and the answer
		// decides the public update at the end.
		boolean select = client.getAccounts().getActiveAccount().isPublicPeer( z);
		z.setClosed( true);
		z.stopServices();
		
		root.details.removeId( z.getUid(), true);

		ZonePanel previewZone;
			
		previewZone = client.getPreferenceManager().findPanel( z.getUid());
		if ( previewZone != null)
		{
			// The panel is deactivated before the preference manager drops it.
			previewZone.setActive( false);
			client.getPreferenceManager().removePanel( previewZone);
		}
		
		client.getAccounts().getActiveAccount().getZoneList().removeZone( z);
			
		// Drop the zone from the local peer registry
		ListenerThread listener = 
			client.sessionRegistry.getListener(
				client.getConfigStore().getLocalUserId());
		if ( listener != null)
		{
			qnext.client.server.Zone r =
				listener.getPeerRegistry().findById( z.getUid());
			if ( r != null)
			{
				r.removeZone();
			}
		}
		client.eventHandler.postEvent(
			new LocalZoneEvent( z, LocalZoneEvent.LOCAL_ZONE_REMOVED));
		
		// Reapplies the root node to the removed zone, which updates node state for that zone's
		// id.
		client.applyNodeToZone( root, z, true, false);
		
		if ( select)
		{
			client.getAccounts().getActiveAccount().schedulePublicUpdate();
		}
	}
	
	/**
	 * Deletes a zone on the event dispatch thread.
	 */
	public void deleteZoneAsync( final Zone z, final boolean confirm)
	{
		Toolbox.invokeAndWait(
			new Runnable()
			{
				public void run()
				{
					deleteZone( z, confirm);
				}
			});
	}
	
	/**
	 * Returns a "sanitized" zone name.
	 */
	public static String sanitizeName( String name)
	{
		name = name.replace( '&', '_').replace( ':', '_').replace( '/', '_').replace( '?', '_').trim();
		if ( name.length() > 32)
		{
			name = name.substring( 0, 32);
		}
		return name;
	}
	
	/**
	 * Renames a zone.
	 */
	public void renameZone( Zone z, String newName)
	{
		if ( z == null || newName == null)
		{
			return;
		}
		
		if ( isValidZoneName( z, newName))
		{
			z.setName( newName);
			((GenericTreeModel)getModel()).nodeChanged( z.getTreeNode());
			client.eventHandler.postEvent(
				new LocalZoneEvent( z, LocalZoneEvent.LOCAL_ZONE_RENAMED));
				
			ZonePanel pz;
			pz = client.getPreferenceManager().findPanel( z.getUid());
			// indexOf returns a negative value when the zone has no open panel, so only open
			// panels get a new tab title.
			int panel = client.getPreferenceManager().indexOf( pz);
			if ( panel >= 0)
			{
				client.getSecondarySelectionModel().setTitleAt( panel, z.getName());
			}

			if ( client.getAccounts().getActiveAccount().isPublicPeer( z))
			{
				client.getAccounts().getActiveAccount().schedulePublicUpdate();
			}
			
			ClientTreeNode root =
				client.getAccounts().getActiveAccount().getNodeTree().getRootNode();
			client.applyNodeToZone( root, z, true, true);
		}
	}

	/**
	 * Implements a cell renderer so the icon is correct.
	 */
	private class ZoneCellRenderer
		extends DefaultTreeCellRenderer
	{
		private Color currentBackground = Color.BLACK;
		private Border focusBorder = null;
		private Border backgroundBorder = BorderFactory.createLineBorder( currentBackground);
		
		public ZoneCellRenderer()
		{
		}
		
		public Component getTreeCellRendererComponent(
			JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
		{
			JLabel component = (JLabel)super.getTreeCellRendererComponent(
			tree, value, sel, expanded, leaf, row, hasFocus);

			// Set the component to have proper foreground + 
			// background colors.
			//
			if ( !sel)
			{
				component.setForeground( ((InstanceTree)tree).getForeground());
				component.setBackground( ((InstanceTree)tree).getBackground());
				component.setOpaque( tree.isOpaque());
			}
			else
			{
				component.setForeground( ((InstanceTree)tree).getSelectionForeground());
				component.setBackground( ((InstanceTree)tree).getSelectionBackground());
				component.setOpaque( true);
			}

			// Handle focus.  If the component has focus
			// then use the skin's default focus color, otherwise
			// set the border to one that matches the 
			// background color.
			//
			if ( focusBorder == null && client != null)
			{
				focusBorder = BorderFactory.createLineBorder( client.skin.getFocusColor());
			}
			
			// The border is rebuilt only when the tree background changes. It is a line border
			// like the focus border, so text does not shift when focus moves.
			if ( ((InstanceTree)tree).getBackground() != currentBackground)
			{
				currentBackground = ((InstanceTree)tree).getBackground();
				backgroundBorder = BorderFactory.createLineBorder( currentBackground);
			}
			
			if ( hasFocus)
			{
				component.setBorder( focusBorder);
			}
			else
			{
				component.setBorder( backgroundBorder);
			}
			
			// Put our custom icon on it
			//
			component.setIcon( zoneIcon);

			return component;
		}
	}

	/**
	 * Implements a cell editor that uses the zone icon and the
	 * tree's colors.
	 */
	private class ZoneCellEditor
		extends DefaultTreeCellEditor
	{
		public ZoneCellEditor( JTree tree, DefaultTreeCellRenderer r)
		{
			super( tree, r);
		}
		
		public Component getTreeCellEditorComponent(
			JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
		{
			Component c = super.getTreeCellEditorComponent( tree, value, isSelected, expanded, leaf, row);
			// Set after the superclass call, which picks its own icon for the edited row.
			editingIcon = zoneIcon;
			if ( editingComponent instanceof DefaultTreeCellEditor.DefaultTextField)
			{
				DefaultTreeCellEditor.DefaultTextField tf = (DefaultTreeCellEditor.DefaultTextField)editingComponent;
				tf.setForeground( ((InstanceTree)tree).getForeground());
				tf.setBackground( ((InstanceTree)tree).getBackground());
				tf.setSelectionColor( ((InstanceTree)tree).getSelectionBackground());
				tf.setSelectedTextColor( ((InstanceTree)tree).getSelectionForeground());
			}
			return c;
		}
		
		/**
		 * Used by editPathAndSelect once editing has started; it has no effect before a text field
		 * exists.
		 */
		public void selectAllEditingText()
		{
			if ( editingComponent instanceof JTextField)
			{
				((JTextField)editingComponent).selectAll();
			}
		}
	}

	/**
	 * Listens for mouse, menu, selection and model events on the tree.
	 */
	public class ZoneTreeListener
		extends MouseAdapter
		implements ActionListener,
			TreeSelectionListener,
			TreeModelListener
	{
		private ZoneTree owner = null;
		private TreePath popupPath = null;
		
		public ZoneTreeListener( ZoneTree owner)
		{
			this.owner = owner;
		}
		
		/**
		 * Handles the case when the user has clicked on a zone.
		 */
		private void handleClick( TreePath tp, int clickCount)
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)tp.getLastPathComponent();
			if ( n == null)
			{
				return;
			}
			Object obj = n.getUserObject();
			if ( obj == null)
			{
				return;
			}

			if ( clickCount == 2 && client != null && obj instanceof Zone)
			{
				Zone z = (Zone)obj;
				startAction( z, ACTION_OPEN);
			}
		}

		/**
		 * A press on a row selects it before the click and popup handling, so the popup acts on
		 * that row. A press on empty space clears the selection.
		 */
		public void mousePressed( MouseEvent e)
		{
			if ( owner.getRowForLocation( e.getX(), e.getY()) != -1)
			{
				TreePath tp = owner.getPathForLocation(
					e.getX(), e.getY());
				owner.setSelectionPath( tp);
				handleClick( tp, e.getClickCount());
				showPopupIfTrigger( tp, e);
			}
			else
			{
				owner.clearSelection();
			}
		}
		
		/**
		 * Checked on release as well as on press, because Swing reports the popup trigger on press
		 * on some platforms and on release on others.
		 */
		public void mouseReleased( MouseEvent e)
		{
			if ( owner.getRowForLocation( e.getX(), e.getY()) != -1)
			{
				showPopupIfTrigger( owner.getPathForLocation( e.getX(), e.getY()), e);
			}
		}
		
		private InstanceMenuItem createMenuItem( JComponent parent, String key, int menuId)
		{
			// Each item sends its events to this listener's actionPerformed, tagged with the given
			// action id.
			return client.skin.skinMenu.constructMenuItem( key, "???", this, parent, menuId);
		}
		/**
		 * Every item stores the zone under NODE_KEY so actionPerformed knows which zone it applies
		 * to.
		 */
		private SkinPopupMenu buildPopupMenu( Zone z)
		{
			SkinPopupMenu menu = new SkinPopupMenu();
			client.skin.skinMenu.initializePopup( menu);
			
			createMenuItem( menu, "Menu.Local.Zone.New", ACTION_NEW)
				.putClientProperty( NODE_KEY, z);
			createMenuItem( menu, "Menu.Local.Zone.Edit", ACTION_OPEN)
				.putClientProperty( NODE_KEY, z);
			createMenuItem( menu, "Menu.Local.Zone.Delete", ACTION_REMOVE)
				.putClientProperty( NODE_KEY, z);
			createMenuItem( menu, "Menu.Local.Zone.Rename", ACTION_RENAME)
				.putClientProperty( NODE_KEY, z);
			
			client.skin.skinMenu.addSeparator( menu);

			createMenuItem( menu, "Menu.Local.Zone.Advertise", ACTION_ADVERTISE)
				.putClientProperty( NODE_KEY, z);
			
			createMenuItem( menu, "Menu.Local.Zone.Share", ACTION_SHARE)
				.putClientProperty( NODE_KEY, z);

			client.skin.skinMenu.addSeparator( menu);
			
			createMenuItem( menu, "Menu.Local.Zone.Properties", ACTION_PROPERTIES)
				.putClientProperty( NODE_KEY, z);
			
			return menu;
		}
		/**
		 * Only zone nodes get a menu; other nodes show nothing.
		 */
		private void showPopupIfTrigger( TreePath tp, MouseEvent e)
		{
			if ( e.isPopupTrigger())
			{
				popupPath = tp;
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)tp.getLastPathComponent();
				if ( n == null)
				{
					return;
				}
      			Object obj = n.getUserObject();
      			if ( obj == null)
      			{
      				return;
      			}
      			
      			SkinPopupMenu popup = null;
      			if ( obj instanceof Zone)
      			{
      				popup = buildPopupMenu( (Zone)obj);
      			}
			
				if ( popup != null)
				{
					popup.show( e.getComponent(), e.getX(), e.getY());
				}
			}
		}
		
        /**
         * After a cell edit, the first changed child holds the typed text as a String. It is
         * sanitized and passed to renameZone with the zone from the event path's last node, and
         * renameZone decides whether to accept it. The root path is expanded again afterwards.
         */
        public void treeNodesChanged( TreeModelEvent e)
        {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.getTreePath().getLastPathComponent();
			if ( n == null)
			{
				return;
			}
          
			Object[] childNodes = e.getChildren();
			if ( childNodes != null && childNodes.length > 0)
			{
				DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)childNodes[ 0];
				String newName = sanitizeName( (String)dmtn.getUserObject());
				Object obj = n.getUserObject();
				if ( obj instanceof Zone)
				{
					Zone z = (Zone)obj;
					renameZone( z, newName);
				}
			}
			expandPath( new TreePath( getModel().getRoot()));
        }
        /**
         * Each structural change expands the root again so zones stay visible, since the root
         * itself is hidden.
         */
        public void treeNodesInserted( TreeModelEvent e)
        {
        	expandPath( new TreePath( getModel().getRoot()));
        }
        public void treeNodesRemoved( TreeModelEvent e)
        {
        	expandPath( new TreePath( getModel().getRoot()));
        }
        public void treeStructureChanged( TreeModelEvent e)
        {
        	expandPath( new TreePath( getModel().getRoot()));
        }

		/**
		 * The menu id is one of the ACTION_ values given in buildPopupMenu; a missing zone
		 * property passes null to startAction.
		 */
		public void actionPerformed( ActionEvent e)
		{
			InstanceMenuItem item = (InstanceMenuItem)e.getSource();
			int menuId = client.skin.skinMenu.getMenuItemID( item);
			Object obj = item.getClientProperty( NODE_KEY);
			Zone z = null;
			if ( obj instanceof Zone)
			{
				z = (Zone)obj;
			}
			startAction( z, menuId);
		}

		public void valueChanged( TreeSelectionEvent e)
		{
			updateToolStates();
		}
	}
}
