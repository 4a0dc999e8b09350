package qnext.external.services.common.gui.list;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.JList;

/**
 * The editor of an item of an editable list (KListEditable).
 */
public interface ListItemEditor extends CellEditor {

	/** The component that edits the value of the list's item at index. */
	Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index);

	/** Called once the editor component is in place; returns whether editing started. */
	boolean startEditing(EventObject event);
}
