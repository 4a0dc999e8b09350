package com.zalrelix.skin;

import javax.swing.JComponent;

/**
 * Definition for an instance of a splitter
 * @see FrameComponent
 */
public class FrameSplitter extends FrameComponent
{
	/** flag indicating if splitter is vertical (otherwise horizontal) */
	private boolean vertical = true;

	/** flag indicating if splitter has dynamic sizing */
	private boolean dynamicSizing = true;

	/**
	 * Dump this instance into to a human readable form
	 */
	public void output()
	{
		super.output();
		System.out.println("\t\tVertical: " + vertical);
		System.out.println("\t\tDynamic: " + dynamicSizing);
		System.out.println("");
	}

	/**
	 * Create a new instance of the component defined by this frame component
	 * and add the instance to the specified parent
	 */
	protected void createInstance(SkinFrame from, JComponent toParent)
								throws SkinException
	{
		// Fails with SkinException on an unknown template ID or a template of the wrong type,
		// before any instance is created.
		ComponentTemplate template = from.getSkin().findTemplate(getTemplate());
		if (template == null)
		{
			throw new SkinException("Unknown template ID: " + getTemplate());
		}

		// make sure that this is a ComponentSplitter definition
		if (!(template instanceof ComponentSplitter))
		{
			// Passing this check is what makes the cast to ComponentSplitter below safe. The
			// splitter also receives the template's border insets when it is constructed.
			throw new SkinException("ComponentSplitter expected: found " + template.getClass());
		}

		// create the splitter
		InstanceSplitter s = new InstanceSplitter(from.getSkin(),
								from,
								(ComponentSplitter)template,
								this,
								getBorderInsets(from.getSkin(), template));
   
		// setup size/location of the splitter
		setSkinBounded(true);

		// add to parent
		realizeParent(toParent, s);

		// realize within parent
		realizeComponent(from.getSkin(), s, template);
	}

	/**
	 * Return flag indicating if this splitter has dynamic sizing
	 */
	public boolean getDynamicSizing()
	{
		// Defaults to true, like vertical.
		return dynamicSizing;
	}

	/**
	 * Set flag indicating if this splitter has dynamic sizing
	 */
	public void setDynamicSizing(boolean dynamicSizing)
	{
		this.dynamicSizing = dynamicSizing;
	}
	
	/**
	 * Return flag indicating if this splitter is vertical
	 */
	public boolean getVertical()
	{
		return vertical;
	}

	/**
	 * Set flag indicating if this splitter is vertical
	 */
	public void setVertical(boolean vertical)
	{
		this.vertical = vertical;
	}
}
