package com.zalrelix.skin;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Definition for an instance of a text label
 * @see FrameComponent
 */
public class FrameLabel extends FrameComponent
{
	/** SwingConstants.LEFT, CENTER or RIGHT */
	private int justification = SwingConstants.LEFT;

	/** flag indicating if the text wraps at the width of the label */
	private boolean wrap = false;

	public void output()
	{
		super.output();
		System.out.println("\t\tJustification: " + justification + ", Wrap: " + wrap);
		System.out.println("");
	}

	protected void createInstance(SkinFrame from, JComponent toParent) throws SkinException
	{
		ComponentTemplate template = findTemplate(from, ComponentTemplate.class);
		InstanceLabel label = new InstanceLabel(from, template, this, getBorderInsets(from.getSkin(), template));
		setSkinBounded(true);
		realizeParent(toParent, label);
		realizeComponent(from.getSkin(), label, template);
	}

	public int getJustification() { return justification; }
	public void setJustification(int justification) { this.justification = justification; }

	public boolean getWrap() { return wrap; }
	public void setWrap(boolean wrap) { this.wrap = wrap; }
}
