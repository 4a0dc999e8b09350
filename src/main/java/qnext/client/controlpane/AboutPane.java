package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinControlPanel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.client.server.QNextServer;
import qnext.client.update.UpdateFile;

/** Manages the About page. */
public class AboutPane extends DefaultControlPaneBridge {
	private QNextServer client = null;
	private InstanceLabel copyrightLabel = null;
	private SkinControlPanel controlPanel = null;
	private InstanceTable versionTable = null;
	
	// Component classes used to look up components in the skin.
	private static Class instanceLabelClass = InstanceLabel.class;
	private static Class instanceTableClass = InstanceTable.class;
	/** Cached reference to the swing label class. */
	private static Class jLabelClass = JLabel.class;
	
	/** Constructs the about pane. */
	public AboutPane(QNextServer client) {
		this.client = client;
	}
	
	/** Locates components in the skin.
	@return true if components were successfully located in the skin; false
	otherwise. */
	public boolean initialize(SkinControlPanel controlPanel,
		FrameTemplate template) {
		this.controlPanel = controlPanel;
		
		// Only this label decides the return value of initialize().
		copyrightLabel = (InstanceLabel)controlPanel.findComponent(
			template, "ABOUT.copyright", instanceLabelClass);
		
		// Default version text
		String version = client.skin.findStringTableEntry(
			"controlpanel.about.version_not_found");
		
		// Get the qnext.jar version
		UpdateFile updateFile = client.resourceLoader.findFile("qnext.jar");
		// If qnext.jar is not found, the string-table fallback text is shown as the version.
		if (updateFile != null)
			version = updateFile.getSource().toString();
		
		if (copyrightLabel != null)
			copyrightLabel.setText(client.skin.findStringTableEntry(
				"controlpanel.about.qnext_version")
				+ version
				+ client.skin.findStringTableEntry(
				"controlpanel.about.beta") + "\n"
				+ client.skin.findStringTableEntry(
				"controlpanel.about.Copyright_2001_Qnext"));
		
		versionTable = (InstanceTable)controlPanel.findComponent(
			template, "ABOUT.version", instanceTableClass);
		
		if (versionTable == null)
			return copyrightLabel != null;
		versionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Create and assign the renderer
		DefaultTableCellRenderer renderer = new VersionCellRenderer();
		// Registered for JLabel because getColumnClass reports JLabel for both columns.
		versionTable.setDefaultRenderer(jLabelClass, renderer);
		
		// Create a table model and set it
		VersionTableModel tableModel = new VersionTableModel();
		versionTable.setModel(tableModel);
			
		// Set column widths
		int tableWidth = versionTable.getSize().width;
		// Splits the table's current width 70/30 with integer division. A width of 400 gives 280
		// and 120. A table not yet laid out has width 0 and gets widths of 0.
		versionTable.getColumn(
			tableModel.columnNames[VersionTableModel.MODULE_COLUMN]).
			setPreferredWidth(tableWidth * 70 / 100);
		versionTable.getColumn(
			tableModel.columnNames[VersionTableModel.VERSION_COLUMN]).
			setPreferredWidth(tableWidth * 30 / 100);
			
		// The version table does not affect the result.
		return copyrightLabel != null;
	}
		
	/** Handles an action from the skin.
	@param query The Instance object that queried.
	@param parameters The parameters of the query.
	@param numParameters The number of parameters, including the name. */
	public void parseAction(InstanceQuery query, String[] parameters,
		int numParameters) {
	}
	
	/** Returns the initial query object to receive input focus. */
	public InstanceQuery getInitialFocus() {
		// The page has no focus target.
		return null;
	}
	
	/** Called before the page is made visible. */
	public void activate() {
		// Unlike show(), this does not check controlPanel for null.
		controlPanel.getStatusControl().setStatus("");
	}
		
	/** Called after the page is hidden. */
	public void hide() {
	}

	/** Called before the page is made visible. */
	public void show() {
		// show() may be called before initialize() has stored the panel.
		if (controlPanel != null)
			controlPanel.getStatusControl().setStatus("");
	}

	/** A cell renderer for the version list */
	public class VersionCellRenderer extends DefaultTableCellRenderer {
		/** Lets the default renderer make the display formatting
		decisions, then copies them onto the label value. */
		public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
			// Obtain the default renderer component
			Component baseRenderer = super.getTableCellRendererComponent(table,
				value, false, false, row, column);
			
			// If the parameter is a label...
			if (value instanceof JLabel) {
				JLabel newRenderer = (JLabel)value;
				newRenderer.setFont(baseRenderer.getFont());
				newRenderer.setOpaque(baseRenderer.isOpaque());
				
				// super was called with isSelected false, and there is no selection branch, so
				// rows never show selection colours.
				newRenderer.setBackground(baseRenderer.getBackground());
				newRenderer.setForeground(baseRenderer.getForeground());
				
				return newRenderer;
			}
			
			return baseRenderer;
		}
	}

	/** Provides a model containing the version information. */
	public class VersionTableModel extends AbstractTableModel {
		/** The module column. */
		public static final int MODULE_COLUMN = 0;
		
		/** The version column. */
		public static final int VERSION_COLUMN = 1;

		// Column headers
		protected String[] columnNames = {
			client.skin.findStringTableEntry(
			"controlpanel.about.Module"),
			client.skin.findStringTableEntry(
			"controlpanel.about.Version"),
		};

		/** An label to display general text. */
		private JLabel textLabel = new JLabel();
		
		/** {@inheritDoc} */
		public int getColumnCount() {
			// Two headers give two columns.
			return columnNames.length;
		}

		/** {@inheritDoc} */
		public Class getColumnClass(int columnIndex) {
			return jLabelClass;
		}
		
		/** {@inheritDoc} */
		public int getRowCount() {
			// Read live from resourceLoader, so the row count follows its current file count.
			return client.resourceLoader.getFileCount();
		}
		
		/** {@inheritDoc} */
		public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
		}

		/** {@inheritDoc} */
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Validate row
			if (rowIndex < 0
				|| rowIndex >= client.resourceLoader.getFileCount())
				return "";
				
			// Get the resource at this index
			UpdateFile updateFile =
				client.resourceLoader.getFile(rowIndex);

			// The version column shows getSource(), the same value initialize() uses for
			// qnext.jar.
			switch (columnIndex) {
				case MODULE_COLUMN:
					textLabel.setText(" " + updateFile.getName());
					return textLabel;
					
				case VERSION_COLUMN:
					textLabel.setText(" " + updateFile.getSource());
					return textLabel;
			}
			
			return "";
		}
	}
}
