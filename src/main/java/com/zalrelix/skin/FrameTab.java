package com.zalrelix.skin;

import javax.swing.JComponent;

/**
 * Definition for an instance of a tab
 * @see FrameComponent
 */
public class FrameTab extends FrameComponent
{
	/** initial placement for this tab */
	private int placement = 1;

	/**
	 * Dump this instance into to a human readable form
	 */
	public void output()
	{
		// Adds no fields of its own to the dump; placement is not printed.
		super.output();
		System.out.println("");
	}

	/**
	 * Create a new instance of the component defined by this frame component
	 * and add the instance to the specified parent
	 */
	protected void createInstance(SkinFrame from, JComponent toParent)
								throws SkinException
	{
		// Fails with SkinException on an unknown template ID or a template that is not a
		// ComponentTab. Past the check, the cast to ComponentTab is safe.
		ComponentTemplate template = from.getSkin().findTemplate(getTemplate());
		if (template == null)
		{
			throw new SkinException("Unknown template ID: " + getTemplate());
		}

		// make sure that this is a ComponentTab definition
		if (!(template instanceof ComponentTab))
		{
			throw new SkinException("ComponentTab expected: found " + template.getClass());
		}

		// create the tab
		InstanceTab i = new InstanceTab(from,
							(ComponentTab)template,
							this,
							getBorderInsets(from.getSkin(), template));
   
		// setup size/location of the tab
		setSkinBounded(true);
  
		// add to parent
		realizeParent(toParent, i);

		// realize within parent
		realizeComponent(from.getSkin(), i, template);
	}

	/**
	 * Return placement of this tab
	 */
	public int getPlacement()
	{
		// Defaults to 1 when no placement has been set.
		return placement;
	}

	/**
	 * Set placement of this tab
	 */
	public void setPlacement(int placement)
	{
		this.placement = placement;
	}
}
