package qnext.services.api;

import qnext.client.dialog2.ConfigurationHolder;
import qnext.client.server.QNextServer;

/**
 * This class provides methods to be used by service configuration
 * methods and classes.
 *
 *
 */
public final class ConfigurationAPI extends BaseAPI {
    public ResourceAPI resource = new ResourceAPI();

    public SkinAPI skin = null;

    private ConfigurationHolder holder = null;

    public ConfigurationAPI(ConfigurationHolder holder) {
        this.holder = holder;
        // The server must be set before SkinAPI is built, since it takes the server field.
        super.setServer(holder.getServer());
        skin = new SkinAPI(server);
    }

    /**
     * Leaves holder null, so setData and setServerData do nothing for an instance built this way.
     */
    public ConfigurationAPI(QNextServer server) {
        super.setServer(server);
        skin = new SkinAPI(server);
    }

    /**
     * Sets the connection data of the configuration.
     *
     * @param data The data to be stored.  If
     *             data is null, then "" is used instead.
     */
    public void setData(String data) {
        if (holder != null) {
            if (data == null) {
                data = "";
            }
            holder.getConfigurationData().setData(data);
        }
    }

    /**
     * Sets the server data of the configuration.
     *
     * @param data The data to be stored.  If
     *             data is null, then "" is used instead.
     */
    public void setServerData(String data) {
        if (holder != null) {
            if (data == null) {
                data = "";
            }
            holder.getConfigurationData().setServerData(data);
        }
    }
}
