package com.zalrelix.skin;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Definition for an instance of a list, optionally within a scroll pane
 * @see FrameComponent
 */
public class FrameList extends FrameComponent
{
	/** optional ID of scroll pane template to use */
	private String scrollPane = null;

	protected void createInstance(SkinFrame from, JComponent toParent) throws SkinException
	{
		ComponentList template = (ComponentList)findTemplate(from, ComponentList.class);
		InstanceList list = new InstanceList(from, template, this, getBorderInsets(from.getSkin(), template));
		if (scrollPane == null)
		{
			setSkinBounded(true);
			realizeParent(toParent, list);
			realizeComponent(from.getSkin(), list, template);
			return;
		}

		// the scroll pane takes over the bounds of the list, which becomes its view
		ComponentTemplate spt = from.getSkin().findTemplate(scrollPane);
		if (!(spt instanceof ComponentScrollPane))
			throw new SkinException("Unknown scrollpane template ID: " + scrollPane);
		FrameScrollPane fsp = new FrameScrollPane();
		fsp.getBounds().copy(getBounds());
		InstanceScrollPane isp = new InstanceScrollPane(from.getSkin(), from, (ComponentScrollPane)spt, fsp, template.getAttributes().getMargins());
		isp.setViewportView(list.getBaseComponent());
		isp.setBorder(null);
		fsp.setSkinBounded(true);
		realizeParent(toParent, isp);
		realizeComponent(from.getSkin(), (JScrollPane)isp, template);
		isp.setBorder(isp.getViewportBorder());
		isp.setViewportBorder(null);
		isp.validate();
	}

	public String getScrollPane() { return scrollPane; }
	protected void setScrollPane(String scrollPane) { this.scrollPane = scrollPane; }
}
