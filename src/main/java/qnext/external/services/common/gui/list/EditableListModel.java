package qnext.external.services.common.gui.list;

import javax.swing.ListModel;

/**
 * The model of an editable list (KListEditable): which rows may be edited, and where an edited
 * value goes.
 */
public interface EditableListModel extends ListModel {

	boolean isCellEditable(int row);

	void setValueAt(Object value, int row);
}
