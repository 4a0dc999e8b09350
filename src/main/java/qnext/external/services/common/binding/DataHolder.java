package qnext.external.services.common.binding;

/**
 * This interface is aimed to provide access to zone configuration data for different classes.
 */
public interface DataHolder {

    /**
     * Sets data related to this configuration module.
     */
    void setData(String data);

    /**
     * Gets data related to zone configuration.
     */
    String getData();

    /**
     * Sets server data related to zone configuration.
     */
    void setServerData(String data);

    /**
     * Gets server data related to zone configuration.
     */
    String getServerData();

    /**
     * Sets data related to preferences.
     */
    void setSettings(String settings);

    /**
     * Gets data related to preferences.
     */
    String getSettings();

} // class DataHolder
