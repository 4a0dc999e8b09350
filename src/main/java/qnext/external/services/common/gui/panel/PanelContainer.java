package qnext.external.services.common.gui.panel;

import javax.swing.JComponent;

import qnext.external.services.common.gui.panel.frame.SkinFrame;

/**
 * The window that shows a service's configuration pages: a window of its own, or the new-zone
 * wizard.
 */
public interface PanelContainer {

	/** The window of its own; null when the pages live in the wizard. */
	SkinFrame getView();

	/** Where the pages are shown. */
	JComponent getContentPane();

	void show();

	void close();

	/** Lets go of the window; the container is not used afterwards. */
	void release();
}
