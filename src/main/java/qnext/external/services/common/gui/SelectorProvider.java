package qnext.external.services.common.gui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * The view a rubber band selector works for: it owns the selector, tells where a band may start
 * (over empty space) and selects what the band covers.
 */
public interface SelectorProvider
{
	RubberBandSelector getSelector();

	boolean isEmptyAt(Point p);

	void startSelection(MouseEvent e);

	void updateSelectionInRect(MouseEvent e, Component c, Rectangle bounds);

	/**
	 * Ends the band; empty is true when the band ended normally and leaves no earlier selection
	 * to restore, false when it was broken off.
	 */
	void endSelection(MouseEvent e, boolean empty);
}
