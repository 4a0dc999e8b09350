/*
 * Gives a PeerNodeMenu whose node, event and drop hooks do nothing or return fixed values, so a
 * subclass overrides only what it needs. setAPI stores a PeerMenuAPI in the protected api field
 * for subclasses. Each instance builds its own PeerNodeAPI at construction, passing itself in, and
 * hands that same object back from getPeerNodeAPI. The fixed event name follows getName, so one
 * override changes both.
 */
package qnext.services;

import com.zalrelix.skin.SkinControlPaneBridge;
import com.zalrelix.skin.SkinRegistry;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JComponent;

import qnext.client.implement.PeerNodeAPI;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.pending.PendingEvent;
import qnext.client.user.NodeEvent;
import qnext.services.api.PeerMenuAPI;

public class DefaultPeerNodeMenu implements PeerNodeMenu {
    protected PeerMenuAPI api = null;

    /**
     * This is built once per menu instance during field initialization, with this menu passed in.
     * getPeerNodeAPI returns the same object every time.
     */
    private PeerNodeAPI peerNodeApi = new PeerNodeAPI(this);

    public void createNodeMenu(JComponent menu, int id) {
    }
    public String getName() {
        return "Default Peer Node Menu";
    }

    public void setAPI(PeerMenuAPI api) {
        this.api = api;
    }

    public void initialize() {
    }

    public void close() {
    }

    public void nodeUpdate(int id, boolean requiredStatus) {
    }

    public void nodeChanged(int id) {
    }

    public void nodeAdd(int id) {
    }

    public void nodeRemove(int id) {
    }

    public boolean eventActivated(int id, NodeEvent event) {
        return false;
    }

    public String getNodeData(int id) {
        return null;
    }

    public void setNodeData(int id, String data) {
    }

    /**
     * Returns the fixed status 2 whatever the dropped data is, including null.
     */
    public int getDropStatus(Object data) {
        return 2;
    }

    public void dropData(int id, Object data) {
    }

    public void actionPerformed(int id, String action) {
    }

    public void actionPerformed(ActionEvent event) {
    }

    public boolean isDefault() {
        return false;
    }

    public PeerNodeAPI getPeerNodeAPI() {
        return peerNodeApi;
    }

    public void initializeSkinRegistry(SkinRegistry registry) {
    }

    public SkinControlPaneBridge getControlPaneBridge(String path) {
        return null;
    }

    public String getConfigurationData(int id) {
        return null;
    }

    public void setConfigurationData(int id, String data) {
    }

    /**
     * Reports true for every pending event, unlike eventActivated and isDefault, which report
     * false.
     */
    public boolean processPendingEvent(PendingEvent pending, long firstTime) {
        return true;
    }

    public Icon getTreeNodeImage(int id, NodeEvent event) {
        return null;
    }

    /**
     * Gives the same command string for every node id and event.
     */
    public String getPerformCommand(int id, NodeEvent event) {
        return "perform";
    }

    /**
     * Gives the menu name for every event, so a subclass that overrides getName changes this
     * result too.
     */
    public String getEventName(int id, NodeEvent event) {
        return getName();
    }

    public Object writeNodeEvent(int id, NodeEvent event) {
        return null;
    }

    public void readNodeEvent(int id, Object data) {
    }
}
