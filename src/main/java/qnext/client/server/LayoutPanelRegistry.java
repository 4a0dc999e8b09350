package qnext.client.server;

import java.util.ArrayList;

import qnext.client.dialog2.ZonePanel;
import qnext.client.user.Zone;
import qnext.client.zone.ZoneContext;

/**
 * The tabs of the layout window: one panel for each of the user's own zones that is open there.
 */
public class LayoutPanelRegistry {
    private QNextServer server;
    private ArrayList panels = new ArrayList();

    public LayoutPanelRegistry(QNextServer server) {
        this.server = server;
    }

    /** Opens the local zone with that uid in the layout window, or shows it if it is open. */
    public void openZone(int uid) {
        ZonePanel panel = findPanel(uid);
        if (panel == null) {
            Zone zone = server.getAccounts().getActiveAccount().getZoneList().getZoneById(uid);
            if (zone == null) return;
            panel = new ZonePanel(server, zone);
            synchronized (this) {
                panels.add(panel);
            }
            server.getSecondarySelectionModel().addTab(zone.getName(), panel);
        }
        server.getSecondarySelectionModel().setSelectedComponent(panel);
    }

    public synchronized ZonePanel findPanel(int uid) {
        for (int i = 0; i < panels.size(); i++) {
            ZonePanel panel = (ZonePanel) panels.get(i);
            if (panel.getZone().getUid() == uid) return panel;
        }
        return null;
    }

    public void removePanel(ZonePanel panel) {
        synchronized (this) {
            if (!panels.remove(panel)) return;
        }
        server.getSecondarySelectionModel().remove(panel);
    }

    /** The panel's tab index, or -1. */
    public synchronized int indexOf(ZonePanel panel) {
        return panels.indexOf(panel);
    }

    public synchronized int getZoneCount() {
        return panels.size();
    }

    /** The zone shown by the panel of that tab index. */
    public synchronized ZoneContext getZone(int index) {
        return ((ZonePanel) panels.get(index)).getContext();
    }
}
