package com.zalrelix.skin;

/**
 * A SkinFrameListener that does nothing, for subclasses that need only some of the events.
 */
public class SkinFrameAdapter implements SkinFrameListener
{
	public void windowShow()
	{
	}

	public void windowShown()
	{
	}

	public void windowHide()
	{
	}

	public void windowHidden()
	{
	}
}
