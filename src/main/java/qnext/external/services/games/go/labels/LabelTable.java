/*
 * Keeps the move list shown in the panel: one SelectionTable backed by a LabelTableModel, where
 * each entry is a numbered row of text. Moves are added as coordinate strings and passes and
 * resignations as localised strings. Every addition scrolls the table to its end, and dispose
 * clears the rows and closes the table.
 */
package qnext.external.services.games.go.labels;

import com.zalrelix.skin.InstanceScrollPane;

import javax.swing.ScrollPaneConstants;

import qnext.external.services.games.go.client.ui.GoBoardPanel;
import qnext.external.services.games.go.common.support.GoStrings;
import qnext.external.services.table.TypeMismatchException;
import qnext.external.services.table.ui.SelectionTable;
import qnext.external.services.util.logging.ErrorLogger;
import qnext.services.api.SkinAPI;

public class LabelTable {

    private int columnWidth;

    private SelectionTable selectionTable;
    
    private LabelTableModel model;

	private SkinAPI skin;

    /**
     * Column letter is 'A' plus the index: 0 gives "A" and 7 gives "H".
     */
    public static String columnLabel(int column) {
        char ch = (char) ((int) 'A' + column);
        StringBuffer buf = new StringBuffer();
        buf.append(ch);
        return buf.toString();
    }


    public LabelTable(GoBoardPanel panel) {
        selectionTable = SelectionTable.create (panel.getMoveListPanel(), panel.getMoveListStyle());
        model = new LabelTableModel();
        skin = panel.getSkinApi();        
        columnWidth = panel.getMoveNumColumnWidth();
        setup();
    }

    private void setup() {
        selectionTable.setModel(model);
        
        // Expects the table to sit in a viewport inside an InstanceScrollPane; the border is
        // removed and horizontal scrolling turned off.
        InstanceScrollPane sc = (InstanceScrollPane) (selectionTable.getParent().getParent());
        if (null != sc) {
            sc.setBorder(null);
            sc.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        }
        // The number column is fixed at the panel's move-number width, both preferred and maximum.
        selectionTable.getColumn(selectionTable.getColumnName(0)).setPreferredWidth(columnWidth);
        selectionTable.getColumn(selectionTable.getColumnName(0)).setMaxWidth(columnWidth);
        // Hides the header by hiding its container.
        selectionTable.getTableHeader().getParent().setVisible(false);
        model.installRenderers(selectionTable);
    }

    public void pass(int moveIndex) {
        addRow(localize(GoStrings.PASS));
    }

    public void resign(int moveIndex) {
        addRow(localize(GoStrings.RESIGN));
    }

    public void addRow(String txt) {
        try {
            model.addLabel(txt);
        } catch (TypeMismatchException e) {
            ErrorLogger.log(e);
        }
        SelectionTable.scrollToEnd (selectionTable);
    }

    public void addCoordinate(int column, int row, int color) {
        // Get column and row and create label
		addRow(columnLabel(column) + (row+1)  );
    }

    public void clear() {
        model.clearRows();
    }
    
    private String localize (Integer value) {
    	return GoStrings.localize(skin, value);
    }

    public void dispose() {
        clear();
        selectionTable.close();
    }
}
