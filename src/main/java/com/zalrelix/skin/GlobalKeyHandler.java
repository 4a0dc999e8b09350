package com.zalrelix.skin;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Keys that act on a whole window. When enabled, Escape anywhere in the window closes it as its
 * close box would.
 */
public class GlobalKeyHandler
{
	private static final String CLOSE = "skin.window.close";

	public GlobalKeyHandler(final SkinWindow window, boolean enabled)
	{
		if (!enabled)
			return;
		window.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE);
		window.getActionMap().put(CLOSE, new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				SkinFrame frame = SkinWindow.getSkinFrame(window);
				if (frame != null)
					frame.setWindowState(0);
			}
		});
	}
}
