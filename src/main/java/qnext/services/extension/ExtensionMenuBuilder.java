package qnext.services.extension;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.client.implement.LiveZonePanel;
import qnext.client.zone.ZoneContext;

/**
 * The calls through which the client wires live zone extensions into its menus and the tabs of
 * the live window.
 */
public final class ExtensionMenuBuilder {
    private ExtensionMenuBuilder() {
    }

    public static void addMenuItems(LiveZonePanel extension, JComponent menu) {
        extension.createMenu(menu);
    }

    public static String getTabTitle(LiveZonePanel extension) {
        return extension.getTitle();
    }

    public static JPanel getTabComponent(LiveZonePanel extension) {
        return extension.getZonePanel();
    }

    public static String getUrl(LiveZonePanel extension) {
        return extension.getURL();
    }

    public static void update(LiveZonePanel extension) {
        extension.update();
    }

    public static boolean isVoiceEnabled(LiveZonePanel extension) {
        return extension.isVoiceEnabled();
    }

    public static boolean isSearchEnabled(LiveZonePanel extension) {
        return extension.isSearchEnabled();
    }

    public static void sendRequest(LiveZonePanel extension, Hashtable request) {
        extension.sendRequest(request);
    }

    /**
     * The container that the panels of a joined zone's services sit in; a client that shows
     * nothing has its panel taken out of it.
     */
    public static JPanel getMenu(ZoneContext zone) {
        return zone.getContentPanel();
    }
}
