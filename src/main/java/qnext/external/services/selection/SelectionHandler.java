/*
 * Receives RegionSelectorUI's selection events: whether a press may start a selection, then the
 * start, each rectangle change, and the end as completed or aborted.
 */
package qnext.external.services.selection;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public interface SelectionHandler {
	public boolean canStartAt(final Point point);
	public void onSelectionStart(MouseEvent event);
	public void onSelectionChange(MouseEvent event, Component comp, Rectangle selectionRect);
	public void onSelectionEnd(MouseEvent event, boolean completed);
}
