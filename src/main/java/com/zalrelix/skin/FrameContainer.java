package com.zalrelix.skin;

import javax.swing.JComponent;

/**
 * Definition for an instance of a container drawn from the base image of its template
 * @see FrameComponent
 */
public class FrameContainer extends FrameComponent
{
	protected void createInstance(SkinFrame from, JComponent toParent) throws SkinException
	{
		ComponentContainer template = (ComponentContainer)findTemplate(from, ComponentContainer.class);
		InstanceContainer container = new InstanceContainer(from, template, this, getBorderInsets(from.getSkin(), template));
		setSkinBounded(true);
		realizeParent(toParent, container);
		realizeComponent(from.getSkin(), container, template);
	}
}
