package com.zalrelix.skin;

import java.awt.Color;

/**
 * Template of a text field, password field, text area or text pane
 * @see ComponentTemplate
 */
public class ComponentTextEdit extends ComponentTemplate
{
	private Color caretColor = null;

	public Color getCaretColor() { return caretColor; }
	protected void setCaretColor(Color caretColor) { this.caretColor = caretColor; }
}
