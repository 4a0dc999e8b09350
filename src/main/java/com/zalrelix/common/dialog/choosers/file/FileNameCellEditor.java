package com.zalrelix.common.dialog.choosers.file;

import com.zalrelix.common.dialog.util.FileInfo;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import qnext.services.api.SkinAPI;

/**
 * Edits a file name in the details table of the file chooser, in a text field of the skin. An
 * edit starts only while the file chooser allows it (rename).
 */
class FileNameCellEditor extends AbstractCellEditor implements TableCellEditor
{
	final JTextField textField;

	/** the file whose name is edited */
	FileInfo editedItem;

	private final JTable table;

	private boolean editingAllowed = false;

	public FileNameCellEditor(JTable table, SkinAPI skinAPI)
	{
		this.table = table;
		this.textField = skinAPI.getUtility().createTemplateTextField();
	}

	public void setEditingAllowed(boolean allowed)
	{
		editingAllowed = allowed;
	}

	public boolean isCellEditable(EventObject e)
	{
		return editingAllowed;
	}

	/**
	 * Starts editing the name of a row, with the whole name selected.
	 */
	public void editRow(int row)
	{
		if (row >= 0 && table.editCellAt(row, 0))
		{
			textField.selectAll();
			textField.requestFocus();
		}
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		editedItem = (FileInfo) value;
		textField.setText(value.toString());
		return textField;
	}

	public Object getCellEditorValue()
	{
		return textField.getText();
	}
}
