package qnext.external.services.qnextmypc.messages;

import java.util.HashMap;
import java.util.Map;

/**
 * HostInfo is a generic container of host information: the host IP address and the host name.
 */
public class HostInfo
{
    // keys for the property map
    public static final String IP_KEY = "IP";
    private static final String NAME_KEY = "Name";

    private static final String UNKNOWN_IP = "Unknown";
    private static final String UNKNOWN_NAME = "Unknown";

    private final Map properties = new HashMap();

    /**
     *  Default constructor.
     */
    public HostInfo()
    {
        this(UNKNOWN_IP, UNKNOWN_NAME);
    }

    /**
     * Constructor.
     *
     * @param ip        the host's IP address.
     * @param name      the host's name.
     */
    public HostInfo(String ip, String name)
    {
        properties.put(IP_KEY, ip);
        properties.put(NAME_KEY, name);
    }

    /**
     * Get the property specified by key.
     *
     * @param key the key of the property to be returned.
     * @param defaultValue value to return if property is not found
     * @return the property specified.
     * <blockquote>
     * <table border>
     * <tr><th>key</th><th>type</th>
     * <tr><td>NAME_KEY</td><td>String</td>
     * <tr><td>IP_KEY</td><td>String</td>
     * </table></blockquote>
     */
    public Object getProperty(String key, Object defaultValue) throws IllegalArgumentException
    {
        if (key != IP_KEY && key != NAME_KEY)
        {
            throw new IllegalArgumentException("Unknown property: " + key);
        }

        Object value = null;
        synchronized (properties)
        {
            value = properties.get(key);
        }

        if(null != value)
        {
            return value;
        }

        return defaultValue;
    }

    /**
     * Sets the value of the supplied key.  Keys are defined above.
     *
     * @param key key of the property to set.
     * @param value value of the property to set.
     * @return the Object that was previously associated with the key.
     */
    public Object setProperty(String key, Object value)
    {
        Object old = null;

        synchronized (properties)
        {
            old = properties.put(key, value);
        }

        return old;
    }

    /**
     * Get the IP address of the host associated with this HostInfo.
     *
     * @return the host's IP.
     */
    public String getIp()
    {
        return (String)getProperty(IP_KEY, UNKNOWN_IP);
    }

    /**
     * Set the IP address of the host associated with this HostInfo.
     */
    public void setIp(String IP)
    {
        setProperty(IP_KEY, IP);
    }

    /**
     * Get the name of the host associated with this HostInfo.
     *
     * @return the host's name.
     */
    public String getName()
    {
        return (String)getProperty(NAME_KEY, UNKNOWN_NAME);
    }

    public String toString() 
    { 
        StringBuffer str = new StringBuffer("IP= ");
        str.append(getIp());

        return str.toString(); 
    }
}
