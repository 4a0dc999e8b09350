package qnext.client.properties;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.client.server.QNextServer;

/**
 * Dialog that displays information about a service for a user entry.
 * The dialog uses the input data to build a service description that
 * covers all the client, configuration, and user properties
 * of the service.
 */
public class ServicePropertiesDialog implements ApplicationCallback {
    private QNextServer app			= null;
	private SkinDialog dialog		= null;
	private InstanceTable table		= null;		// table displaying the service properties
	private ServiceTableModel tableModel	= null;
	private PeerService service		= null;		// current service being displayed
	
    /** Initializes a new instance of ServicePropertiesDialog */
    public ServicePropertiesDialog(QNextServer app, PeerService service) {
		this.app = app;
		this.service = service;
		tableModel = new ServiceTableModel(this);
		try {
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/** Updates the title to display the name of the peer service.
	  * This method must be called once the PeerService instance has been set */
	private void updateTitle() {
		String title = app.skin.findStringTableEntry("serviceprop.Service_Title");
		// %1 in the title template is replaced with the service name.
		title = Toolbox.replaceAll(title, "%1", service.getName());
		dialog.getSkinContentPane().setTitle(title);
	}
	
	/** Loads the current peer service properties into the dialog */
	private void loadProperties() {
		Skin skin = app.skin;
		ArrayList entries = new ArrayList();
		entries.add(new PropertyEntry(skin.findStringTableEntry("servprop.Service_Name"), service.getName()));
		entries.add(new PropertyEntry(skin.findStringTableEntry("servprop.Server_Version"), service.getVersion()));
		entries.add(new PropertyEntry(skin.findStringTableEntry("servprop.Client_Version"), service.getClientVersion()));
		entries.add(new PropertyEntry(skin.findStringTableEntry("servprop.Configuration_Version"), service.getConfigurationVersion()));
		// The client rows appear only when a matching client is installed locally, and the
		// configuration rows only when a matching configuration is found, so the row count varies.
		PeerClient client = (PeerClient)app.getHostClients().lookup(service.getClientIdentification());
		if (client != null) {
			// Flags are stored as Boolean and turned into "true" or "false" text by PropertyEntry.
			entries.add(new PropertyEntry(skin.findStringTableEntry("servprop.Streamable"), new Boolean(client.isStreamable())));
			entries.add(new PropertyEntry(skin.findStringTableEntry("servprop.Connect_Required"), new Boolean(client.requiresConnection())));
			entries.add(new PropertyEntry(skin.findStringTableEntry("servprop.Visual_Client"), new Boolean(client.requiresComponent())));
		}
		PeerConfiguration config = (PeerConfiguration)app.getHostConfigurations().lookup(service.getConfigurationIdentification());
		if (config != null) {
			entries.add(new PropertyEntry(skin.findStringTableEntry("servprop.Settable_Properties"), new Boolean(config.hasProperties())));
			entries.add(new PropertyEntry(skin.findStringTableEntry("servprop.Zone_Exclusive"), new Boolean(config.isExclusive())));
			entries.add(new PropertyEntry(skin.findStringTableEntry("servprop.Main_Service"), new Boolean(config.isMainService())));
			entries.add(new PropertyEntry(skin.findStringTableEntry("servprop.Supporting_Service"), new Boolean(config.isSupportingService())));
		}
		
		Hashtable entryTable = service.getProperties();
		if (entryTable != null) {
			// Each key is paired with the value at the same position of the two enumerations.
			// Hashtable rejects null keys and values, so toString never sees null.
			Enumeration keys = entryTable.keys();
			Enumeration values = entryTable.elements();
			while (values.hasMoreElements()) {
				entries.add(new PropertyEntry(keys.nextElement().toString(), values.nextElement().toString()));
			}
		}
		tableModel.setEntries(entries);
	}

	/** Updates the dialog to show new peer service properties */
	public synchronized void setService(PeerService newService) {
		// A null service is ignored and the current one stays displayed.
		if (newService == null)
			return;
		service = newService;
		// The runnable reads the service field when it runs, so several quick calls all show the
		// last service set.
		Toolbox.invokeLater(new Runnable() {
			public void run() {
				updateTitle();
				loadProperties();
				table.revalidate();
				table.clearSelection();
				dialog.getSkinContentPane().resizeComponents();
				dialog.repaint();
			}
		});
	}
	
	/** Makes the dialog visible */
	public void show() {
		if (dialog != null)
			dialog.setVisible(true);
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
		// services dialog does not respond to actions
	}
	
	/** Sets up the dialog to display properties about a peer service including
	  * the streamability, connection requirement, etc */
	private void initComponents() throws Exception {
		dialog = new SkinDialog(app.skin, this, app.getMainFrame(), "SERVICE_PROPERTIES", false, null);
		table = (InstanceTable)dialog.getSkinContentPane().findComponent("SERVICE_PROPERTIES.table", InstanceTable.class, true);
		table.setModel(tableModel);
		// Registered for String.class to match getColumnClass, so it draws every cell.
		table.setDefaultRenderer(String.class, new PropertyCellRenderer());
		updateTitle();
		loadProperties();
	}

	/** Class that generalizes a single property entry within a configurable service */
	private class PropertyEntry {
		private String name, value;
		
		public PropertyEntry(String name, Object value) {
			this.name = name;
			// The value is turned into text once here and must not be null.
			this.value = value.toString();
		}
	}
	
	/** Renderer class that formats how a row of data for a client configurable
	  * zone service is displayed within the dialog */
	public class PropertyCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The leading space pads the text away from the cell edge. Selection is still drawn,
			// but focus never is.
			return super.getTableCellRendererComponent(table, new StringBuffer().append(" ").append(value.toString()).toString(), isSelected, false, row, column);
		}
	}
	
	/** Class the backs the table used to display the service property data */
	private class ServiceTableModel extends AbstractTableModel {
		public final static int NAME_COLUMN		= 0;
		public final static int VALUE_COLUMN	= 1;
		protected String[] columnNames = {  // names of the columns displayed in the table
			app.skin.findStringTableEntry("serviceprop.Property"),
			app.skin.findStringTableEntry("serviceprop.Value")
		};

		private ServicePropertiesDialog owner = null;
		/**
		 * Starts as an empty array so the table has zero rows before any entries are loaded.
		 */
		private PropertyEntry[] entries	= new PropertyEntry[0];

		/** Initializes a new instance of ServiceTableModel */
		public ServiceTableModel(ServicePropertiesDialog owner) {
			this.owner = owner;
		}

		/** Specifies the entries to be displayed within the table */
		public synchronized void setEntries(ArrayList entries) {
			// The list is copied into a fresh array that replaces the old one in a single
			// assignment, so synchronized readers see either the old or the new entries, never a
			// mix. Every list element must be a PropertyEntry.
			PropertyEntry[] reply = new PropertyEntry[entries.size()];
			for (int i = 0; i < reply.length; i++) {
				reply[i] = (PropertyEntry)entries.get(i);
			}
			this.entries = reply;
		}

		/** Returns the number of columns that service properties are displayed under */
		public int getColumnCount() {
			return columnNames.length;
		}

		/** Returns the class of object displayed in the specified column */
		public Class getColumnClass(int column) {
			return String.class;
		}

		/** Returns the current number of rows in the table */
		public synchronized int getRowCount() {
			return entries.length;
		}
		
		/** Returns the title to be displayed on the column at the specified index */
		public String getColumnName(int column) {
			return columnNames[column];
		}

		/** Returns the value to be displayed in a specific cell */
		public synchronized Object getValueAt(int row, int column) {
			switch (column) {
				case NAME_COLUMN:	return entries[row].name;
				case VALUE_COLUMN:	return entries[row].value;
			}
			// Used for any column other than name and value.
			return "???";
		}
	}
}
