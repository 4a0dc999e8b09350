package qnext.external.services.common.gui.table.cellselection;

/**
 * Told when the cells selected in a CellSelectionTable change.
 */
public interface KTableSelectionListener {
	void selectionChanged(CellSelectionEvent event);
}
