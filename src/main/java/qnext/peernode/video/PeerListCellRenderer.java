/*
 * Renders every peer list cell with one shared ContactPanel, refilled on each call with the cell's
 * VideoPeerInfo and selection state; focus is ignored and values must be VideoPeerInfo.
 */
package qnext.peernode.video;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import qnext.services.api.PeerMenuAPI;

public final class PeerListCellRenderer extends DefaultListCellRenderer
{
	private final ContactPanel cellPanel;

	protected PeerListCellRenderer(PeerMenuAPI peerMenu)
	{
		setOpaque(false);

		cellPanel = new ContactPanel(peerMenu, false);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,
		boolean isSelected, boolean cellHasFocus) 
	{
		cellPanel.update((VideoPeerInfo) value, isSelected);
		return cellPanel;
	}
}
