package qnext.external.services.common.gui.filetransferdialog.listeners;

import java.awt.event.MouseAdapter;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

import qnext.external.services.common.gui.filetransferdialog.BaseTransferDialog;

/**
 * The columns of a transfer dialog's table header: a column dragged to another place tells the
 * dialog to refresh (onRefresh).
 */
public class TableHeaderListener extends MouseAdapter implements TableColumnModelListener {

	private final BaseTransferDialog dialog;

	public TableHeaderListener(BaseTransferDialog dialog) {
		this.dialog = dialog;
	}

	public void columnMoved(TableColumnModelEvent e) {
		if (e.getFromIndex() != e.getToIndex()) {
			dialog.onRefresh();
		}
	}

	public void columnAdded(TableColumnModelEvent e) {
	}

	public void columnRemoved(TableColumnModelEvent e) {
	}

	public void columnMarginChanged(ChangeEvent e) {
	}

	public void columnSelectionChanged(ListSelectionEvent e) {
	}
}
