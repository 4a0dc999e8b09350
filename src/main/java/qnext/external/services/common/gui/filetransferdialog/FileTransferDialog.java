/*
 * Concrete transfer dialog. Its flags show the remove, pause and view buttons and hide explore,
 * and bindActions wires those buttons to pass the ids of the selected rows to the TransferListener
 * stored by showDialog. showDialogForMode wraps showDialog and, in sync mode, drops the title
 * column from the table's view. updateButtonStates adds the pause button's rule to the base rules.
 */
package qnext.external.services.common.gui.filetransferdialog;

import com.zalrelix.skin.SkinException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import qnext.external.services.common.gui.filetransferdialog.rows.TransferRow;
import qnext.external.services.common.gui.skin.SkinContext;

public class FileTransferDialog extends BaseTransferDialog {

	public static final int MODE_DOWNLOAD = 0;
	public static final int MODE_UPLOAD = 1;
	public static final int MODE_SYNC = 2;

	public FileTransferDialog(SkinContext skinContext) throws SkinException {
		super(skinContext);
	}

	/**
	 * JTable.removeColumn takes the title out of the table's column model only, so the model's
	 * rows still hold their titles; other modes keep every column.
	 */
	public boolean showDialogForMode(TransferListener listener, int mode) {
		boolean result = super.showDialog(listener);
		if (mode == MODE_SYNC) {
			TableColumn column = view.getFileTable().getColumnModel()
					.getColumn(TransferRow.COL_TITLE);
			view.getFileTable().removeColumn(column);
		}
		return result;
	}

	@Override
	protected void initButtonStates() {
		// Index 6 keeps its default false; with applyButtonStates these flags show components 2, 3
		// and 4.
		buttonStates[0] = false;
		buttonStates[1] = false;
		buttonStates[2] = true;
		buttonStates[4] = true;
		buttonStates[5] = false;
		buttonStates[3] = true;
		buttonStates[7] = false;
	}

	@Override
	protected void bindActions() {
		view.getRemoveButton().setVisible(buttonStates[2]);
		// Ids are read before the rows go, since removal shifts the indexes. The listener gets
		// them with deleteFile true, then row 0 is selected if any rows remain.
		view.getRemoveButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				JTable table = view.getFileTable();
				long[] ids = getModel().getIds(table.getSelectedRows());

				if (listener != null && ids != null && ids.length > 0) {
					listener.onRowsRemoved(ids, true);
				}

				getModel().removeRowsAt(table.getSelectedRows());

				if (getModel().getRowCount() > 0) {
					table.addRowSelectionInterval(0, 0);
				}
			}
		});

		view.getPauseButton().setVisible(buttonStates[3]);
		// Sends the selected ids through onResume; nothing is sent when no row is selected or no
		// listener is stored.
		view.getPauseButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// resume selected transfers
				long[] ids = getModel().getIds(view
						.getFileTable().getSelectedRows());

				if (listener != null && ids != null && ids.length > 0) {
					listener.onResume(ids);
				}
			}
		});

		view.getViewButton().setVisible(buttonStates[4]);
		// Sends the selected ids through onPause, with the same guards as the pause button.
		view.getViewButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// pause selected transfers
				long[] ids = getModel().getIds(view
						.getFileTable().getSelectedRows());

				if (listener != null && ids != null && ids.length > 0) {
					listener.onPause(ids);
				}
			}
		});

		view.getExploreButton().setVisible(buttonStates[5]);
	}

	@Override
	public void updateButtonStates() {
		super.updateButtonStates();
		JTable table = view.getFileTable();

		// Pause is enabled only when every selected row is paused or isComplete2, and disabled
		// with no selection. setEnabled is called only when the state changes.
		boolean shouldResume = getModel().canRetryRows(
				table.getSelectedRows());

		if (shouldResume != view.getPauseButton().isEnabled()) {
			view.getPauseButton().setEnabled(shouldResume);
		}
	}
}
