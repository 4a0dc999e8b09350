/*
 * Builds a Swing dialog that sends ad hoc queries to the shared BackgroundMediaScanner and prints
 * the results in a read-only text area. The dialog is assembled once: the bottom trace panel, then
 * the top input panel (shared-path, type and key combos, flag checkboxes and a tag/keyword table),
 * then the output area in the centre. The Request button drives runQuery. runQuery turns the
 * filled table rows into a TableQuery and chooses a list or a TreeSet for the results depending on
 * Unique. It hands both to the media library, and printResults then formats what came back.
 * Failures are printed as "!code: message" lines and logged at INFO level.
 */
package qnext.external.services.jukebox.common.medialibrary;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.audio.tag.AudioTagKeys;
import qnext.external.services.lib.data.resource.PropertyMap;
import qnext.external.services.lib.data.resource.Resource;
import qnext.external.services.lib.data.resource.ResourceException;
import qnext.external.services.lib.data.resource.file.FileResource;
import qnext.external.services.lib.external.util.text.PatternComparator;

class QueryDialog implements ActionListener 
{
	private JDialog dialog;
	private JTextArea outputArea;
	private JComboBox keyCombo;
	private JComboBox sharedPathCombo;
	private JCheckBox shortTraceBox;
	private JTable inputTable;
	private JComboBox typeCombo;
	private JButton requestButton;
	private JCheckBox ignoreCaseTagsBox;
	private JCheckBox uniqueBox;
	private JCheckBox clearRequestBox;
	private JCheckBox regexBox;
	private JCheckBox matchAllBox;
	private JComboBox traceByCombo;
	private JCheckBox ignoreCasePropsBox;

	/**
	 * Error codes double as indices into ERROR_MESSAGES and as the number printed after '!';
	 * TAG_COLUMN and KEYWORD_COLUMN sit among them but are table column indices, not error codes.
	 */
	private static final int EMPTY_COLLECTION_ERROR = 0;
	private static final int EMPTY_PROPERTIES_ERROR = 1;
	private static final int TAG_COLUMN = 0;
	private static final int KEYWORD_COLUMN = 1;
	private static final int EMPTY_KEY_ERROR = 2;
	private static final int MEDIA_EXCEPTION = 3;
	private static final int INTERNAL_EXCEPTION = 4;

	private static final String[] ERROR_MESSAGES = new String[] {
			"Empty collection!",
			"Cannot request with empty properties!",
			"Cannot request with empty properties and key!",
			"Media library exception: ",
			"Internal exception: "
	};

	private static final String PROPERTY_TYPE = "Property";
	private static final String RESOURCE_TYPE = "Resource";

	private static final String BY_UID = "By UID";
	private static final String BY_NAME = "By Name";
	private static final String WHOLE = "Whole";

	private static final String NONE = "None";

	/**
	 * Read once when the dialog is built, to fill the shared-path combo, and again on every
	 * request.
	 */
	private static BackgroundMediaScanner mediaLibrary = BackgroundMediaScanner.getInstance();


	public QueryDialog(Frame owner) {
		initDialog(owner);
	}

	/**
	 * Construct the dialog for the first time.
	 */
	private final void initDialog(Frame owner) {
		// The guard makes repeated calls do nothing. dialog must be assigned before the panels are
		// built, because createQueryPanel registers the Request button as this dialog's default
		// button.
		if (null == dialog) {
			dialog = new JDialog(owner);
			dialog.setSize(600, 450);
			dialog.setTitle("Enter query to the Media Library");
			// The listener only traces the close; windowClosed fires after the Close button
			// disposes the dialog.
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) { 
					System.out.println("Query Dlg Closed");
					super.windowClosed(e);
				}
			});
			Container c = dialog.getContentPane();
			c.setLayout(new BorderLayout());

			// Both panels are built before outputArea exists, so nothing may print during
			// construction.
			JPanel init = createButtonPanel();
			c.add(init, BorderLayout.SOUTH);

			JPanel queryPanel = createMainPanel();
			c.add(queryPanel, BorderLayout.NORTH);

			outputArea = new JTextArea();
			JScrollPane outputPane = new JScrollPane(outputArea);
			outputPane.setAutoscrolls(true);
			outputArea.setEditable(false);
			c.add(outputPane, BorderLayout.CENTER);
		}
	}
	
	private JPanel createQueryPanel() {
		//Query panel
		JPanel queryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		queryPanel.add(new JLabel("Shared paths:"));
		sharedPathCombo = new JComboBox();
		sharedPathCombo.setSize(100, 20);
		// "All" is added first as a plain String, which runQuery treats as "query every shared
		// path"; the remaining entries are whatever collectItems returns.
		List sharedPaths = mediaLibrary.collectItems();
		sharedPathCombo.addItem("All");
		for (int i = 0; i < sharedPaths.size(); i++) {
			Object item = sharedPaths.get(i);
			sharedPathCombo.addItem(item);
		}
		queryPanel.add(sharedPathCombo);

		queryPanel.add(new JLabel("Type:"));
		typeCombo = new JComboBox();
		typeCombo.setToolTipText("Type of requested query (for resources or for property)");
		typeCombo.addItem(RESOURCE_TYPE); // default
		typeCombo.addItem(PROPERTY_TYPE);
		queryPanel.add(typeCombo);

		queryPanel.add(new JLabel("Key:"));
		keyCombo = new JComboBox();
		keyCombo.setToolTipText("Property key. Used only when type is '"+PROPERTY_TYPE+"'");
		// NONE is the default key and runQuery maps it to a null key.
		keyCombo.addItem(NONE);
		AudioTagKeys propertyKeys = AudioTagKeys.getInstance();
		for (Enumeration keys = propertyKeys.keys(); keys.hasMoreElements(); ) {
			keyCombo.addItem(keys.nextElement());
		}
		queryPanel.add(keyCombo);

		requestButton = new JButton("Request");
		requestButton.setToolTipText("Request query from Media Library and print results");
		requestButton.setActionCommand(requestButton.getText());
		requestButton.addActionListener(this);
		requestButton.setDefaultCapable(true);
		requestButton.setMnemonic('R');
		queryPanel.add(requestButton);
		
		// Because Request is the default button, pressing Enter anywhere in the dialog runs a
		// query.
		dialog.getRootPane().setDefaultButton(requestButton);
		requestButton.requestFocus();
		return queryPanel;
	}
	
	private JPanel createFlagsPanel() {
		//Flags panel
		JPanel flagsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ignoreCaseTagsBox = new JCheckBox("Ignore Case Tags", true);
		ignoreCaseTagsBox.setToolTipText("Case insensitive comparison of input tags");
		flagsPanel.add(ignoreCaseTagsBox);

		matchAllBox = new JCheckBox("Match All", true);
		matchAllBox.setToolTipText("Found only if match all input tags (AND)");
		flagsPanel.add(matchAllBox);

		regexBox = new JCheckBox("Regular Exp.");
		regexBox.setToolTipText("Perform reqular expressions in comparison of input tags. Allow *, ? and |");
		flagsPanel.add(regexBox);

		uniqueBox = new JCheckBox("Unique", true);
		uniqueBox.setToolTipText("Not add duplicated item in output results");
		flagsPanel.add(uniqueBox);

		ignoreCasePropsBox = new JCheckBox("Ignore Case Props", true);
		ignoreCasePropsBox.setToolTipText("Output properties to be case insensitive. Only if output type is string");
		flagsPanel.add(ignoreCasePropsBox);
		
		return flagsPanel;
	}
	
	private JPanel createInputPanel() {
		JPanel inputPanel = new JPanel(new BorderLayout());
		
		JPanel queryPanel = createQueryPanel();
		inputPanel.add(queryPanel, BorderLayout.NORTH);
		
		JPanel flagsPanel = createFlagsPanel();
		inputPanel.add(flagsPanel, BorderLayout.SOUTH);
		
		return inputPanel;
	}
	
	private JScrollPane createTablePane() {
		// The table gets one row per AudioTagKeys key, in the same order as the key combo, with an
		// empty keyword cell for the user to fill.
		Vector keywords = new Vector();
		AudioTagKeys propertyKeys = AudioTagKeys.getInstance();
		for (Enumeration keys = propertyKeys.keys(); keys.hasMoreElements(); ) {
			Object key = keys.nextElement();
			keywords.add(key);
		}
		TagTableModel tableModel = new TagTableModel(keywords);
		inputTable = new JTable(tableModel);
		inputTable.setToolTipText("Input properties table");
		inputTable.setPreferredScrollableViewportSize(new Dimension(350, 110));
		JScrollPane scrollPane = new JScrollPane(inputTable);
		return scrollPane;
	}
	
	private JPanel createMainPanel() {
		//Main input panel of queries
		JPanel mainPanel = new JPanel(new BorderLayout());
		
		JPanel inputPanel = createInputPanel();
		mainPanel.add(inputPanel, BorderLayout.NORTH);
		
		JScrollPane scrollPane = createTablePane();
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		
		return mainPanel;
	}

	/**
	 * Panel with trace options and the Clear and Close buttons.
	 */
	private JPanel createButtonPanel() {
		JPanel initPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		initPanel.add(new JLabel("Trace by:"));
		traceByCombo = new JComboBox();
		traceByCombo.addItem(BY_UID);
		traceByCombo.addItem(BY_NAME);
		traceByCombo.addItem(WHOLE);
		initPanel.add(traceByCombo);

		shortTraceBox = new JCheckBox("Short trace");
		shortTraceBox.setToolTipText("Trace only general information, no exact resource");
		initPanel.add(shortTraceBox);

		clearRequestBox = new JCheckBox("Clear request");
		clearRequestBox.setToolTipText("Clear output window before each new request");
		initPanel.add(clearRequestBox);

		JButton clearButton = new JButton("Clear");
		clearButton.setMnemonic('C');
		clearButton.setToolTipText("Clear output window");
		clearButton.setActionCommand(clearButton.getText());
		clearButton.addActionListener(this);
		initPanel.add(clearButton);
		
		JButton closeButton = new JButton("Close");
		closeButton.setActionCommand(closeButton.getText());
		closeButton.addActionListener(this);
		initPanel.add(closeButton);
		
		return initPanel;
	}

	public void actionPerformed(ActionEvent e) 
	{
		String cmd = e.getActionCommand();
		// Commands are the button captions set through setActionCommand, compared ignoring case.
		if (cmd.equalsIgnoreCase("Clear")) {
			clearOutput();
		} else if (cmd.equalsIgnoreCase("Request")) {
			// Catching Throwable also covers errors raised while runQuery builds its TableQuery
			// outside its own try, such as an invalid type value or a non-numeric date or size;
			// they print as "!4: " plus the exception message.
			try {
				runQuery();
			} catch (Throwable t) {
				printError(INTERNAL_EXCEPTION, t.getMessage());
				DebugLog.logThrowableAt(t, DebugLog.ErrorLevel.INFO);
			}
		} else if(cmd.equalsIgnoreCase("Close")) {
			dialog.setVisible(false);
			dialog.dispose();
		}
	}

	public void show() {
		dialog.setVisible(true);
	}


	private void runQuery() {
		if (clearRequestBox.isSelected()) {
			clearOutput();
		}
		Object sharedItem = sharedPathCombo.getSelectedItem();
		List paths;
		// Only the literal "All" entry expands to every shared path; any other selection becomes a
		// one-element list.
		if (sharedItem instanceof String && sharedItem.equals("All")) {
			paths = mediaLibrary.collectItems();
		} else {
			paths = new LinkedList();
			paths.add(sharedItem);
		}
		Object key = keyCombo.getSelectedItem();
		if (key.equals(NONE)) {
			key = null;
		} 

		AbstractCollection results;
		// With Unique checked, results go into a TreeSet ordered by ValueComparator, so duplicates
		// collapse; otherwise a LinkedList keeps every hit in arrival order.
		if (uniqueBox.isSelected()) {
			results = new TreeSet(new ValueComparator(ignoreCasePropsBox.isSelected()));
		} else {
			results = new LinkedList();
		}
		
		boolean matchTags = regexBox.isSelected();
		boolean matchAll = matchAllBox.isSelected();
		boolean ignoreCaseTags = ignoreCaseTagsBox.isSelected();

		// Rows with an empty keyword are skipped while the query is built, so the success count is
		// the number of filled rows that were stored.
		TableQuery queryProps = new TableQuery(inputTable, TAG_COLUMN, KEYWORD_COLUMN, matchTags, ignoreCaseTags, matchAll);
		try {
			if (typeCombo.getSelectedItem().equals(RESOURCE_TYPE)) {
				// A resource query needs at least one stored property. If every keyword cell is
				// empty, it prints "!1: Cannot request with empty properties!" and then "!0: Empty
				// collection!" for the untouched results.
				if (queryProps.getSuccessCount() > 0)  {
					mediaLibrary.exportItems(paths, queryProps, results);
				} else {
					printErrorCode(EMPTY_PROPERTIES_ERROR);
				}
			} else {
				// A property query with no table properties falls back to a query holding only the
				// chosen key mapped to null. With no key chosen it prints "!2: ..." and stops.
				if (queryProps.getSuccessCount() <= 0) {
					if (null == key) {
						printErrorCode(EMPTY_KEY_ERROR);
						return;
					} else {
						queryProps = new TableQuery(key, null);
					}
				}
				mediaLibrary.exportItemsTo(paths, queryProps, key, results);
			}
			printResults(results);		
		} catch (Exception e) {
			// Media library failures print as "!3: " followed by the exception message.
			printError(MEDIA_EXCEPTION, e.getMessage());
			DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.INFO);
		}
	}

	private final void printResults(Collection results) {
		// A null or empty collection prints "!0: Empty collection!" and nothing else.
		if (null == results || results.size() <= 0) {
			printErrorCode(EMPTY_COLLECTION_ERROR);
			return;
		} else {
			printLine("Found: " + results.size());
			if (shortTraceBox.isSelected()) {
				printLine("=========");
				return;
			}
			// More than 200 results asks for confirmation. Answering No, or closing the prompt,
			// leaves only the "Found" line without the closing separator.
			if (results.size() > 200) {
				if (JOptionPane.showConfirmDialog(dialog, "Found: " + results.size() + ". ",
					"Are you sure for long trace?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return;
				}
			}
		}
		int count = 0;
		// count advances in the loop update, so results are numbered from 0, for example "\t0=..."
		// for the first item.
		for (Iterator i = results.iterator(); i.hasNext(); ++count) {
			Object res = i.next();
			Object val;
			// The trace mode is read for each item, so a change made while the confirmation prompt
			// is open still applies.
			Object param = traceByCombo.getSelectedItem();
			if (res instanceof Resource) {
				Resource resource = (Resource)res;
				if (BY_NAME.equals(param)) {
					val = resource.get("name");
				} else if (BY_UID.equals(param)) {
					val = resource.getUid();
				} else {
					val = res; // whole
				}
			} else {
				// Non-Resource results, such as plain property values, are printed as they are,
				// whatever the trace mode.
				val = res; 
			}
			printLine("\t" + count + "=" + val);
		}
		printLine("=========");
	}

	private final void printErrorCode(int errorCode) {
		String errorMessage = ERROR_MESSAGES[errorCode];
		printError(errorCode, errorMessage);
	}

	private final void printError(int errorCode, String message) {
		// For example, code 1 prints "!1: Cannot request with empty properties!".
		String firstLine = "!" + errorCode + ": ";
		printLine(firstLine + message);
	}

	private final void printLine(String text) {
		print(text, true);
	}

	private final void print(String text, boolean newLine) {
		if (newLine) {
			outputArea.append(text + '\n');
		} else {
			outputArea.append(text);
		}
	}

	private void clearOutput() {
		outputArea.setText("");
	}

	/**
	 * Turns a wildcard tag into a regex. '?' matches one character and '*' any run. '|' is left
	 * unescaped so it still separates alternatives, and other metacharacters are escaped. For
	 * example, "a*b?" becomes "a.*b.", or "(?iu)a.*b." with ignoreCase.
	 */
	private static final String toRegex(String tag, boolean ignoreCase) {
		char[] items = tag.toCharArray();
		// Twice the tag length is only an initial capacity; the buffer grows if escaping needs
		// more.
		StringBuffer buf = new StringBuffer(items.length *2); // approximate buffer size
		if (ignoreCase) {
			buf.append("(?iu)");
		}
		for (int i = 0; i < items.length; i++) {
			switch(items[i]) {
			case '\\':
				// A literal backslash is doubled so it matches itself instead of escaping the
				// following character.
				buf.append("\\\\");
				break;
			case '?':
				buf.append(".");
				break;
			case '*':
				buf.append(".*");
				break;
			default:
				if ("+()^$.{}[]".indexOf(items[i]) >= 0) {
					buf.append("\\");
				}
				buf.append(items[i]);
			}
		}
		return buf.toString();
	}


	/**
	 * Builds a PropertyMap from the dialog's input table, or from fixed key/value pairs. It counts
	 * how many properties were actually stored so that runQuery can reject an empty query.
	 */
	static class TableQuery extends PropertyMap
	{
		private int successCount = 0;
		private static final AudioTagKeys PROPERTY_KEYS = AudioTagKeys.getInstance(); 
		
		public TableQuery(JTable table, int keyColumn, int valueColumn, 
				boolean matchTags, boolean ignoreCase, boolean matchAll) 
		{
			// With Regular Exp. checked, values become regex strings and the map gets a
			// PatternComparator; otherwise it gets no comparator and values are stored in typed
			// form.
			super(matchTags ? new PatternComparator(true) : null, matchAll);
			for (int i = 0; i < table.getRowCount(); i++) {
				Object key = table.getValueAt(i, keyColumn);
				String val = (String)table.getValueAt(i, valueColumn);
				// Null or empty keyword cells are skipped entirely, so they never reach
				// putProperty and never count.
				if (null != val && false == "".equals(val)) {
					Object propVal;
					if (matchTags) {
						propVal = toRegex(val, ignoreCase);
					} else {
						// The type tag accepts only "0" (file mask) or "1" (directory mask); any
						// other text throws, and the whole query is abandoned.
						if (key.equals(PROPERTY_KEYS.typeKey)) {
							if (val.equals("0")) {
								propVal = FileResource.fileMask();
							} else if (val.equals("1")) {
								propVal = FileResource.dirMask();
							} else {
								throw new IllegalStateException("Invalid tag: "+ key);
							}
						} else if (key.equals(PROPERTY_KEYS.dateKey) || key.equals(PROPERTY_KEYS.sizeKey)) {
							// Date and size must be decimal longs; a value such as "12k" throws
							// NumberFormatException, which is not caught here.
							propVal = Long.valueOf(val);
						} else {
							propVal = val;
						}
					}
					putProperty(key, propVal);
				}
			}
		}

		/**
		 * Used by runQuery for a key-only property query, where the value is null.
		 */
		TableQuery(Object key, Object value) {
			super(singletonMap(key, value));
		}

		TableQuery(Object[][] props) {
			super(toMap(props), null);
		}


		TableQuery(Object[][] props, Comparator comparator) {
			super(toMap(props), comparator);
		}
		
		public int getSuccessCount() {
			return successCount;
		}

		@Override
		protected void putProperty(Object key, Object val) {
			try {
		
				super.putProperty(key, val);
				successCount++;
			} catch (ResourceException e) {
				DebugLog.log(e.getMessage(), DebugLog.ErrorLevel.WARN, false);
			}
		}

		private static Map singletonMap(Object k, Object val) {
			Map map = new HashMap();
			map.put(k, val);
			return map;
		}

		/**
		 * Each row supplies key at index 0 and value at index 1; a later row with the same key
		 * replaces the earlier value.
		 */
		private static Map toMap(Object[][] propsTable) {
			Map map = new HashMap(propsTable.length);
			for (int i = 0; i < propsTable.length; i++) {
				Object[] row = propsTable[i];
				map.put(row[0], row[1]);
			}
			return map;
		}
	}

	/**
	 * Table model holding a fixed grid: one row per keyword passed in, with the tag in column 0
	 * and an initially empty keyword string in column 1.
	 */
	private static class TagTableModel extends AbstractTableModel 
	{
		private final String[] columnNames = {"Tag", "Keyword"};
		private Object[][] data;

		public TagTableModel(Collection keywords) {
			data = new Object[keywords.size()][2];
			int row = 0;

			for (Iterator i = keywords.iterator(); i.hasNext(); ++row) {
				data[row][TAG_COLUMN] = i.next();
				data[row][KEYWORD_COLUMN] = "";
			}
		}

		@Override
		public String getColumnName(int col) 
		{
			return columnNames[col];
		}

		public int getColumnCount() {return columnNames.length;}

		public int getRowCount() {return data.length;}

		@Override
		public boolean isCellEditable(int row, int col) 
		{
			// Only the Keyword column is editable, so tags cannot be changed in the table.
			return col != 0;
		}

		public Object getValueAt(int row, int col) 
		{
			return data[row][col];
		}

		@Override
		public void setValueAt(Object object, int row, int col) 
		{
			data[row][col] = object;
			// Firing the update makes the JTable repaint the edited cell.
			fireTableCellUpdated(row, col);
		}
	}

	private static class ValueComparator implements Comparator
	{
		private final boolean ignoreCase;
		public ValueComparator(boolean ignoreCase) {
			this.ignoreCase = ignoreCase;
		}
		/**
		 * Equal objects always compare as 0. Strings are compared ignoring case when asked, so
		 * with ignoreCase "Rock" and "rock" give 0 and a TreeSet keeps only the first. Everything
		 * else is ordered by its String.valueOf form.
		 */
		public int compare(Object val, Object otherVal) {
			if (val.equals(otherVal)) {
				return 0;
			} else if (ignoreCase && val instanceof String && otherVal instanceof String) {
				return ((String)val).compareToIgnoreCase((String)otherVal);
			} else {
				// already equality has been checked
				return String.valueOf(val).compareTo(String.valueOf(otherVal));
			}
		}
	}
}
