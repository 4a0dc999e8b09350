package com.zalrelix.skin;

/**
 * Hears a skin frame being shown and hidden.
 */
public interface SkinFrameListener
{
	/** Before the window is shown. */
	public void windowShow();

	/** After the window is shown. */
	public void windowShown();

	/** Before the window is hidden. */
	public void windowHide();

	/** After the window is hidden. */
	public void windowHidden();
}
