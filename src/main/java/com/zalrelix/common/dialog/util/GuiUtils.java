package com.zalrelix.common.dialog.util;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.SkinDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import qnext.services.api.SkinAPI;

/**
 * Window helpers of the common dialogs.
 */
public class GuiUtils
{
	/**
	 * Returns the component itself when it is a window, else the window that holds it; null for
	 * null or a component in no window.
	 */
	public static Window getWindowForComponent(Component component)
	{
		if (component == null || component instanceof Window)
			return (Window) component;
		return SwingUtilities.getWindowAncestor(component);
	}

	/**
	 * Builds a dialog of the named frame of the skin, owned by the frame that holds parent (the
	 * owner of a dialog parent is followed up to its frame); null when the frame cannot be built.
	 */
	public static SkinDialog createSkinDialog(SkinAPI skinAPI, ApplicationCallback callback, Component parent,
			String frameId, boolean modal, Dimension size)
	{
		Window window = getWindowForComponent(parent);
		while (window != null && !(window instanceof JFrame))
			window = window.getOwner();
		return skinAPI.getUtility().createSkinDialog(callback, (JFrame) window, frameId, modal, size);
	}
}
