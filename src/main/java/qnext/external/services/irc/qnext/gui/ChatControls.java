/*
 * Declares the window operations a chat view offers: showing, hiding, focusing, closing and
 * resetting it, switching find on and off, and setting docking and auto-hide.
 */
package qnext.external.services.irc.qnext.gui;

public interface ChatControls //NORES
{
	void showWindow();

	void hideWindow();

	void focusWindow();

	void closeWindow();

	void resetWindow();

	void enableFind();

	void disableFind();

	void setDockable(boolean allowDocking);

	void setAutoHide(boolean autoHide);
}
