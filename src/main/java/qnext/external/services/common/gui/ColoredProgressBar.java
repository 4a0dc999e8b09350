package qnext.external.services.common.gui;

import java.awt.Color;

import javax.swing.JProgressBar;
import javax.swing.plaf.basic.BasicProgressBarUI;

import qnext.services.api.SkinAPI;

/**
 * A progress bar of a skinned panel whose bar is drawn in the colour the panel gives it, whatever
 * the look and feel, on the skin's panel background.
 */
public class ColoredProgressBar extends JProgressBar
{
	public ColoredProgressBar(SkinAPI skinApi)
	{
		setUI(new BasicProgressBarUI());
		setOpaque(false);
		setBorderPainted(false);
	}

	/** The colour of the filled part of the bar. */
	public void setProgressColor(Color color)
	{
		setForeground(color);
	}
}
