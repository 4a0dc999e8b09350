package com.zalrelix.skin;

import javax.swing.JComponent;

/**
 * Definition for an instance of a scroll bar
 * @see FrameComponent
 */
public class FrameScrollBar extends FrameComponent
{
	/** flag indicating if scroll bar is vertical (otherwise horizontal) */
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
	protected void createInstance(SkinFrame from, JComponent toParent) throws SkinException
	{
		// Fails with SkinException when the template ID is unknown or names a template that is not
		// a ComponentScrollBar. Nothing is built in either case. The instance receives the
		// template uncast, so this check is what guarantees its type.
		ComponentTemplate template = from.getSkin().findTemplate(getTemplate());
		if (template == null)
		{
			throw new SkinException("Unknown template ID: " + getTemplate());
		}

		// make sure that this is a ComponentScrollBar definition
		if (!(template instanceof ComponentScrollBar))
		{
			throw new SkinException("ComponentScrollBar expected: found " + template.getClass());
		}

		// create the scroll bar
		InstanceScrollBar bs = new InstanceScrollBar(from.getSkin(), from, template, this);
   
		// setup size/location of the scroll bar
		setSkinBounded(true);

		// add to parent
		realizeParent(toParent, bs);

		// realize within parent
		realizeComponent(from.getSkin(), bs, template);
	}

	/**
	 * Return flag indicating if this scroll bar is vertical
	 */
	public boolean getVertical()
	{
		// Defaults to true, so a scroll bar with no explicit orientation is vertical.
		return vertical;
	}

	/**
	 * Set flag indicating if this scroll bar is vertical
	 */
	public void setVertical(boolean vertical)
	{
		this.vertical = vertical;
	}
}
