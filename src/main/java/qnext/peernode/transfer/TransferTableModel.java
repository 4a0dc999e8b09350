/*
 * Adapts a transfer window's event list to a Swing table: each row is one FileEvent read from
 * session.eventList when asked for, and each cell is drawn by filling in one of three shared
 * JLabels with text from the skin's string table. Column headers are looked up once in the
 * constructor, while row count and cell values are read from the live list on every call. Status
 * cells turn numeric status and reason codes into string-table entries, and for two status codes
 * return an Integer percentage instead of a label when a rate is known.
 */
package qnext.peernode.transfer;

import com.zalrelix.skin.Skin;
import com.zalrelix.utility.Toolbox;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

/**
 * class to implement the transfer table model
 */
public class TransferTableModel extends AbstractTableModel {
	// column names
	public static final int COL_NAME = 0;
	public static final int COL_SIZE = 1;
	public static final int COL_ACTION = 2;
	public static final int COL_SPEED = 3;
	public static final int COL_STATUS = 4;
	public static final int COL_PROGRESS = 5;

	// column names
	protected String [] columnNames = new String[5];

	// status
	private JLabel statusLabel = new JLabel("", SwingConstants.RIGHT);
	/**
	 * These labels are reused on every call, so a returned label holds its text only until the
	 * next getValueAt call; statusLabel serves the size, speed and status columns alike.
	 */
	private JLabel directionLabel = new JLabel("", SwingConstants.CENTER);
	private JLabel nameLabel = new JLabel();

	// session
	private PeerFileTransferWindow session = null;

	// strings
	private Skin skin;

	// cached class literal
	static Class jLabelClass;

	/**
	 * constructor
	 */
	public TransferTableModel(PeerFileTransferWindow session){
		// The session supplies both the skin for every lookup and the event list behind the rows,
		// so it must be non-null.
		this.session = session;

		// get the skin for the string table
		skin = session.getPeerMenuAPI().skin.getSkin();

		// create columns
		columnNames[COL_NAME] = skin.findStringTableEntry("ft.name");
		columnNames[COL_SIZE] = skin.findStringTableEntry("ft.size");
		columnNames[COL_ACTION] = skin.findStringTableEntry("ft.action");
		columnNames[COL_SPEED] = skin.findStringTableEntry("ft.speed");
		// Only indices 0 to 4 are filled, so the array length of five is the reported column count
		// and COL_PROGRESS (5) has no header.
		columnNames[COL_STATUS] = skin.findStringTableEntry("ft.status");
	}

	/**
	 * get column count
	 */
	public int getColumnCount() { return columnNames.length; }

	/**
	 * every column is reported as a JLabel
	 */
	public Class getColumnClass(int col) { return jLabelClass == null ? (jLabelClass = loadClass("javax.swing.JLabel")) : jLabelClass; }

	/**
	 * get the row count
	 */
	public int getRowCount() { return session.eventList.size(); }

	/**
	 * return the name of the column
	 */
	public String getColumnName(int col) {
		// An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		return columnNames[col];
	}

	/**
	 * return the value at the cell
	 */
	public Object getValueAt(int row, int column) {
		// out of bounds
		if(row < 0 || row >= session.eventList.size()) return "";

		// lookup
		FileEvent event = (FileEvent) session.eventList.getEvent(row);
		// Rows outside 0..size-1 and null events both yield an empty string rather than a label.
		if(event == null) return ""; 

		switch(column) {
		// return file name
		case COL_NAME:
			// The leading space pads the name away from the icon.
			nameLabel.setText(" " + event.getFilename());
			nameLabel.setIcon(event.getIcon());
			return nameLabel;

			// return file size
		case COL_SIZE:
			statusLabel.setText(Toolbox.bytesToDisplay(event.getSize(), 
					skin.findStringTableEntry("ft.B"), 
					skin.findStringTableEntry("ft.KB"), 
					skin.findStringTableEntry("ft.MB")));        	
			return statusLabel;

			// return direction
		case COL_ACTION:
			if(event.isSender()) {
				directionLabel.setText(skin.findStringTableEntry("ft.send"));
			}
			else {
				directionLabel.setText(skin.findStringTableEntry("ft.receive"));
			}
			return directionLabel;

			// return speed
		case COL_SPEED:
			// A zero rate shows a single space, so the cell stays blank instead of showing a zero.
			if(event.getBPS() == 0) 
				statusLabel.setText(" ");
			else
				statusLabel.setText(Toolbox.bytesToDisplay(event.getBPS(), 
						skin.findStringTableEntry("ft.Bps"), 
						skin.findStringTableEntry("ft.KBps"), 
						skin.findStringTableEntry("ft.MBps")));
			return statusLabel;

			// return status
		case COL_STATUS:
			// Each status code picks one string-table entry; codes not listed fall to the default
			// and clear the label.
			switch(event.getStatus()) {
			case 1:{
				statusLabel.setText(skin.findStringTableEntry("ft.pending.accept")); 
				return statusLabel;
			}
			case 2:{
				statusLabel.setText(skin.findStringTableEntry("ft.accept.remove"));
				return statusLabel;
			}
			case 3: {
				statusLabel.setText(skin.findStringTableEntry("ft.declined"));
				return statusLabel;
			}
			// With a nonzero rate the cell is an Integer from getPercent, not a JLabel; with a
			// zero rate the text label is shown instead.
			case 4: {
				// percentage
				if(event.getBPS() != 0) return new Integer(event.getPercent());

				// stringstatus
				statusLabel.setText(skin.findStringTableEntry("ft.sending"));
				return statusLabel;
			}
			case 5: {
				// percentage
				if(event.getBPS() != 0) return new Integer(event.getPercent());

				// stringstatus
				statusLabel.setText(skin.findStringTableEntry("ft.receiving"));
				return statusLabel;
			}
			case 7: {
				statusLabel.setText(skin.findStringTableEntry("ft.connecting"));
				return statusLabel;
			}
			case 10: {
				// The reason is read only for status 10; any reason other than 1 to 4 shows the
				// ft.incomplete entry.
				switch(event.getReason()) {
				case 2:
					statusLabel.setText(skin.findStringTableEntry("ft.connect.failed"));
					return statusLabel;
				case 1:          
					statusLabel.setText(skin.findStringTableEntry("ft.file.error"));
					return statusLabel;
				case 3:          
					statusLabel.setText(skin.findStringTableEntry("ft.fail.cancel"));
					return statusLabel;
				case 4:          
					statusLabel.setText(skin.findStringTableEntry("ft.file.security"));
					return statusLabel;
				default:
					statusLabel.setText(skin.findStringTableEntry("ft.incomplete"));
					return statusLabel;
				}
			}
			case 11: {
				statusLabel.setText(skin.findStringTableEntry("ft.success"));
				return statusLabel;
			}

			case 12: {
				String txt;
				if(event.getLocalPause()) 
					txt = skin.findStringTableEntry("ft.local.pause");
				else 
					txt = skin.findStringTableEntry("ft.remote.pause");

				statusLabel.setText(txt);
				return statusLabel;

			}
			case 13: {
				statusLabel.setText(skin.findStringTableEntry("ft.negotiating"));
				return statusLabel;                
			}
			case 6: {
				statusLabel.setText(skin.findStringTableEntry("ft.queued"));
				return statusLabel;                
			}
			case 14: {
				statusLabel.setText(skin.findStringTableEntry("ft.reconnect"));
				return statusLabel;
			}
			default:{
				statusLabel.setText("");
				return statusLabel;                
			}
			}
		}

		// show unknown
		return "???";
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so getColumnClass needs
	 * no throws clause; its result is cached in jLabelClass after the first call.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
