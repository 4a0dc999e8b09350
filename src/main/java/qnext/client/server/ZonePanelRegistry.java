/*
 * Keeps the ordered list of live panels shown as tabs, initializing each panel as it is added and
 * removing its tab when it is closed. registerZone looks for a ZoneContext with the same owner uid
 * and zone id before creating one, so joining a zone again selects its existing tab. The list is
 * read and changed under the object's lock, while panel and tab calls run outside the lock on the
 * copy that getContexts returns.
 */
package qnext.client.server;

import java.util.ArrayList;
import java.util.Hashtable;

import qnext.client.implement.LiveZonePanel;
import qnext.client.zone.ZoneContext;
import qnext.services.extension.ExtensionMenuBuilder;

/**
 * The tabs of the live window: live extensions and the friends' zones that the user has joined
 * (each a ZoneContext).
 */
public class ZonePanelRegistry {
    private QNextServer server;
    private ArrayList panels = new ArrayList();

    public ZonePanelRegistry(QNextServer server) {
        this.server = server;
    }

    /** Initializes the panel and lists it; an active one is shown in a tab and selected. */
    public void register(LiveZonePanel panel, Hashtable properties, boolean active) {
        synchronized (this) {
            // The panel is listed before initialize runs, so findPanels and shutdown already see
            // it while it initializes.
            panels.add(panel);
        }
        panel.initialize(true, properties);
        if (active) {
            server.getZoneSelectionModel().addTab(ExtensionMenuBuilder.getTabTitle(panel), ExtensionMenuBuilder.getTabComponent(panel));
            server.getZoneSelectionModel().setSelectedComponent(ExtensionMenuBuilder.getTabComponent(panel));
        }
    }

    /** Joins the zone of a friend, or shows it when it is joined already. */
    public void registerZone(int ownerUid, int zoneId, String zoneName, Hashtable parameters) {
        Object[] all = getContexts();
        for (int i = 0; i < all.length; i++) {
            // Both numbers must match: a friend with zones 1 and 2 gets two separate tabs.
            if (all[i] instanceof ZoneContext && ((ZoneContext) all[i]).getOwnerUid() == ownerUid && ((ZoneContext) all[i]).zoneId == zoneId) {
                server.getZoneSelectionModel().setSelectedComponent(ExtensionMenuBuilder.getTabComponent((LiveZonePanel) all[i]));
                return;
            }
        }
        register(new ZoneContext(server, ownerUid, zoneId, zoneName, parameters), parameters, true);
    }

    public void addZone(int ownerUid, int zoneId, String zoneName, Hashtable parameters) {
        registerZone(ownerUid, zoneId, zoneName, parameters);
    }

    public void closePanel(LiveZonePanel panel) {
        synchronized (this) {
            // Only a panel that is still listed is closed, so a second close of the same panel,
            // for example at shutdown after the user closed it, does nothing.
            if (!panels.remove(panel)) return;
        }
        server.getZoneSelectionModel().remove(ExtensionMenuBuilder.getTabComponent(panel));
        panel.close();
    }

    public void closeZone(LiveZonePanel panel) {
        closePanel(panel);
    }

    public synchronized LiveZonePanel[] findPanels(String name) {
        ArrayList found = new ArrayList();
        for (int i = 0; i < panels.size(); i++) {
            LiveZonePanel panel = (LiveZonePanel) panels.get(i);
            // A panel matches on either its identification or its name; a null name throws here.
            if (name.equals(panel.getIdentification()) || name.equals(panel.getName())) found.add(panel);
        }
        return (LiveZonePanel[]) found.toArray(new LiveZonePanel[found.size()]);
    }

    public synchronized int getZoneCount() {
        return panels.size();
    }

    public synchronized LiveZonePanel getZonePanel(int index) {
        // The index runs from 0 to getZoneCount() - 1; any other index throws.
        return (LiveZonePanel) panels.get(index);
    }

    public synchronized Object[] getContexts() {
        return panels.toArray();
    }

    /** Closes every tab, at exit. */
    public void shutdown() {
        Object[] all = getContexts();
        // This loop works on a copy because closePanel shrinks the list, and a panel that fails to
        // close is logged while the rest still close.
        for (int i = 0; i < all.length; i++) {
            try {
                closePanel((LiveZonePanel) all[i]);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
