package com.zalrelix.skin;

import java.awt.Insets;

/**
 * Template of a combo box: the border and margins of its drop list, and how its button is drawn
 * @see ComponentTemplate
 */
public class ComponentComboBox extends ComponentTemplate
{
	/** ID of the border of the drop list, or null */
	private String border = null;

	private Insets dropMargins = new Insets(0, 0, 0, 0);

	private boolean textOpaque = true;

	private boolean buttonStretched = false;

	public String getBorder() { return border; }
	protected void setBorder(String border) { this.border = border; }

	public Insets getMargins() { return getAttributes().getMargins(); }

	public Insets getDropMargins() { return dropMargins; }
	protected void setDropMargins(Insets dropMargins) { this.dropMargins = dropMargins; }

	public boolean getTextOpaque() { return textOpaque; }
	protected void setTextOpaque(boolean textOpaque) { this.textOpaque = textOpaque; }

	public boolean getButtonStretched() { return buttonStretched; }
	protected void setButtonStretched(boolean buttonStretched) { this.buttonStretched = buttonStretched; }
}
