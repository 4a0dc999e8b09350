package com.zalrelix.skin;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.border.Border;

/**
 * Services that the application gives the skin engine: commands, browser and resource requests,
 * native window features, control pane logic, application states and file dialogs.
 */
public interface ApplicationBridge
{
	public void applicationClose();

	public void applicationRestart();

	/** open a browser on the parameters joined from index 2 */
	public void applicationBrowser(String parameters[], int length);

	/** open an application resource named by the parameters joined from index 2 */
	public void applicationResource(String parameters[], int length);

	/** shape the window to the given polygons (one array of x,y pairs per island) */
	public void setWindowRegion(SkinWindow window, int regions[][]);

	public void flashWindow(SkinWindow window, boolean status);

	/** fill rect with the bounds of a maximized window; false to use the screen */
	public boolean getMaximizeRect(Rectangle rect);

	public void registerWindow(Component component, SkinWindow window);

	public void unregisterWindow(Component component, SkinWindow window);

	/** register the application's frames and language tables with the skin */
	public void initializeRegistry(SkinRegistry skinRegistry);

	/** apply the application's current states to the listeners (InstanceQuery) of a frame */
	public void synchronizeState(SkinFrame frame, ArrayList listeners);

	public boolean evaluateState(SkinFrame frame, String state);

	public JFrame getApplicationFrame();

	public SkinControlPaneBridge getControlPaneBridge(String name);

	/** handle an action routed to the application, split on ':' */
	public void handleCommand(InstanceQuery instance, String commands[], int length);

	/** value of a bound expression token the engine does not know, or null if not the application's */
	public Double evaluateExpressionToken(String token, JComponent component, Border border);

	public String browseForFolder(int flags, JFrame frame, String title, String initialPath);

	public String[] getOpenFileName(int flags, JFrame frame, String title, String initialPath, String captions, String fileTypes[], int defaultTypeIndex, boolean promptForOverwrite, boolean promptForFileCreate);

	public String getSaveFileName(int flags, JFrame frame, String title, String initialPath, String captions, String fileTypes[], int defaultTypeIndex);
}
