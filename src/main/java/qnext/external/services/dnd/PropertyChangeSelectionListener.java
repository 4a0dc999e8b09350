package qnext.external.services.dnd;

import javax.swing.JTable;
import javax.swing.JViewport;

import qnext.external.services.common.gui.dnd.TransferHandlerWatcher;

/**
 * Keeps a table's drop handler on the drop targets of the table and its viewport, also when their
 * transfer handler changes.
 */
public class PropertyChangeSelectionListener extends TransferHandlerWatcher {

	public PropertyChangeSelectionListener(DropAutoScroller dropHandler) {
		super(dropHandler);
	}

	public void setTable(JTable table) {
		addComponent(table);
	}

	public void setViewport(JViewport viewport) {
		addComponent(viewport);
	}

	/** Adds the drop handler to the drop targets now. */
	public void attach() {
		installListeners();
	}
}
