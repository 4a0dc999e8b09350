package qnext.external.services.common.gui;

/**
 * A view of a service's window that lays itself out again on demand.
 */
public interface GuiView {

	/** Lays out and repaints the view. */
	void refresh();
}
