package qnext.external.services.common.gui;

import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * An addition to a cell-selection table's UI delegate (CellSelectionUI.setExtension): installed and
 * uninstalled with the delegate, it paints over the table, and while it is active a mouse release
 * leaves the selection alone.
 */
public interface CellSelectionExtension {

	public void install(JComponent c);

	public void uninstall(JComponent c);

	public void paint(Graphics g, JComponent c);

	public boolean isActive();
}
