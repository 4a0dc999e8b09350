package com.zalrelix.skin;

/**
 * Template of a splitter: the size of its divider
 * @see ComponentTemplate
 */
public class ComponentSplitter extends ComponentTemplate
{
	private int dividerSize = 5;

	public int getDividerSize() { return dividerSize; }
	protected void setDividerSize(int dividerSize) { this.dividerSize = dividerSize; }
}
