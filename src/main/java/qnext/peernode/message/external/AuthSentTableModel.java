/*
 * Supplies a four-column Swing table model whose rows are read live from the owner dialog's
 * getReceivedList(), so row count and cells reflect that list at the moment of each call. Column
 * headers come from skin string-table entries, and two skin icons mark authorized versus pending
 * entries. Every cell is drawn into one shared JLabel, so a value returned by getValueAt is only
 * meaningful until the next call.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.Skin;

import java.text.DateFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

public class AuthSentTableModel extends AbstractTableModel {
	public static final int COLUMN_ID        = 0;
	public static final int COLUMN_NAME      = 1;
	public static final int COLUMN_DATE      = 2;
	public static final int COLUMN_STATUS    = 3;
	public static final int COLUMN_COUNT     = 4;

	private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	protected String[] columnNames = new String[COLUMN_COUNT];

	/**
	 * One label is reused for all cells, so callers must use it before asking for another cell.
	 */
	private JLabel renderer = new JLabel();
	private ExternalAuthorizeDialog owner;
	private ImageIcon viewedIcon, pendingIcon;

	public AuthSentTableModel(ExternalAuthorizeDialog owner) {
		this.owner = owner;

		Skin skin = owner.getPeerMenu().skin.getSkin();
		columnNames[COLUMN_ID]         = skin.findStringTableEntry("protocol.auth.sent.table.Name");
		columnNames[COLUMN_NAME]       = skin.findStringTableEntry("protocol.auth.sent.table.Nick");
		columnNames[COLUMN_DATE]       = skin.findStringTableEntry("protocol.auth.sent.table.Date");
		columnNames[COLUMN_STATUS]     = skin.findStringTableEntry("protocol.auth.sent.table.Status");

		viewedIcon     = Skin.findImage("Protocol.Authorization.Viewed");
		pendingIcon    = Skin.findImage("Protocol.Authorization.Pending");
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * Reports JLabel for each column to match the label getValueAt returns; the empty-string and
	 * "???" results are the exceptions.
	 */
	public Class getColumnClass(int columnIndex) {
		return javax.swing.JLabel.class;
	}

	public int getRowCount() {
		ExternalClientList el = owner.getReceivedList();
		// A null list counts as zero rows instead of throwing.
		return (el!=null) ? el.size() : 0;
	}

	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		ExternalClientList el = owner.getReceivedList();
		if( el==null ) return "";
		ExternalUserInfo uInfo = el.get(rowIndex);
		if( uInfo==null ) return "";

		// Clears any icon left by an earlier column-0 call, so only the first column ever shows an
		// icon.
		renderer.setIcon(null);
		switch( columnIndex ) {
		case COLUMN_ID: 
			// Authorized entries get the viewed icon, and every other entry gets the pending icon.
			renderer.setIcon(uInfo.isAuthorized() ? viewedIcon : pendingIcon);
			// Each text value gets a leading space as padding.
			renderer.setText(" "+uInfo.getName()); 
			return renderer;
		case COLUMN_NAME:   
			renderer.setText(" "+uInfo.getDisplayName());        
			return renderer;

		case COLUMN_DATE:   
			renderer.setText(" "+dateFormat.format(uInfo.getTimestamp()));        
			return renderer;

		case COLUMN_STATUS:   
			renderer.setText(" "+ExternalAuthorizeDialog.viewStatusText(owner.getPeerMenu().skin, uInfo.getStatus()));        
			return renderer;

		default:
			return "???";
		}
	}
}
