package com.zalrelix.skin;

import javax.swing.JComponent;

/**
 * Definition for an instance of a slider
 * @see FrameComponent
 */
public class FrameSlider extends FrameComponent
{
	/** flag indicating if slider is vertical (otherwise horizontal) */
	private boolean vertical = true;

	/**
	 * Dump this instance into to a human readable form
	 */
	public void output()
	{
		super.output();
		System.out.println("\t\tVertical: " + vertical);
		System.out.println("");
	}

	/**
	 * Create a new instance of the component defined by this frame component
	 * and add the instance to the specified parent
	 */
	protected void createInstance(SkinFrame from, JComponent toParent)
								throws SkinException
	{
		// Fails with SkinException on an unknown template ID or on a template that is not a
		// ComponentSlider. Nothing is created or attached to the parent in either case.
		ComponentTemplate template = from.getSkin().findTemplate(getTemplate());
		if (template == null)
		{
			throw new SkinException("Unknown template ID: " + getTemplate());
		}

		// make sure that this is a ComponentSlider definition
		if (!(template instanceof ComponentSlider))
		{
			throw new SkinException("ComponentSlider expected: found " + template.getClass());
		}

		// create the slider
		InstanceSlider s = new InstanceSlider(from.getSkin(), from, template, this);
   
		// setup size/location of the slider
		setSkinBounded(true);

		// add to parent
		realizeParent(toParent, s);

		// realize within parent
		realizeComponent(from.getSkin(), s, template);
	}

	/**
	 * Return flag indicating if this slider is vertical
	 */
	public boolean getVertical()
	{
		// Defaults to true, so a slider with no explicit orientation is vertical.
		return vertical;
	}

	/**
	 * Set flag indicating if this slider is vertical
	 */
	public void setVertical(boolean vertical)
	{
		this.vertical = vertical;
	}
}
