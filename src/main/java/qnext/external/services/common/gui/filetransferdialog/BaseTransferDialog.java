/*
 * Drives a skinned dialog that lists file transfers in a table. The constructor takes the view
 * from the skin layout, builds the TransferTableModel and lets the subclass fill buttonStates.
 * showDialog must then be called to wire the table, listeners and buttons, and it stores the
 * TransferListener the dialog reports to. The close button only hides the dialog, which reaches
 * componentHidden: completed rows go to the listener and leave the model, then the close is
 * reported. destroy tears the dialog down once, however often it is called.
 */
package qnext.external.services.common.gui.filetransferdialog;

import com.zalrelix.skin.SkinException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

import qnext.external.services.common.gui.filetransferdialog.listeners.TableHeaderListener;
import qnext.external.services.common.gui.filetransferdialog.listeners.TableInputListener;
import qnext.external.services.common.gui.filetransferdialog.rows.TransferTableModel;
import qnext.external.services.common.gui.filetransferdialog.skin.TransferDialogView;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinDialogBase;

public abstract class BaseTransferDialog extends SkinDialogBase implements
		ComponentListener, DialogCallbacks {
	private static final int DIALOG_OPEN = 0;
	private static final int DIALOG_CLOSING = 1;

	/**
	 * One flag per view component index. applyButtonStates shows the component at each true index
	 * and never hides one, and subclasses may also read the flags for button visibility;
	 * initButtonStates fills them.
	 */
	protected boolean[] buttonStates = new boolean[8];

	/**
	 * Set by showDialog and null until then, so every call on it is guarded.
	 */
	protected TransferListener listener;
	protected TableHeaderListener headerListener;
	protected TableInputListener tableListener;

	protected TransferDialogView view;
	protected TransferTableModel model;

	/**
	 * Moves from DIALOG_OPEN to DIALOG_CLOSING in destroy and never back.
	 */
	private int closeState = DIALOG_OPEN;

	/**
	 * initButtonStates runs inside this constructor, before any subclass constructor body, so an
	 * override can rely only on fields already set here, such as view and model.
	 */
	public BaseTransferDialog(SkinContext skinContext) throws SkinException {
		super(skinContext);

		// The skin layout must be a TransferDialogView, or this cast throws ClassCastException.
		view = (TransferDialogView) getSkinLayout();
		initModel(skinContext);
		initButtonStates();
	}

	/**
	 * Runs before initButtonStates; a subclass can override it to supply another model.
	 */
	protected void initModel(SkinContext context) {
		model = new TransferTableModel(context.getSkinApi());
	}

	public void componentResized(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	/**
	 * The completed ids are collected before removeCompletedRows, since afterwards those rows are
	 * gone. The listener gets them with deleteFile false, then onClosed.
	 */
	public void componentHidden(ComponentEvent e) {
		long[] ids = model.getCompletedIds();
		if (listener != null && ids != null && ids.length > 0) {
			listener.onRowsRemoved(ids, false);
		}

		model.removeCompletedRows();

		if (listener != null) {
			listener.onClosed();
		}
	}

	/**
	 * Must be called after construction, before the dialog is used. It registers the dialog for
	 * its own hide events, applies buttonStates, binds the model and listeners to the table and
	 * lets the subclass bind its actions. Always returns true.
	 */
	public boolean showDialog(TransferListener listener) {
		this.listener = listener;

		this.addComponentListener(this);

		applyButtonStates();

		view.setModel(model);

		Vector renderers = new Vector(1);
		renderers.add(view.getNullImage());

		model.setIcons(renderers);

		JTableHeader tableHeader = view.getFileTable().getTableHeader();
		tableHeader.setReorderingAllowed(true);

		headerListener = new TableHeaderListener(this);
		tableListener = new TableInputListener(this);

		tableHeader.getColumnModel().addColumnModelListener(headerListener);
		tableHeader.addMouseListener(headerListener);

		view.getFileTable().addComponentListener(tableListener);
		view.getFileTable().addKeyListener(tableListener);
		view.getFileTable().addMouseListener(tableListener);
		view.getFileTable().addMouseMotionListener(tableListener);
		view.getFileTable().addMouseWheelListener(tableListener);
		view.getFileTable().getSelectionModel()
				.addListSelectionListener(tableListener);

		// Runs after the table listeners are attached and before the close button gets its action.
		bindActions();

		view.getCloseButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Hide the dialog, rather than exit it altogether
				BaseTransferDialog.this.setVisible(false);
			}
		});

		view.getFileTable().setRowSelectionAllowed(true);
		view.getFileTable().setColumnSelectionAllowed(false);
		view.getFileTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		model.install(view
				.getFileTable());

		// Runs last, once the model is installed, so the buttons start out matching the table's
		// current selection.
		updateButtonStates();

		return true;
	}

	protected abstract void bindActions();

	protected abstract void initButtonStates();

	/**
	 * View is enabled only for exactly one selected row that canPauseRows accepts, remove for any
	 * selection, and accept is always disabled here. For example, two selected rows give view off
	 * and remove on.
	 */
	public void updateButtonStates() {
		JTable table = view.getFileTable();
		int selected = table.getSelectedRowCount();

		boolean shouldView = selected == 1
				&& model.canPauseRows(table.getSelectedRows());

		view.getViewButton().setEnabled(shouldView);

		view.getRemoveButton().setEnabled(selected > 0);

		view.getAcceptButton().setEnabled(false);
	}

	@Override
	public void destroy() {
		// Only the first call goes on to tear down. The state is tested again inside the lock, so
		// of two threads that both pass the outer test only one switches it to DIALOG_CLOSING, and
		// every later call returns at once.
		if (closeState == DIALOG_OPEN) {
			synchronized (this) {
				if (closeState == DIALOG_OPEN) {
					closeState = DIALOG_CLOSING;
				} else {
					return;
				}
			}
		} else if (closeState == DIALOG_CLOSING) {
			return;
		}

		// Removed before the hide below, so hiding for teardown does not run componentHidden's
		// reporting to the listener.
		removeComponentListener(this);

		this.hide();

		super.destroy();
	}

	/**
	 * Shows the component at each index whose flag is true; a false flag leaves its component as
	 * the skin set it.
	 */
	private void applyButtonStates() {
		for (int i = 0; i < buttonStates.length; i++) {
			if (buttonStates[i] == true) {
				view.showComponentAt(i);
			}
		}
	}

	public TransferTableModel getModel() {
		return this.model;
	}

	/**
	 * The DialogCallbacks hooks do nothing here; a subclass overrides the ones it needs.
	 */
	public void onOpen() {
	}

	public void onClose() {
	}

	public void onTransfersChanged() {
	}

	public void onRowsSelected() {
	}

	public void onButtonsUpdated() {
	}

	public void onSelectionCleared() {
	}

	public void onRowAdded() {
	}

	public void onError() {
	}

	public void onRefresh() {
	}

	/**
	 * The view button serves as the action button.
	 */
	public AbstractButton getActionButton() {
		return view.getViewButton();
	}

	public JTable getTable() {
		return view.getFileTable();
	}

	public JTableHeader getTableHeader() {
		return getTable().getTableHeader();
	}
}
