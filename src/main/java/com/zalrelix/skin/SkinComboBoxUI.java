package com.zalrelix.skin;

import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * The look of a skinned combo box: when its template is a ComponentComboBox with a base image,
 * the arrow button is painted from that image (one frame per button state).
 */
public class SkinComboBoxUI extends BasicComboBoxUI
{
	protected Skin skin = null;

	public SkinComboBoxUI(Skin skin)
	{
		this.skin = skin;
	}

	protected JButton createArrowButton()
	{
		if (!(comboBox instanceof InstanceQuery))
			return super.createArrowButton();
		final ComponentTemplate template = ((InstanceQuery) comboBox).getComponentTemplate();
		if (template == null || template.getBaseImage() == null)
			return super.createArrowButton();
		JButton button = new JButton()
		{
			protected void paintComponent(Graphics g)
			{
				BackgroundImage.paintButton(this, template, g);
			}
		};
		button.setBorder(null);
		button.setContentAreaFilled(false);
		button.setFocusable(false);
		button.setRolloverEnabled(true);
		return button;
	}

	/**
	 * Sets the border of the drop-down list.
	 */
	void setPopupBorder(Border border)
	{
		if (popup instanceof JComponent)
			((JComponent) popup).setBorder(border);
	}
}
