package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.common.AccountInfo;
import qnext.client.server.QNextServer;

/** Manages the search results. */
public class UserSearchPane extends DefaultControlPaneBridge {
	private QNextServer client = null;
	private SkinControlPanel controlPanel = null;
	private boolean ready = false;
	private InstanceButton selectButton = null;
	private InstanceTable resultsTable = null;
	/**
	 * Set by populate(). selectCurrentRow() passes the chosen result to its listener.
	 */
	private SearchControlPane searchHandler = null;
	/**
	 * Row i of the table shows results[i]. It stays null until populate() runs.
	 */
	private AccountInfo[] results = null;
	/** The click listener currently installed on the results table. */
	private MouseAdapter clickAdapter = null;

	/** Constructs the search results pane. */
	public UserSearchPane(QNextServer client) {
		// The client supplies the skin string table for the column headers.
		this.client = client;
	}

	// Component classes used to look up components in the skin.
	private static Class cachedInstanceButtonClass = InstanceButton.class;
	private static Class cachedInstanceTableClass = InstanceTable.class;
	private static Class cachedJLabelClass = JLabel.class;
	
	/** Locates components in the skin.
	@return true if components were successfully located in the skin; false
	otherwise. */
	public boolean initialize(SkinControlPanel controlPanel,
		FrameTemplate template) {
		this.controlPanel = controlPanel;
		selectButton = (InstanceButton)controlPanel.findComponent(
			template, "SEARCH_RESULTS.select", cachedInstanceButtonClass);
		resultsTable = (InstanceTable)controlPanel.findComponent(
			template, "SEARCH_RESULTS.results", cachedInstanceTableClass);

		// Single selection, so getSelectedRow() names the one row to pass on.
		if (resultsTable != null)
			resultsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Returns true only when both components were found.
		return selectButton != null && resultsTable != null;
	}
	
	/** Select the row. */
	private void selectCurrentRow() {
		// Get the selected row index
		int index = resultsTable.getSelectedRow();
		
		// Nothing selected
		if (index < 0)
			return;
		
		// Invoke the listener for the search pane
		searchHandler.getListener().onSearchResult(results[index]);
	}
	
	/** Handles an action from the skin.
	@param query The Instance object that queried.
	@param parameters The parameters of the query.
	@param numParameters The number of parameters, including the name. */
	public void parseAction(InstanceQuery query, String[] parameters,
		int numParameters) {
		// parameters[2] holds the action name, so at least three entries are needed.
		if (numParameters > 2 && parameters[2].equalsIgnoreCase("select"))
			selectCurrentRow();
	}
	
	/** Handles a click. A left-button double-click selects the row. */
	private void handleClick(MouseEvent event) {
		// If a double-click...
		if (event.getButton() == event.BUTTON1
			&& event.getClickCount() == 2)
			selectCurrentRow();
	}

	/** Adds the search results to the list. */
	public void populate(SearchControlPane searchHandler, AccountInfo[] results) {
		this.searchHandler = searchHandler;
		// Both fields are stored on the caller's thread. The table set-up is deferred through
		// Toolbox.invokeLater and reads them later.
		this.results = results;
		
		Toolbox.invokeLater(new Runnable() {
			public void run() {
				// With auto-resize off, the preferred widths below are kept as given. They total
				// 65+90+140+6*80 = 775.
				resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
				// Create and assign the renderer
				DefaultTableCellRenderer renderer = new ResultCellRenderer();
				// Registered for JLabel because getColumnClass reports JLabel for every column.
				resultsTable.setDefaultRenderer(cachedJLabelClass, renderer);
	
				// Install a mouse listener to listen for clicks in the
				// list.
				MouseAdapter adapter = new MouseAdapter() {
					public void mouseClicked(MouseEvent event) {
						handleClick(event);
					}
				};
				// A left double-click selects the row through handleClick().
				resultsTable.removeMouseListener(clickAdapter);
				clickAdapter = adapter;
				resultsTable.addMouseListener(adapter);
							
				// Create a table model and set it
				ResultsTableModel tableModel = new ResultsTableModel();
				// The model reads results when it renders, so results must be assigned before this
				// runs.
				resultsTable.setModel(tableModel);

				// Set column widths
				resultsTable.getColumn(
					tableModel.columnNames[ResultsTableModel.UID]).
					setPreferredWidth(65);
				// getColumn matches by header text, which comes from columnNames. Two equal header
				// strings would resolve to the same column.
				resultsTable.getColumn(
					tableModel.columnNames[ResultsTableModel.USERNAME]).
					setPreferredWidth(90);
				resultsTable.getColumn(
					tableModel.columnNames[ResultsTableModel.EMAIL]).
					setPreferredWidth(140);
				resultsTable.getColumn(
					tableModel.columnNames[ResultsTableModel.FIRST]).
					setPreferredWidth(80);
				resultsTable.getColumn(
					tableModel.columnNames[ResultsTableModel.MIDDLE]).
					setPreferredWidth(80);
				resultsTable.getColumn(
					tableModel.columnNames[ResultsTableModel.LAST]).
					setPreferredWidth(80);
				resultsTable.getColumn(
					tableModel.columnNames[ResultsTableModel.CITY]).
					setPreferredWidth(80);
				resultsTable.getColumn(
					tableModel.columnNames[ResultsTableModel.STATE]).
					setPreferredWidth(80);
				resultsTable.getColumn(
					tableModel.columnNames[ResultsTableModel.COUNTRY]).
					setPreferredWidth(80);
			
				// Select row zero
				resultsTable.changeSelection(0, 0, false, false);
			}
		});
	}
	
	/** Returns the initial query object to receive input focus. */
	public InstanceQuery getInitialFocus() {
		return resultsTable;
	}

	/** Called after the page is hidden. */
	public void hide() {
	}

	/** Called before the page is made visible. */
	public void show() {
	}

	/** A cell renderer for the results list */
	public class ResultCellRenderer extends DefaultTableCellRenderer {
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
				// The model returns its own shared label as the cell value, so this label is the
				// one painted. It is restyled on every call.
				JLabel newRenderer = (JLabel)value;
				newRenderer.setFont(baseRenderer.getFont());
				newRenderer.setOpaque(baseRenderer.isOpaque());
				
				// super was called with isSelected false, so the selection colours are taken from
				// resultsTable here.
				if (isSelected) {
					newRenderer.setBackground(
						resultsTable.getSelectionBackground());
					newRenderer.setForeground(
						resultsTable.getSelectionForeground());
				}	
				else {
					newRenderer.setBackground(baseRenderer.getBackground());
					newRenderer.setForeground(baseRenderer.getForeground());
				}
				
				return newRenderer;
			}
			
			// Non-label values, such as the "" returned for a bad row or column, use the default
			// component.
			return baseRenderer;
		}
	}

	/** Provides a model containing the search results. */
	public class ResultsTableModel extends AbstractTableModel {
		// Columns for display
		public static final int UID = 0;
		/**
		 * These indices must match the order of columnNames and the cases in getValueAt.
		 */
		public static final int USERNAME = 1;
		public static final int EMAIL = 2;
		public static final int FIRST = 3;
		public static final int MIDDLE = 4;
		public static final int LAST = 5;
		public static final int CITY = 6;
		public static final int STATE = 7;
		public static final int COUNTRY = 8;

		// Column headers
		protected String[] columnNames = {
			client.skin.findStringTableEntry(
			"controlpanel.usresults.UID"),
			client.skin.findStringTableEntry(
			"controlpanel.usresults.Username"),
			client.skin.findStringTableEntry(
			"controlpanel.usresults.Email"),
			client.skin.findStringTableEntry(
			"controlpanel.usresults.First"),
			client.skin.findStringTableEntry(
			"controlpanel.usresults.Middle"),
			client.skin.findStringTableEntry(
			"controlpanel.usresults.Last"),
			client.skin.findStringTableEntry(
			"controlpanel.usresults.City"),
			client.skin.findStringTableEntry(
			"controlpanel.usresults.State"),
			client.skin.findStringTableEntry(
			"controlpanel.usresults.Country"),
		};

		/** A right-aligned label. */
		private JLabel rightAlignedLabel = new JLabel("", JLabel.RIGHT);
		
		/** A centered label to hold the uid. */
		private JLabel uidLabel = new JLabel("", JLabel.CENTER);
		
		/** An label to display general text. */
		private JLabel textLabel = new JLabel();
		
		/** {@inheritDoc} */
		public int getColumnCount() {
			// Nine headers give nine columns.
			return columnNames.length;
		}

		/** {@inheritDoc} */
		public Class getColumnClass(int columnIndex) {
			return cachedJLabelClass;
		}
		
		/** {@inheritDoc} */
		public int getRowCount() {
			// Dereferences results, so the model is only valid after populate() has assigned them.
			return results.length;
		}
		
		/** {@inheritDoc} */
		public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
		}

		/** {@inheritDoc} */
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Validate row
			if (rowIndex < 0 || rowIndex >= results.length)
				return "";
				
			AccountInfo account = results[rowIndex];

			// The same label objects serve every cell. Each call overwrites the text, so a
			// returned label is good only until the next call.
			switch (columnIndex) {
				case UID:
					// The uid is centred. The text columns get one leading space as padding.
					uidLabel.setText(account.getUid());
					return uidLabel;
					
				case USERNAME:
					textLabel.setText(" " + account.getUsername());
					return textLabel;
					
				case FIRST:
					textLabel.setText(" " + account.getFirstName());
					return textLabel;
					
				case MIDDLE:
					textLabel.setText(" " + account.getMiddleName());
					return textLabel;
					
				case LAST:
					textLabel.setText(" " + account.getLastName());
					return textLabel;
					
				case CITY:
					textLabel.setText(" " + account.getCity());
					return textLabel;
					
				case STATE:
					textLabel.setText(" " + account.getState());
					return textLabel;
					
				case COUNTRY:
					textLabel.setText(" " + account.getCountry());
					return textLabel;
					
				// The email is shown only when getShowEmail() equals "1". Otherwise a single space
				// leaves the cell blank.
				case EMAIL:
					// Only display the email address if allowed
					if (account.getShowEmail().equals("1"))
						textLabel.setText(" " + account.getEmail());
					else
						textLabel.setText(" ");
					return textLabel;
			}
			
			// An unknown column yields "", which the renderer draws with its default component.
			return "";
		}
	}
}
