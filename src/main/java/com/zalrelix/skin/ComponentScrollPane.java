package com.zalrelix.skin;

/**
 * Template of a scroll pane: the template of its scroll bars
 * @see ComponentTemplate
 */
public class ComponentScrollPane extends ComponentTemplate
{
	/** ID of the ComponentScrollBar template of the scroll bars, or null for plain ones */
	private String scrollBar = null;

	public String getScrollBar() { return scrollBar; }
	protected void setScrollBar(String scrollBar) { this.scrollBar = scrollBar; }
}
