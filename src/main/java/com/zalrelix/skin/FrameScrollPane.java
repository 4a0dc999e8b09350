package com.zalrelix.skin;

import javax.swing.JComponent;

/**
 * Definition for an instance of a scroll pane; a child component becomes its view
 * @see FrameComponent
 */
public class FrameScrollPane extends FrameComponent
{
	protected void createInstance(SkinFrame from, JComponent toParent) throws SkinException
	{
		ComponentScrollPane template = (ComponentScrollPane)findTemplate(from, ComponentScrollPane.class);
		InstanceScrollPane scrollPane = new InstanceScrollPane(from.getSkin(), from, template, this, getBorderInsets(from.getSkin(), template));
		setSkinBounded(true);
		realizeParent(toParent, scrollPane);
		realizeComponent(from.getSkin(), (InstanceQuery)scrollPane, template);
	}
}
