package qnext.client.implement;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.services.api.LiveExtensionAPI;

/**
 * Contract for a live zone extension: a tab of the live window with its own menu items.
 */
public interface LiveZonePanel {
	public String getName();
	public String getTitle();
	public String getIdentification();
	public String getURL();
	public JPanel getZonePanel();

	public void setAPI(LiveExtensionAPI api);
	public void createMenu(JComponent menu);
	public void initialize(boolean isNew, Hashtable settings);
	public void close();

	// Live window requests
	public void update();
	public boolean isVoiceEnabled();
	public boolean isSearchEnabled();
	public void sendRequest(Hashtable request);
}
