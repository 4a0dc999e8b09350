package qnext.services;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.client.implement.LiveZonePanel;
import qnext.services.api.LiveExtensionAPI;

/**
 * No-op base for live zone extensions. The panel is the content of the extension's tab in the
 * live window; a subclass fills it and overrides only the callbacks it needs.
 */
public class DefaultLiveZoneExtension implements LiveZonePanel {
    protected LiveExtensionAPI api = null;

    protected JPanel panel = new JPanel();

    public final String toString() {
        return getName();
    }

    public String getName() {
        return "Default Live Zone Extension";
    }

    public String getTitle() {
        return getName();
    }

    public String getIdentification() {
        return "DEFAULTLIVEEXT";
    }

    public String getURL() {
        return "";
    }

    public final JPanel getZonePanel() {
        return panel;
    }

    public final void setAPI(LiveExtensionAPI api) {
        this.api = api;
    }

    public void createMenu(JComponent menu) {
    }

    public void initialize(boolean isNew, Hashtable settings) {
    }

    public void close() {
    }

    public void update() {
    }

    public boolean isVoiceEnabled() {
        return false;
    }

    public boolean isSearchEnabled() {
        return false;
    }

    public void sendRequest(Hashtable request) {
    }
}
