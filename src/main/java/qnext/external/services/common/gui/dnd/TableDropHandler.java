package qnext.external.services.common.gui.dnd;

import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

/**
 * A listener of the drags over a table (CellSelectionTable.setDropListener): a subclass accepts or
 * rejects the drag as it passes over; the drop itself is the table's transfer handler's.
 */
public class TableDropHandler extends DropTargetAdapter {

	public void drop(DropTargetDropEvent event) {
	}
}
