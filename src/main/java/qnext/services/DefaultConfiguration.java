package qnext.services;

import com.zalrelix.skin.Wizard;

import java.awt.Insets;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.implement.PeerConfiguration;
import qnext.services.api.ConfigurationAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * No-op base for service configurations: it keeps the layout panel and the connection data that
 * initializeConfiguration hands in, so a subclass overrides only what it needs.
 */
public class DefaultConfiguration implements PeerConfiguration {
    protected ConfigurationAPI api = null;

    protected JPanel layoutComponent = null;
    protected String data = null;
    protected String serverData = null;

    /**
     * The tree node holds this configuration as its user object and shows it through toString().
     */
    private DefaultMutableTreeNode node = new DefaultMutableTreeNode(this);

    public final DefaultMutableTreeNode getNode() {
        return node;
    }

    public final String toString() {
        return getName();
    }

    public String getName() {
        return "Default Configuration";
    }

    public String getIdentification() {
        return "DEFAULTCONFIG";
    }

    public String getVersion() {
        return "1.00.00";
    }

    public boolean isMainService() {
        return false;
    }

    public boolean isSupportingService() {
        return false;
    }

    public boolean isExclusive() {
        return false;
    }

    public boolean hasProperties() {
        return false;
    }

    /**
     * No fixed width and height: the service takes the size of its place in the zone.
     */
    public Point getFixedSize() {
        return new Point(0, 0);
    }

    /**
     * The whole zone.
     */
    public Insets getDefaultLocation() {
        return new Insets(0, 0, 100, 100);
    }

    public final ConfigurationAPI getAPI() {
        return api;
    }

    public final void setAPI(ConfigurationAPI api) {
        this.api = api;
    }

    /**
     * Returns false: the service has no wizard page.
     */
    public boolean showWizardConfiguration(Wizard wizard, CreateWizard parent) {
        return false;
    }

    public void showProperties(JFrame frame) {
    }

    /**
     * Keeps the panel and both strings as given, null included, and always reports success.
     */
    public boolean initializeConfiguration(JPanel layoutComponent, String data, String serverData) {
        this.layoutComponent = layoutComponent;
        this.data = data;
        this.serverData = serverData;
        return true;
    }

    public void saveConfiguration() {
    }

    public void closeConfiguration() {
    }
}
