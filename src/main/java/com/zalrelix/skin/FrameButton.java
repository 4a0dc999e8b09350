package com.zalrelix.skin;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Definition for an instance of a push button
 * @see FrameComponent
 */
public class FrameButton extends FrameComponent
{
	/** initial selection (check boxes, radio and toggle buttons) */
	private boolean selected = false;

	private ImageIcon iconImage = null;

	/** key that serves as the mnemonic, or 0 */
	private char mnemonic = (char)0;

	protected void createInstance(SkinFrame from, JComponent toParent) throws SkinException
	{
		ComponentTemplate template = findTemplate(from, ComponentTemplate.class);
		InstanceButton button = new InstanceButton(from, template, this, getBorderInsets(from.getSkin(), template));
		setSkinBounded(true);
		realizeParent(toParent, button);
		realizeComponent(from.getSkin(), button, template);
	}

	public boolean getSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }

	public ImageIcon getIconImage() { return iconImage; }
	protected void setIconImage(ImageIcon iconImage) { this.iconImage = iconImage; }

	public char getMnemonic() { return mnemonic; }
	protected void setMnemonic(char mnemonic) { this.mnemonic = mnemonic; }
}
