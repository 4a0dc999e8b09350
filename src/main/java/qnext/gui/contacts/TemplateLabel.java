package qnext.gui.contacts;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The state icon of a contact row: at least as large as the empty state icon, so the rows line up
 * whatever icon they show.
 */
public class TemplateLabel extends JLabel
{
	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		ImageIcon empty = Skin.findImage("Protocol.State.Empty");
		if (empty != null)
			size = new Dimension(Math.max(size.width, empty.getIconWidth()), Math.max(size.height, empty.getIconHeight()));
		return size;
	}
}
