package qnext.external.services.common.gui;

import java.awt.Graphics;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A split pane whose divider is a flat bar of the pane's background, without buttons.
 */
public class FlatSplitPaneUI extends BasicSplitPaneUI
{
	@Override
	public BasicSplitPaneDivider createDefaultDivider()
	{
		return new BasicSplitPaneDivider(this)
		{
			@Override
			public void paint(Graphics g)
			{
				g.setColor(splitPane.getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
	}
}
