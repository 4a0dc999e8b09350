package qnext.external.services.common.gui.filetransferdialog.listeners;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.common.gui.filetransferdialog.BaseTransferDialog;

/**
 * Input on a transfer dialog's table: a settled change of the selected rows updates the dialog's
 * buttons and tells it of the selection (onRowsSelected, or onSelectionCleared when none is left);
 * a double click on a row presses the dialog's action button when that is enabled.
 */
public class TableInputListener extends MouseAdapter implements ComponentListener, KeyListener,
		ListSelectionListener {

	private final BaseTransferDialog dialog;

	public TableInputListener(BaseTransferDialog dialog) {
		this.dialog = dialog;
	}

	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}
		dialog.updateButtonStates();
		if (0 == dialog.getTable().getSelectedRowCount()) {
			dialog.onSelectionCleared();
		} else {
			dialog.onRowsSelected();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		AbstractButton action = dialog.getActionButton();
		if (2 == e.getClickCount() && SwingUtilities.isLeftMouseButton(e)
				&& dialog.getTable().rowAtPoint(e.getPoint()) >= 0 && action.isEnabled()) {
			action.doClick();
		}
	}

	public void componentResized(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}
}
