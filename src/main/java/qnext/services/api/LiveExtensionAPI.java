/*
 * Lets live extensions create, register, show and close LiveZonePanel instances. Registration goes
 * through the server's zone change listener. Tabs are added to and removed from the zone selection
 * model, using the tab title and component that ExtensionMenuBuilder derives from each panel.
 * Configuration is stored as extension values on the account tree.
 */
package qnext.services.api;

import com.zalrelix.utility.Toolbox;

import java.util.Hashtable;

import qnext.client.implement.LiveZonePanel;
import qnext.services.extension.ExtensionMenuBuilder;

public final class LiveExtensionAPI extends BaseAPI {
    public ResourceAPI resource = new ResourceAPI();

    public SkinAPI skin = null;

    public LiveExtensionAPI(SkinAPI skin) {
        this.skin = skin;
    }

    public LiveZonePanel[] getInstances(String name) {
        return server.getZoneChangeListener().findPanels(name);
    }

    /**
     * If the server returns null, the null check in the three-argument create skips registration
     * and null is returned. Otherwise the panel is registered as active.
     */
    public LiveZonePanel create(String name, Hashtable properties) {
        LiveZonePanel result = server.createLiveZonePanel(name);
        create(result, properties);
        return result;
    }

    public void create(
        LiveZonePanel instance,
        Hashtable properties,
        boolean active) {
        if (instance != null) {
            server.getZoneChangeListener()
                .register(instance, properties, active);
        }
    }

    public void create(LiveZonePanel instance, Hashtable properties) {
        create(instance, properties, true);
    }

    public void update() {
        server.getLiveFrame().refresh(true);
    }

    /**
     * The tab is added on the event thread, and the caller blocks until that has happened.
     */
    public void add(final LiveZonePanel instance) {
        Runnable task = new Runnable() {
            public void run() {
                server.getZoneSelectionModel().addTab(
                    ExtensionMenuBuilder.getTabTitle(instance),
                    ExtensionMenuBuilder.getTabComponent(instance));
            }
        };
        Toolbox.invokeAndWait(task);
    }

    public void close(LiveZonePanel instance) {
        if (instance != null) {
            server.getZoneChangeListener().closePanel(instance);
        }
    }

    /**
     * This only removes the panel's tab. Unregistering the panel is done separately by close,
     * through the zone change listener.
     */
    public void remove(LiveZonePanel instance) {
        server.getZoneSelectionModel().remove(
            ExtensionMenuBuilder.getTabComponent(instance));
    }

    public void activate(LiveZonePanel instance) {
        if (instance != null) {
            server.getZoneSelectionModel().setSelectedComponent(
                ExtensionMenuBuilder.getTabComponent(instance));
        }
    }

    /**
     * Values are kept as extensions on the current account tree, one per key. setConfiguration
     * writes to the same place.
     */
    public String getConfiguration(String key) {
        return server.getAccounts().getTree().getExtension(key);
    }

    public void setConfiguration(String key, String value) {
        server.getAccounts().getTree().setExtension(key, value);
    }
}
