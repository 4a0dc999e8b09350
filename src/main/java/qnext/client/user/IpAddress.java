/*
 * Parses text of the form host-port, splitting at the first dash, and prints it back as host:port.
 */
package qnext.client.user;

public class IpAddress
{
    private String host = null;
    private int port = 0;


    public IpAddress(String address)
    {
        int dash = address.indexOf("-");
        // A missing dash or one at index 0 leaves host null and port 0 after logging; a bad port
        // keeps the host already cut but leaves port 0.
        if (dash <= 0)
        {
            System.err.println ("Error in IP format: " + address);
            return;
        }

        try
        {
            host = address.substring(0, dash);
            port = Integer.parseInt(address.substring(dash + 1));
        }
        catch (Throwable e)
        {
            System.err.println ("Error in IP format: " + address);
            e.printStackTrace();
        }
    }


    public String getHost()
    {
        return host;
    }


    public int getPort()
    {
        return port;
    }


    public String toString()
    {
        return host + ":" + port;
    }
}
