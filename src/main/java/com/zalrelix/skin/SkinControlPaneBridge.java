package com.zalrelix.skin;

/**
 * The logic of one control pane of the SkinControlPanel.
 */
public interface SkinControlPaneBridge
{
	/** Binds the pane's components; false drops the bridge. */
	public boolean initialize(SkinControlPanel panel, FrameTemplate template);

	/** Returns the component that gets the focus when the pane opens, or null. */
	public InstanceQuery getInitialFocus();

	public void parseAction(InstanceQuery query, String[] tokens, int count);

	/** The control panel is shown. */
	public void show();

	/** The control panel is hidden. */
	public void hide();

	/** The pane becomes the current one. */
	public void activate();

	/** The pane stops being the current one. */
	public void deactivate();
}
