package qnext.client.dialog2;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.client.events.FriendEvent;
import qnext.client.events.LocalZoneEvent;
import qnext.client.events.PeerEvent;
import qnext.client.events.PeerEventListener;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;
import qnext.client.user.Zone;
import qnext.client.user.ZoneManager;
import qnext.gui.ZoneTree;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.NewZoneWizard;

/**
 * Drives the share/zone management dialog. It sorts its own lists, handles skin button actions and
 * listens for peer events while the window is shown.
 */
public class ShareDialog implements ApplicationCallback, Comparator, PeerEventListener 
{

	private QNextServer server = null;
	private InstanceList sharesList = null;
	private InstanceList zonesList = null;
	private InstanceQuery editQuery = null;
	private InstanceQuery advertiseQuery = null;
	private InstanceQuery propertiesQuery = null;
	private InstanceQuery removeQuery = null;

	//the selected zone
	private Zone selectedZone = null;

	//the management dialog
	private SkinDialog dialog = null;

	//the skin api
	private SkinAPI skinApi = null;

	//share icons
	private ImageIcon userIcon = null;
	private ImageIcon allIcon = null;
	private ImageIcon friendsIcon = null;
	private ImageIcon zoneIcon = null;
	private ImageIcon groupIcon = null;
	private boolean changed = false;

	public ShareDialog(QNextServer server, Zone currentZone)
	{
		this.server = server;
		this.skinApi = new SkinAPI(this.server);

		try
		{
			initDialog();
			// The listener is removed on every hide, and the config is written only when a share
			// was toggled since the last hide.
			dialog.addSkinFrameListener(new SkinFrameAdapter(){
				public void windowHide()
				{
					server.eventHandler.removeListener(ShareDialog.this);
					if (changed)
					{
						server.writeConfig();
						// Reset so the next hide does not write the config again without a new
						// change.
						changed = false;
					}
				}
			});
						
			setZone(currentZone);
		}
		catch (Exception e) {e.printStackTrace();}
	}//end ShareDialog()

	//*****************PUBLIC*****************/

	/**
	 * Sets the current zone.
	 */

	public void setZone(Zone zone)
	{
		// The lists are filled before the listener is registered, so event tasks work on populated
		// models.
		refresh(zone);
		server.eventHandler.addListener(this);
	}//end setZone()
	
	/**
	 * Shows the dialog.
	 */

	public void show()
	{
		if (dialog != null)
		{
			boolean wasVisible = dialog.isVisible();
			dialog.setVisible(true);
			
			//if visible then repaint the window instead of simply
			//bringing it to the front
			if (wasVisible)
				dialog.repaint();
		}
	}//end show()

	/**
	 * Hides the dialog.
	 */

	public void hide()
	{
		if (dialog != null)
			dialog.setVisible(false);
	}//end hide()

	/**
	 * Disposes of native resources and closes the dialog.
	 */

	public void dispose()
	{
		if (dialog != null)
			dialog.dispose();
	}//end dispose()

	//*****************INTERFACE IMPLEMENTATION*****************/

	/**
	 * Sorts the items by name.
	 */

	public int compare(Object object1, Object object2)
	{
		if (object1 instanceof ClientTreeNode && object2 instanceof ClientTreeNode)
		{
			ClientTreeNode n1 = (ClientTreeNode)object1;
			ClientTreeNode n2 = (ClientTreeNode)object2;
			return(n1.getName().compareToIgnoreCase(n2.getName()));
		}

		if ((object1 instanceof Zone) &&
		    (object2 instanceof Zone))
		{
			Zone z1 = (Zone)object1;
			Zone z2 = (Zone)object2;
			return(z1.getName().compareToIgnoreCase(z2.getName()));
		}

		return(0);
	}//end compare()

	/**
	 * Handles actions from the Skin API;
	 */

	public void parseAction(
		InstanceQuery query,
		String parts[],
		int offset)
	{
		// parts[2] holds the action name and is read only when offset is above 2.
		if (offset <= 2) return;

		//edit
		if (parts[2].equalsIgnoreCase("edit"))
		{
			if (selectedZone != null)
			{
				// This dialog is hidden before the wizard opens over the same zone.
				hide();
				NewZoneWizard wizard = new NewZoneWizard(server, server.skin, server.getMainFrame(), selectedZone);
				wizard.show();
				wizard.dispose();
			}
		}

		//advertise
		else if (parts[2].equalsIgnoreCase("advertise"))
		{
			if (selectedZone != null)
				server.qnextClient.getLocalZoneTree().startAction(selectedZone, ZoneTree.ACTION_ADVERTISE);
		}

		//properties
		else if (parts[2].equalsIgnoreCase("properties"))
		{
			if (selectedZone != null)
				server.qnextClient.getLocalZoneTree().startAction(selectedZone, ZoneTree.ACTION_PROPERTIES, false);
		}

		//remove
		else if (parts[2].equalsIgnoreCase("remove"))
		{
			if (selectedZone != null)
				server.qnextClient.getLocalZoneTree().startAction(selectedZone, ZoneTree.ACTION_REMOVE);
		}
	}//end parseAction()

	private class ZoneCellRenderer extends DefaultListCellRenderer
	{
		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus)
		{
			JLabel component = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			if (value instanceof Zone)
			component.setIcon(zoneIcon);

			return(component);
		}//end getListCellRendererComponent()
	}//end class ZoneCellRenderer

	/**
	 * Populate the zones list box. Returns the index of the
	 * passed zone in the list.
	 */

	private int populateZones(Zone currentZone)
	{
		//gain the zone tree
		ZoneManager zoneTree = server.getAccounts().getCurrentAccount().getZoneManager();

		//add the zones to an array and sort
		int zones = zoneTree.getZoneCount();
		Object list[] = new Object[zones];
		for (int i = 0; i < zones; i++)
			list[i] = zoneTree.getZone(i);
		Arrays.sort(list, this);

		//add to the zone list box
		zonesList.setListData(list);

		// Identity match, because the list holds the same Zone objects that the manager returned.
		if (currentZone == null) return(0);
		for (int i = 0; i < zones; i++)
			if (list[i] == currentZone) return(i);

		return(0);

	}//end populateZones()

	/**
	 * Populate the shares list.
	 */

	private void populateShares()
	{
		//gain the peer tree
		PeerTreeModel uiTree = server.getAccounts().getCurrentAccount().getPeerTree();

		//get the visible users
		ArrayList users = uiTree.collectNodesUnfiltered(false, true);

		//collect the groups under the friends node
		ArrayList groups = uiTree.getNodesOfType(-103);
		ArrayList uniqueGroups = new ArrayList();
		for (int i = 0; i < groups.size(); i++)
		{
			ClientTreeNode group = (ClientTreeNode)groups.get(i);
			// Only groups whose direct parent is the friends node are listed.
			if (group.getParent() != uiTree.getFriendsNode())
				continue;

			uniqueGroups.add(group);
		}

		//create the list model & populate
		Object listData[] = new Object[users.size() + uniqueGroups.size() + 2 + 3];
		listData[0] = new ShareHeader(server.skin.findStringTableEntry("zone.share.global"), null);
		listData[1] = uiTree.getEveryoneNode();
		listData[2] = uiTree.getFriendsNode();
		listData[3] = new ShareHeader(server.skin.findStringTableEntry("zone.share.group"), null);

		for (int x = 0; x < uniqueGroups.size(); x++)
			listData[x + 4] = uniqueGroups.get(x);
		listData[4 + uniqueGroups.size()] = new ShareHeader(server.skin.findStringTableEntry("zone.share.friend"), null);
		for (int i = 0; i < users.size(); i++)
		{
			listData[i + 5 + uniqueGroups.size()] = users.get(i);
		}

		//do the sorting
		Arrays.sort(listData, 4, 4 + uniqueGroups.size(), this);
		Arrays.sort(listData, 5 + uniqueGroups.size(), listData.length, this);

		//set the list model
		sharesList.setListData(listData);

	}//end populateShares()

	private void refresh(final Zone initial)
	{
		Toolbox.invokeAndWait(new Runnable(){
			public void run()
			{
				populateShares();
				int zone = populateZones(initial);
				// An empty zone list is left without a selection.
				if (zonesList.getModel().getSize() > 0)
				{
					zonesList.setSelectedIndex(zone);
					zonesList.ensureIndexIsVisible(zone);
				}
			}
		});
	}//end refresh()

	/**
	 * Inits the dialog.
	 */

	void initDialog() throws Exception
	{
		//init the dialog
		dialog = new SkinDialog(
			server.skin,
			this,
			server.getMainFrame(),
			"SHARE_ZONES",
			false,
			null);


		//locate the buttons
		editQuery = dialog.getSkinContentPane().findComponent("SHARE_ZONES.edit");
		advertiseQuery = dialog.getSkinContentPane().findComponent("SHARE_ZONES.advertise");
		propertiesQuery = dialog.getSkinContentPane().findComponent("SHARE_ZONES.properties");
		removeQuery = dialog.getSkinContentPane().findComponent("SHARE_ZONES.remove");

		//locate the zones list
		zonesList = (InstanceList)dialog.getSkinContentPane().findComponent("SHARE_ZONES.zones", InstanceList.class);
		// If a list is missing from the skin, its setup and icons are skipped.
		if (zonesList != null)
		{
			zonesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			zonesList.setCellRenderer(new ZoneCellRenderer());
			zonesList.addListSelectionListener(new ZoneSelectionListener());

			//gain the icon
   zoneIcon = dialog.getSkin().findImage("Image.Share.Zone");
		}

		//locate the shares list
		sharesList = (InstanceList)dialog.getSkinContentPane().findComponent("SHARE_ZONES.shares", InstanceList.class);
		if (sharesList != null)
		{
			sharesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			sharesList.setCellRenderer(new ShareCellRenderer());
			sharesList.addMouseListener(new ShareMouseListener());
			sharesList.addKeyListener(new ShareKeyListener());
            // Stays disabled until a zone is selected.
            sharesList.setEnabled(false);

			//gain the icons

   userIcon = dialog.getSkin().findImage("Image.Share.User");
   allIcon = dialog.getSkin().findImage("Image.Share.All");
   friendsIcon = dialog.getSkin().findImage("Image.Share.Friends");
   groupIcon = dialog.getSkin().findImage("Image.Share.Group");
		}
	}//end initDialog()

	/**
	 * Headers and other non-node values are never checked. Nothing is shared while no zone is
	 * selected.
	 */
	private boolean isShared(Object o)
	{
		if (!(o instanceof ClientTreeNode))
			return(false);

		if (selectedZone == null)
			return(false);

		ClientTreeNode node = (ClientTreeNode)o;

		//gain the zone manager
		ZoneManager manager = server.getAccounts().getCurrentAccount().getZoneManager();

		//see if the node has a link to the selected zone
		for (int i = 0; i < node.zoneLinks.size(); i++)
			if (selectedZone == manager.findZone(node.zoneLinks.get(i)))
				return(true);
		return(false);
	}//end isShared()

	/**
	 * A single panel, wrapper and check box are built on the first call and reused for every row.
	 */
	private class ShareCellRenderer extends DefaultListCellRenderer
	{
		private JPanel panel = null;
		private JPanel wrapper = null;
		private InstanceCheckBox checkBox = null;
		
		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus)
		{
			JLabel component = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// Cleared because the renderer is reused and would otherwise keep the previous row's
			// tooltip.
			setToolTipText(null);
			
			if (value instanceof ShareHeader)
			{
					// Headers are drawn as plain labels, without an icon or check box.
					return(component);
			}

			String toolTip = null;
			
  			//set icons
			if (value instanceof PeerNodeClient)
			{
				component.setIcon(userIcon);
				toolTip = server.qnextClient.getUserTree().getToolTip((ClientTreeNode)value);
			}
			else if (value instanceof ClientTreeNode)
			{
				ClientTreeNode node = (ClientTreeNode)value;
				if (node.getType() == -105)
				{
					component.setIcon(allIcon);
					component.setText(server.skin.findStringTableEntry("config.everyone"));
				}
				else if (node.getType() == -106)
				{
					component.setIcon(friendsIcon);
					component.setText(server.skin.findStringTableEntry("config.add.friends"));
				}
				else if (node.isGroup())
					component.setIcon(groupIcon);
			}
			
			//create the panel
			if (panel == null)
			{
				panel = new JPanel(new BorderLayout()); 
				wrapper = new JPanel(new BorderLayout());
				panel.add(Toolbox.createPlaceHolder(12, 1), "West");
				panel.add(wrapper, "Center");
				
				checkBox = skinApi.getUtility().createTemplateCheckBox();
				wrapper.setOpaque(false);
				checkBox.setOpaque(false);
				panel.setOpaque(true);

				wrapper.add(checkBox, "West");
			}
			// The label is the same renderer instance on every call, so this puts it back in the
			// center.
			wrapper.add(component, "Center");
			checkBox.setSelected(isShared(value));
			// The row's background and border move to the panel so the selection highlight and
			// focus frame cover the check box too.
			panel.setBackground(component.getBackground());
			panel.setBorder(component.getBorder());
			component.setBorder(null);
			panel.setToolTipText(toolTip);
			return(panel);
		}//end getListCellRendererComponent()
	}//end class ShareCellRenderer

	private class ShareHeader
	{
		//the label
		public String label = "";

		//the icon
		public ImageIcon icon = null;

		public ShareHeader(String label, ImageIcon icon)
		{
			this.label = label;
			this.icon = icon;
		}

		public String toString()
		{
			return(label);
		}
	}//end class ShareHeader


	/**
	 * Toggles whether node is shared with the selected zone. Nodes of type -105 or -106 are never
	 * shared alongside single users or groups, because adding one side unlinks the other.
	 */
	private void applyShare(ClientTreeNode node)
	{
		if ((node == null) || (selectedZone == null))
			return;

		try
		{
			//change the cursor while working
			dialog.getWindow().setCursor(
				server.handCursor);

			//check the zone before the change
			boolean validZonesChanged = (server.getAccounts().getCurrentAccount().isPublicPeer(selectedZone));

			//see if the current zone is in node.zoneLinks
			boolean heaven = false;
			// heaven is true when the node is not yet shared, which means this click adds it.
			if (isShared(node) == false) heaven = !heaven;

			if (heaven == false)
			{
				//remove the node from the zone
				node.zoneLinks.remove(selectedZone.getUid(), false);
			}
			else
			{
				//if trying to add everyone
				if ((node.getType() == -105) || (node.getType() == -106))
				{
					//retreive the list box model
					int nodes = sharesList.getModel().getSize();
					for (int i = 0; i < nodes; i++)
					{
						Object listValue = sharesList.getModel().getElementAt(i);
						if (listValue instanceof ClientTreeNode)
						{
							//remove any groups or aliased users from everyone
							ClientTreeNode shareNode = (ClientTreeNode)listValue;

							//if the node is checked then remove it
							if (isShared(shareNode))
								shareNode.zoneLinks.remove(selectedZone.getUid(), false);
						}
					}//end sharesList.getModel().getSize()
				}
				else if ((node instanceof PeerNodeClient) ||
				    (node.isGroup()))
				{
					//retreive the list box model
					int nodes = sharesList.getModel().getSize();
					for (int i = 0; i < nodes; i++)
					{
						Object listValue = sharesList.getModel().getElementAt(i);
						if (listValue instanceof ClientTreeNode)
						{
							//remove everyone and friends from the zone
							ClientTreeNode shareNode = (ClientTreeNode)listValue;

							//if the node is checked then remove it
							if (((shareNode.getType() == -105) ||
							    (shareNode.getType() == -106)) &&
							    (isShared(shareNode)))
								shareNode.zoneLinks.remove(selectedZone.getUid(), false);
						}
					}//end sharesList.getModel().getSize()
				}

				//add the current node
				node.zoneLinks.add(selectedZone.getUid(), false);
			}//end if(add)

			//if changed then update
			boolean validZonesChangedAfter = server.getAccounts().getCurrentAccount().isPublicPeer(selectedZone);
			if (validZonesChanged || validZonesChangedAfter)
				server.getAccounts().getCurrentAccount().schedulePublicUpdate();

			//apply the root node to the zone
			server.applyNodeToZone(server.getAccounts().getCurrentAccount().getPeerTree().getRootNode(), selectedZone, true, false);

			//repaint
			sharesList.repaint();
		}
		finally
		{
			//set the cursor back
			dialog.getWindow().setCursor(
				server.defaultCursor);

			// Set even when the change threw, so the config is still written on hide.
			changed = true;
		}
	}//end applyShare()

	private class ShareMouseListener extends MouseAdapter
	{
		public void mouseClicked(MouseEvent evt)
		{
			// locationToIndex gives -1 on an empty list, and onShareClicked ignores it.
			int selectedIndex = sharesList.locationToIndex(evt.getPoint());
			onShareClicked(selectedIndex);
		}
	}

	public void updateEvent(PeerEvent event)
	{
		try
		{
			ShareEventTask task = new ShareEventTask(event);
			// Runs at once on the event thread and is queued otherwise. Exceptions are dropped.
			if (EventQueue.isDispatchThread())
				task.run();
			else
				EventQueue.invokeLater(task);
		}
		catch (Exception ex){}
	}//end updateEvent()

	private class ShareEventTask implements Runnable
	{
		PeerEvent event = null;
		public ShareEventTask(PeerEvent event)
		{
			this.event = event;
		}//end ShareEventTask()

		public void run()
		{
			if (event instanceof FriendEvent)
			{
				populateShares();
			}
			else if (event instanceof LocalZoneEvent)
			{
				// The current selection is kept across the repopulate. If that zone is gone, the
				// first zone is selected.
				final Zone zone = (Zone)zonesList.getSelectedValue();
				final int selectedIndex = populateZones(zone);
				if (zonesList.getModel().getSize() > 0)
					zonesList.setSelectedIndex(selectedIndex);
			}
		}//end run()
	}//end ShareEventTask


	private class ShareKeyListener extends KeyAdapter
	{
		public void keyTyped(KeyEvent evt)
		{
			// Space toggles the anchor row, the same as a mouse click.
			if (evt.getKeyChar() == ' ')
			{
				int index = sharesList.getAnchorSelectionIndex();
				if (index < 0)
					return;
				Object listValue = sharesList.getModel().getElementAt(index);
				if (listValue != null)
				{
					sharesList.setSelectedValue(listValue, true);
					onShareClicked(index);
				}
			}
		}//end keyTyped()
	}//end class ShareKeyListener

	private void onShareClicked(int selectedIndex)
	{
		if (selectedIndex >= 0)
		{
			Object selectedObj = sharesList.getModel().getElementAt(selectedIndex);
			// Clicks on headers do nothing.
			if (selectedObj instanceof ClientTreeNode)
				applyShare((ClientTreeNode)selectedObj);
		}

	}//end onShareClicked()

	private class ZoneSelectionListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent evt)
		{

			//get the current zone and verify that it needs to be set
			Zone z = null;
			if (zonesList.getSelectedIndex() >= 0)
				z = (Zone)zonesList.getSelectedValue();

			//do nothing
			if (z == selectedZone)
				return;

			//reset the selected zone and redraw
			selectedZone = z;

			// Shares can only be toggled while a zone is selected.
			ShareDialog.this.sharesList.setEnabled(selectedZone != null);
			ShareDialog.this.sharesList.repaint();

			updateButtons();

		}//end valueChanged()
	}//end class ZoneSelectionListener

	private void updateButtons()
	{
		editQuery.getBaseComponent().setEnabled(selectedZone != null);
		advertiseQuery.getBaseComponent().setEnabled(selectedZone != null);
		propertiesQuery.getBaseComponent().setEnabled(selectedZone != null);
		removeQuery.getBaseComponent().setEnabled(selectedZone != null);
	}//end updateButtons()
}
