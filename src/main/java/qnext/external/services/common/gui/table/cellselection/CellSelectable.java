package qnext.external.services.common.gui.table.cellselection;

/**
 * A table whose selected cells belong to another object, the view that keeps them: drag and drop
 * handlers reach the view through it.
 */
public interface CellSelectable {

	Object getSelectedCells();
}
