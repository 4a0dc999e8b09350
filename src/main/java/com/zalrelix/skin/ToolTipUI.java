package com.zalrelix.skin;

import javax.swing.JFrame;

/**
 * Holds the application frame that skinned tool tips belong to.
 */
public class ToolTipUI
{
	private static JFrame frame = null;

	public static void setFrame(JFrame applicationFrame)
	{
		frame = applicationFrame;
	}

	public static JFrame getFrame()
	{
		return frame;
	}
}
