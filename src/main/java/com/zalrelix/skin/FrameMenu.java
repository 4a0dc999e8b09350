package com.zalrelix.skin;

import javax.swing.JComponent;

/**
 * Definition of a menu of a frame; menus are built by SkinMenu, not realized with the frame
 * @see FrameComponent
 */
public class FrameMenu extends FrameComponent
{
	protected void createInstance(SkinFrame from, JComponent toParent) throws SkinException
	{
	}
}
