package qnext.client.properties;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.client.events.FriendEvent;
import qnext.client.events.PeerEvent;
import qnext.client.events.PeerEventListener;
import qnext.client.events.ZoneEvent;
import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerService;
import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.ServiceConnection;
import qnext.client.user.UserEntry;
import qnext.client.user.Zone;

/**
 * Dialog that displays information about a zone for a user entry.
 * The dialog uses the input data to build a zone description that
 * covers all the services active in that zone.
 */
public class ZonePropertiesDialog implements ApplicationCallback, PeerEventListener {
	/**
	 * Used as an index into the action tokens, not as a bit flag: tokens[2] holds the action word
	 * checked in parseAction.
	 */
	private static final int UNUSED_FLAG	= 0x02;
	
	private QNextServer app			= null;
	private SkinDialog dialog		= null;
	private PeerNodeClient peerNode	= null;
	private UserEntry zone		= null;
	private InstanceLabel statusLabel			= null;
	private InstanceQuery updateButton					= null;
	private InstanceLabel helpLabel					= null;
	private InstanceLabel descriptionLabel			= null;
	private InstanceTable zoneTable					= null;
	private InstanceImage iconImage					= null;
	private ImageIcon defaultIcon	= null;
	private boolean requested	= false;
	private Icon[] serviceIcons	= null;
	private String helpTemplate	= "";	// message format for the help label
	private ZoneTableModel tableModel	= null;
	
    /** Initializes a new instance of ZonePropertiesDialog */
    public ZonePropertiesDialog(QNextServer app) {
		this.app = app;
		tableModel = new ZoneTableModel(this);
		try {
			initComponents();
			// The icon the skin supplies here is kept as the fallback for services with no
			// matching PeerService in setZone.
			defaultIcon = iconImage.getIcon();
			dialog.addSkinFrameListener(new SkinFrameAdapter() {
				public void windowHide() {
					// Removing the event listener on hide pairs with the addListener in
					// onLoadComplete, so zone and friend events are only handled while the dialog
					// is shown and has loaded data.
					app.eventHandler.removeListener(ZonePropertiesDialog.this);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/** Opens the dialog and asyncronously requests the data required to
	  * initialize its fields */
	public synchronized void open(PeerNodeClient peerNode, UserEntry zone, boolean display) {
		this.peerNode = peerNode;
		this.zone = zone;
		// Clearing the flag lets a new open send its request even if a reply for the previous zone
		// is still pending; that late reply is then dropped by the id check in onLoadComplete.
		this.requested = false;
		// The table is emptied before requesting so data from the previous zone is never shown
		// under the new zone's name.
		updateZoneDetails(null);
		requestProperties();
		if (dialog != null && display)
			dialog.setVisible(true);
	}
	
	/** Sends the request for the current zone data to be forwarded asyncronously
	  * to the dialog */
	private synchronized void requestProperties() {
		// The flag stops repeated requests while one is pending. If sendRequest fails, nothing
		// changes: the button stays enabled and the user can retry.
		if (!requested && peerNode != null && sendRequest()) {
			requested = true;
			// The button stays disabled until onLoadComplete enables it again.
			updateButton.getBaseComponent().setEnabled(false);
			setStatus(new StringBuffer().append(app.skin.findStringTableEntry("zoneProp.Request")).append(peerNode.getDisplayName()).toString());
		}
	}
	
	/** Reloads the dialog to reflect any updated service data */
	public void reload() {
		open(peerNode, zone, true);
	}

	/** Makes the dialog invisible */
	public void hide() {
		if (dialog != null)
			dialog.setVisible(false);
	}

	/** Disposes the dialog to allow non-logic components within it to be (possibly)
	  * released ater this method executes */
	public void disposeDialog() {
		if (dialog != null)
			dialog.dispose();
	}

	/** Updates the skin dialog to reflect any actions requested by the user */
	public void parseAction(InstanceQuery component, String[] tokens, int tokenCount) {
		// The action word is the third token, so at least three tokens are needed before tokens[2]
		// can be read.
		if (tokenCount > UNUSED_FLAG)
			if (tokens[UNUSED_FLAG].equalsIgnoreCase("update"))
				requestProperties();

	}
	
	/** Called when a request for zone data has been completed */
	public synchronized void onLoadComplete(int nodeId, int zoneId, Zone data) {
		// A null node or zone means open has not been called, or a zone event has detached the
		// dialog.
		if (peerNode == null || this.zone == null)
			return;	// cancelled
		// check if this is the data requested
		if (peerNode.getUID() != nodeId || this.zone.getId() != zoneId)
			return;
		// start listening only when data has been received
		app.eventHandler.addListener(this);
		// A null reply leaves the table as open cleared it, but still ends the request and
		// re-enables the button.
		if (data != null)
			updateZoneDetails(data);
		requested = false;
		setStatus(app.skin.findStringTableEntry("zoneProp.Done"));
		updateButton.getBaseComponent().setEnabled(true);
	}
	
	/** Updates the dialog according to changes in the users and/or zone */
	public synchronized void updateEvent(PeerEvent event)  {
		if (peerNode == null || zone == null ||
			tableModel == null)
			return;		// cancelled
		if (event instanceof FriendEvent) {
			FriendEvent peerEvent = (FriendEvent)event;
			// This refreshes from the zone already held by the model, so the labels are redrawn
			// without sending a new request.
			if (peerEvent.getUID() == peerNode.getUID() && peerEvent.getReason() == 2)
				updateZoneDetails(this.tableModel.zone);
		} else if (event instanceof ZoneEvent) {
			ZoneEvent zoneEvent = (ZoneEvent)event;
			if (zoneEvent.getNodeUID() == peerNode.getUID() &&
				zoneEvent.getZoneUID() == zone.getId())
				switch (zoneEvent.getReason()) {
					// For this reason the table is emptied and no new request is sent.
					case 1:
						tableModel.setZone(null);
						updateZoneDetails(null);
						break;
					case 0:
						// The node is looked up again in the active account. If it is gone,
						// peerNode becomes null and later events and replies are ignored.
						peerNode = (PeerNodeClient)app.getAccounts().getActiveAccount().getPeerTree().findFirstNode(peerNode.getUID());
						if (peerNode == null)
							break;						
						// Assigns the field even when the lookup finds nothing; a null zone
						// likewise makes later events and replies be ignored.
						zone = peerNode.getConnection(zoneEvent.getZoneUID());
						if (zone != null)
							open(peerNode, zone, false);
						break;
				}
		}
	}
	
	/** Sends a request for the current zone data to the server that provided the data
	  * to the dialog */
	private boolean sendRequest() {
		if (peerNode == null)
			return false;
		PeerThread server = peerNode.link.getThread();
		if (server == null)
			return false;
		// The request carries message code 26 and the zone id as decimal text; zone 7 is sent as
		// "7". zone must be non-null here.
		return server.sendObject((Object)new PeerWrapper(26, Integer.toString(zone.getId()), server.channel));
	}

	/** Sets the skin component that contains information about the status
	  * as this relates to the user entry */
	private void setStatus(String msg) {
		if (statusLabel != null)
			statusLabel.setText(msg);
	}

	/** Loads the zone data into the table model and refreshes the display
	  * on the event dispatch thread */
	private synchronized void updateZoneDetails(Zone data) {
		try {
			ZoneRefreshTask task = new ZoneRefreshTask(data);
			// Runs the refresh inline when already on the event dispatch thread, otherwise queues
			// it there, because Swing components must only be touched on that thread.
			if (EventQueue.isDispatchThread())
				task.run();
			else
				EventQueue.invokeLater(task);
		} catch (Exception e) {
		}
	}

	/** Runnable class that refreshes the dialog display for zone updates */
	private class ZoneRefreshTask implements Runnable {
		/**
		 * This holds the zone as it was when the refresh was created. The outer fields are read
		 * when the task runs, so they may be newer.
		 */
		private Zone zone	= null;
		
		public ZoneRefreshTask(Zone zone) {
			this.zone = zone;
		}
		
		public void run() {
			tableModel.setZone(zone);
			String zoneName = ZonePropertiesDialog.this.zone != null ? 
										ZonePropertiesDialog.this.zone.getName() : "---";
			String nodeName = ZonePropertiesDialog.this.peerNode != null ? 
										ZonePropertiesDialog.this.peerNode.getDisplayName() : "---";
			// build up the correct help label using the zone name and node name
			String newHelp = Toolbox.replaceAll(ZonePropertiesDialog.this.helpTemplate, "%1", zoneName);
			newHelp = Toolbox.replaceAll(newHelp, "%2", nodeName);
			helpLabel.setText(newHelp);
			// update the display for the zone details
			if (ZonePropertiesDialog.this.zone != null && zone != null)
				descriptionLabel.setText(zone.getDescription().getText());
			else
				descriptionLabel.setText("");
			zoneTable.revalidate();
			zoneTable.clearSelection();
			dialog.getSkinContentPane().resizeComponents();
			dialog.repaint();
		}
	}

	/** Sets up the components to display the properties of a user zone */
	private void initComponents() throws Exception {
		dialog = new SkinDialog(app.skin, this, app.getMainFrame(), "ZONE_PROPERTIES", false, null);
		statusLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent("ZONE_PROPERTIES.status", InstanceLabel.class, true);
		updateButton = dialog.getSkinContentPane().findComponent("ZONE_PROPERTIES.update");
		helpLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent("ZONE_PROPERTIES.help", InstanceLabel.class, true);
		descriptionLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent("ZONE_PROPERTIES.description", InstanceLabel.class, true);
		zoneTable = (InstanceTable)dialog.getSkinContentPane().findComponent("ZONE_PROPERTIES.table", InstanceTable.class, true);
		iconImage = (InstanceImage)dialog.getSkinContentPane().findComponent("ZONE_PROPERTIES.icon", InstanceImage.class);

		// The template is captured before any substitution, so every refresh starts again from the
		// unreplaced placeholders.
		helpTemplate = helpLabel.getText();
		zoneTable.setModel(tableModel);
		zoneTable.setDefaultRenderer(JLabel.class, new ZoneCellRenderer());
		// The widths come from the table size at setup: at 400 pixels the server column gets 164
		// and the client column 132, and the other two columns share the rest. Multiplying before
		// dividing keeps integer division from rounding the share to zero.
		int tableWidth = zoneTable.getSize().width;
		zoneTable.getColumn(this.tableModel.columnNames[ZoneTableModel.SERVER_COLUMN]).setPreferredWidth(tableWidth * 41 / 100);
		zoneTable.getColumn(this.tableModel.columnNames[ZoneTableModel.CLIENT_COLUMN]).setPreferredWidth(tableWidth * 33 / 100);
		
		// Adds four pixels to the row height, the top and bottom of the 2-pixel border the
		// renderer draws around each cell.
		zoneTable.setRowHeight(zoneTable.getRowHeight() + 4);
	}

	/** The cell renderer class that allows each cell in the table to be
	  * displayed with the correct style and format */
	public class ZoneCellRenderer extends DefaultTableCellRenderer {
		private Color background	= Color.BLACK;
		private Border border		= BorderFactory.createLineBorder(background);

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Passing false for selected and focus means cells never show a selection highlight or
			// focus box.
			Component comp = super.getTableCellRendererComponent(table, value, false, false, row, column);
			// update border colour to match table background
			if (table.getBackground() != this.background) {
				background = table.getBackground();
				border = BorderFactory.createLineBorder(background, 2);
			}
			// Non-label values, such as the empty strings of a cleared table, are drawn by the
			// default component as they are.
			if (!(value instanceof JLabel))
				return comp;
			JLabel label = (JLabel)value;
			// The model's own label is restyled and returned as the renderer, so it takes the font
			// and colours of the default component.
			label.setBorder(border);
			// transfer most of the component properties to the new label
			label.setFont(comp.getFont());
			label.setBackground(comp.getBackground());
			label.setForeground(comp.getForeground());
			label.setOpaque(comp.isOpaque());
			// set icon for the particular service represented by this row
			if (column == ZoneTableModel.SERVER_COLUMN && serviceIcons != null)
				label.setIcon(serviceIcons[row]);
			return label;
		}
	}

	/** The backing table model that generates the labels to be displayed in the
	  * cells of the selected zone */
	private class ZoneTableModel extends AbstractTableModel {
		public final static int SERVER_COLUMN	= 0;
		public final static int CLIENT_COLUMN	= 1;
		public final static int REMOTE_COLUMN	= 2;
		public final static int LOCAL_COLUMN	= 3;

		protected String[] columnNames = {  // names of the columns displayed in the table
			app.skin.findStringTableEntry("zoneProp.Server"),
			app.skin.findStringTableEntry("zoneProp.Client"),
			app.skin.findStringTableEntry("zoneProp.Remote"),
			app.skin.findStringTableEntry("zoneProp.Local")
		};

		private ZonePropertiesDialog owner	= null;	// the dialog using the model
		private Zone zone			= null;
		private String[] versions	= null;
		private Object[][] cells	= null;
		int rowCount				= 0;

		/** Initializes a new instance of ZoneTableModel */
		public ZoneTableModel(ZonePropertiesDialog owner) {
			this.owner = owner;
		}

		/** Updates the table to display the entries for a particular zone */
		private synchronized void setZone(Zone value) {
			zone = value;
			if (zone == null) {
				// clear all data entries
				versions = null;
				cells = null;
				rowCount = 0;
				// The icons are cleared together with the rows so the renderer never indexes an
				// array left over from the previous zone.
				serviceIcons = null;
			} else {
				// rowCount and versions must be set before cells are built: cellValue checks
				// getRowCount and reads versions[row] for the local column.
				rowCount	= zone.getServiceCount();
				versions	= new String[rowCount];
				serviceIcons = new Icon[rowCount];
				for (int i = 0; i < rowCount; i++) {
					// Looks up the locally installed client by the service's client name; if none
					// is installed, the row shows the unavailable text.
					PeerClient client = (PeerClient)app.getHostClients().lookup(zone.getServiceAt(i).getClientName());
					if (client == null)
						versions[i] = app.skin.findStringTableEntry("zoneProp.Unavailable");
					else
						versions[i] = client.getVersion();
					PeerService service = app.createPeerService(zone.getServiceAt(i).getServiceName());
					serviceIcons[i] = (service != null) ? service.getConfigurationIcon() : defaultIcon;
				}
				// load correct entries for each cell
				cells = new Object[rowCount][columnNames.length];
				for (int row = 0; row < rowCount; row++) {
					for (int column = 0; column < columnNames.length; column++) {
						// Labels are built once per zone, so painting does not create new
						// components on each getValueAt call.
						cells[row][column] = cellValue(row, column);
					}
				}
			}
		}

		/** Returns the label to be displayed within the specified cell */
		private Object cellValue(int row, int column) {
			if (zone == null)
				return "";
			if (row < 0 || row >= getRowCount())
				return "";
			ServiceConnection service = zone.getServiceAt(row);
			if (service == null)
				return "";

			JLabel reply = new JLabel();
			switch (column) {
				case SERVER_COLUMN: // display the server entry (or unavailable)
				{
					String name = service.getExtraData();
					// getExtraData must not return null. An empty name shows the unavailable text
					// instead.
					if (name.length() <= 0) // empty
						name = app.skin.findStringTableEntry("zoneProp.Unavailable");
					// The leading space keeps the text clear of the cell border and the icon.
					reply.setText(new StringBuffer().append(" ").append(name).toString());
					return reply;
				}
				case CLIENT_COLUMN:	// display the client entry (or unavailable)
				{
					String version = service.getAppVersion();
					if (version.length() <= 0) // empty
						version = app.skin.findStringTableEntry("zoneProp.Unavailable");
					reply.setText(new StringBuffer().append(" ").append(version).toString());
					return reply;
				}
				case REMOTE_COLUMN:	// display the remote entry (or unavailable)
				{
					String version = service.getClientVersion();
					if (version.length() <= 0) // empty
						version = app.skin.findStringTableEntry("zoneProp.Unavailable");
					reply.setText(new StringBuffer().append(" ").append(version).toString());
					return reply;
				}
				case LOCAL_COLUMN:	// display the locally installed client version
					reply.setText(new StringBuffer().append(" ").append(versions[row]).toString());
					return reply;
				default:
					// Used for any column outside 0 to 3.
					return "???";
			}
		}

		/** Returns the number of columns that user entries are displayed under */
		public int getColumnCount() {
			return columnNames.length;
		}

		/** Returns the class of object displayed in the specified column */
		public Class getColumnClass(int column) {
			// Every column reports JLabel so that the renderer registered for JLabel.class draws
			// every cell.
			return JLabel.class;
		}

		/** Returns the current number of rows in the table */
		public int getRowCount() {
			return rowCount;
		}
		
		/** Returns the title to be displayed on the column at the specified index */
		public String getColumnName(int column) {
			return columnNames[column];
		}

		/** Returns the value to be displayed in a specific cell */
		public Object getValueAt(int row, int column) {
			// With no zone, cells is null and rowCount is 0, so this branch only guards against
			// calls made outside the row range.
			return (cells == null) ? "" : cells[row][column];
		}
	}
}
