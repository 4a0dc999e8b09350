package com.zalrelix.skin;

import javax.swing.JComponent;

/**
 * Definition for an instance of a panel that holds other components
 * @see FrameComponent
 */
public class FramePanel extends FrameComponent
{
	protected void createInstance(SkinFrame from, JComponent toParent) throws SkinException
	{
		ComponentTemplate template = findTemplate(from, ComponentTemplate.class);
		InstancePanel panel = new InstancePanel(from, template, this, getBorderInsets(from.getSkin(), template));
		setSkinBounded(true);
		realizeParent(toParent, panel);
		realizeComponent(from.getSkin(), panel, template);
	}
}
