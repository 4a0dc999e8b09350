/*
 * Gives a PeerService that only records what it is given. initializeService stores the two strings
 * in protected fields and reports success, and setAPI stores the ServiceAPI for subclasses. The
 * remaining hooks are empty or return fixed identifiers, null or empty values. Each instance owns
 * a tree node that carries the instance itself, so the tree shows the value of getName.
 */
package qnext.services;

import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.implement.PeerService;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ServiceAPI;

public class DefaultServer implements PeerService {
    protected ServiceAPI api = null;

    protected String configurationData = null;
    protected String serverData = null;

    /**
     * All three icons start null, and nothing in this class assigns them. Their getters therefore
     * return null unless a subclass sets the fields.
     */
    private ImageIcon configurationIcon = null;
    private ImageIcon wizardIcon = null;
    private ImageIcon contactIcon = null;

    /**
     * The node's user object is this service. DefaultMutableTreeNode.toString uses the user
     * object's toString, and that is final here and returns getName, so the node displays the
     * service name.
     */
    private DefaultMutableTreeNode node = new DefaultMutableTreeNode(this);

    public final DefaultMutableTreeNode getNode() {
        return node;
    }

    public final String toString() {
        return getName();
    }

    public String getName() {
        return "Default Server";
    }

    public String getIdentification() {
        return "DEFAULTSERVER";
    }

    public String getVersion() {
        return "1.00.00";
    }

    public String getClientIdentification() {
        return "DEFAULTCLIENT";
    }

    public String getClientVersion() {
        return "1.00.00";
    }

    public String getConfigurationIdentification() {
        return "DEFAULTCONFIG";
    }

    public String getConfigurationVersion() {
        return "1.00.00";
    }

    /**
     * Stores both strings exactly as given, null included, and always returns true. Calling it
     * again overwrites the earlier values.
     */
    public boolean initializeService(String data, String query) {
        configurationData = data;
        serverData = query;
        return true;
    }

    public void closeService() {

    }

    public final void setAPI(ServiceAPI api) {
        this.api = api;
    }

    public boolean parseData(BroadcastNode node, Object data) {
        return false;
    }

    public void threadAdded(BroadcastNode node, int threadId) {
    }

    public void threadRemoved(BroadcastNode node, int threadId) {
    }

    public Icon getConfigurationIcon() {
        return configurationIcon;
    }

    public Icon getWizardIcon() {
        return wizardIcon;
    }

    public Icon getContactIcon() {
        return contactIcon;
    }

    /**
     * Returns an empty string rather than null, while getProperties returns null.
     */
    public String getContentSearchData() {
        return "";
    }

    public Hashtable getProperties() {
        return null;
    }
}
