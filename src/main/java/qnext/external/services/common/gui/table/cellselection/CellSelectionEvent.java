package qnext.external.services.common.gui.table.cellselection;

import java.util.EventObject;

/**
 * A change of the cells selected in a CellSelectionTable; adjusting while more changes follow.
 */
public class CellSelectionEvent extends EventObject {
	private final boolean adjusting;

	public CellSelectionEvent(Object source, boolean adjusting) {
		super(source);
		this.adjusting = adjusting;
	}

	public boolean getValueIsAdjusting() {
		return adjusting;
	}
}
