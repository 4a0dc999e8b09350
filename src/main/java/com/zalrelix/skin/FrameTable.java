package com.zalrelix.skin;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Definition for an instance of a table
 * @see FrameComponent
 */
public class FrameTable extends FrameComponent
{
	/** optional ID of scroll pane template to use */
	private String scrollPane = null;

	/**
	 * Dump this instance into to a human readable form
	 */
	public void output()
	{
		super.output();
		System.out.println("\t\tScrollPane: " + scrollPane);
		System.out.println("");
	}
	
	/**
	 * Create a new instance of the component defined by this frame component
	 * and add the instance to the specified parent
	 */

	protected void createInstance(SkinFrame from, JComponent toParent)
								throws SkinException
	{
		// Fails with SkinException on an unknown table template or one that is not a
		// ComponentTable. With no scroll pane ID the table is placed directly; otherwise it is
		// wrapped in a scroll pane.
		ComponentTemplate template = from.getSkin().findTemplate(getTemplate());
		if (template == null)
		{
			throw new SkinException("Unknown template ID: " + getTemplate());
		}

		// make sure that this is a ComponentTable definition
		if (!(template instanceof ComponentTable))
		{
			throw new SkinException("ComponentTable expected: found " + template.getClass());
		}

		// create the table
		InstanceTable i = new InstanceTable(from,
							(ComponentTable)template,
							this,
							getBorderInsets(from.getSkin(), template));

		// no scroll pane specified?
		if (scrollPane == null)
		{
			// setup size/location of InstanceTable
			setSkinBounded(true);
  
			// add to parent
			realizeParent(toParent, i);

			// realize within parent
			realizeComponent(from.getSkin(), i, template);
		}

		// scroll pane provided
		else 
		{
			// look for specified template
			ComponentTemplate spt = from.getSkin().findTemplate(scrollPane);
			if (spt == null)
			{
				throw new SkinException("Unknown scrollpane template ID: " + scrollPane);
			}
			if (!(spt instanceof ComponentScrollPane))
			{
				throw new SkinException("ComponentScrollPane expected: found " + spt.getClass());
			}
			
			// treat this as a parent
			FrameScrollPane fsp = new FrameScrollPane();
			// The wrapper takes over the table's bounds, so the scroll pane occupies the space
			// defined for the table. The table itself becomes the viewport view.
			fsp.getBounds().copy(getBounds());

			// create a component for this
			InstanceScrollPane isp = new InstanceScrollPane(from.getSkin(), from,
								(ComponentScrollPane)spt,
								fsp,
								template.getAttributes().getMargins());
			isp.setViewportView(i.getBaseComponent());

			// remove existing borders for now
			isp.setBorder(null);

			// setup size/location of the scroll pane
			fsp.setSkinBounded(true);

			// place scrollpane within parent
			realizeParent(toParent, isp);

			// realize within parent
			realizeComponent(from.getSkin(), (JScrollPane)isp, template);

			// re-jigger border/viewport
			isp.setBorder(isp.getViewportBorder());
			// The viewport's border has just been moved onto the scroll pane itself, so it is
			// cleared here and only the scroll pane carries it.
			isp.setViewportBorder(null);

			// must do this to ensure proper appearance
			isp.validate();
		}
    }

	/**
	 * Return ID of ScrollPane used by this table, or null if none
	 */
	public String getScrollPane()
	{
		return scrollPane;
	}

	/**
	 * Set ID of ScrollPane used by this table, or null if none
	 */
	protected void setScrollPane(String scrollPane)
	{
		this.scrollPane = scrollPane;
	}
}
