/*
 * Builds the Swing instance for a check box, radio button or toggle button. createInstance chooses
 * the instance class from the radio and toggle flags. It then follows the same steps as
 * FrameButton: look up the template, mark the component skin bounded, add it to its parent, and
 * give it border and state.
 */
package com.zalrelix.skin;

import javax.swing.JComponent;

/**
 * Definition for an instance of a check box, radio button or toggle button
 * @see FrameButton
 */
public class FrameCheckBox extends FrameButton
{
	private boolean radio = false;

	private boolean toggle = false;

	/** name of the group of radio buttons, or null */
	private String group = null;

	protected void createInstance(SkinFrame from, JComponent toParent) throws SkinException
	{
		// Asking for ComponentTemplate accepts any template kind, so this throws only when the
		// template ID is unknown.
		ComponentTemplate template = findTemplate(from, ComponentTemplate.class);
		InstanceQuery instance = null;
		// Radio takes precedence: with both flags true a radio button is made, and with neither a
		// plain check box.
		if (radio)
			instance = new InstanceRadioButton(from, template, this, getBorderInsets(from.getSkin(), template));
		else if (toggle)
			instance = new InstanceToggleButton(from, template, this, getBorderInsets(from.getSkin(), template));
		else
			instance = new InstanceCheckBox(from, template, this, getBorderInsets(from.getSkin(), template));
		setSkinBounded(true);
		realizeParent(toParent, instance);
		realizeComponent(from.getSkin(), instance, template);
	}

	public boolean getRadio() { return radio; }
	protected void setRadio(boolean radio) { this.radio = radio; }

	public boolean getToggle() { return toggle; }
	protected void setToggle(boolean toggle) { this.toggle = toggle; }

	public String getGroup() { return group; }
	protected void setGroup(String group) { this.group = group; }
}
