package com.zalrelix.skin;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JFrame;

/**
 * A top-level window whose content pane is a SkinWindow: SkinApplication, SkinApplet and
 * SkinDialog.
 */
public interface SkinFrame
{
	/** Returns the skinned content pane. */
	public SkinWindow getSkinContentPane();

	/** Returns the skin the window was built from. */
	public Skin getSkin();

	/** Returns the JFrame that shows this window, or the dialog's owner frame. */
	public JFrame getFrame();

	/** Returns the AWT window of this frame. */
	public Window getWindow();

	public void setTitle(String title);

	public String getTitle();

	/** Returns the table of state values of this window. */
	public Hashtable getStateTable();

	/** Performs the action string of a component (see SkinAction). */
	public void performAction(InstanceQuery query, String action);

	public void performAction(InstanceQuery query, String action, MouseEvent evt);

	public void performAction(InstanceQuery query, String action, MouseEvent evt, boolean cast);

	/** Sets the window state: 0 close, 1 minimize, 2 maximize, 3 restore. */
	public void setWindowState(int state);

	/** Returns the window state: 1 minimized, 2 maximized, 3 normal. */
	public int getWindowState();

	public void dispose();

	public void setVisible(boolean visible);

	public void addSkinFrameListener(SkinFrameListener listener);

	public void removeSkinFrameListener(SkinFrameListener listener);
}
