package qnext.client.http;

import java.util.Enumeration;
import java.util.Hashtable;

/*****************************************************************************
 * This class encapsulates a client-side request for an HTTP resource.
 *****************************************************************************/
public class Request
{
    /**
     * Header names are held in lower case. getHeader lower-cases its key, so mixed-case lookups
     * match these too.
     */
    public static final String COOKIE = "cookie";
    public static final String HOST   = "host";

    /**
     * Keys in headers, query and params are always lower-cased on put and get, so lookups ignore
     * case. A later put of the same name in another case replaces the earlier value.
     */
    private Hashtable headers = new Hashtable();
    private Hashtable query   = new Hashtable();
    /**
     * Kept apart from query. Null means no binary query was set, and isBinaryQuery relies on that.
     */
    private byte[]    binaryQuery = null;
    private Hashtable params  = new Hashtable();
    private HTTPConnect connection = null;

    /*************************************************************************
     * Create a new client-side request object for the specified HTTPConnect.
     * @param connection The HTTPConnect object for which a request can be
     * received or interrogated.
     *************************************************************************/
    public Request (HTTPConnect connection)
    {
        this.connection = connection;
    }

    /*************************************************************************
     * Clear all headers, params, and queries.
     *************************************************************************/
    protected void clearAll()
    {
        // binaryQuery is not cleared here, so a byte array set earlier survives clearAll.
        headers.clear();
        params.clear();
        query.clear();
    }


    /**************************************************************************
     * This method returns the number of HTTP headers returned by the client in
     * this HTTP request object.
     * @return The number of headers returned by the client.
     *************************************************************************/
    public int countHeaders()
    {
        return headers.size();
    }

    /*************************************************************************
     * This method returns the header key at the specified position.
     * @param index The desired numeric index or header position. If the index
     * specified is invalid or out of range then NULL is returned.
     * @return The header key at the specified index.
     *************************************************************************/
    public String getHeaderKey (int index)
    {
        // Positions follow Hashtable enumeration order, not insertion order, and hold only while
        // the table is unchanged. Each call walks from the start, so reading every key by index
        // costs O(n squared).
        if (index < 0 || index >= headers.size()) return null;
        Enumeration en = headers.keys();
        while (index > 0)
        {
            index--;
            en.nextElement();
        }
        return (String) en.nextElement();
    }

    /*************************************************************************
     * Get the target host name for the current connection via the 'host' header
     * read from the client's HTTP request.
     * @return A text String describing the target host name for the connection
     * as defined by the HTTP client.
     *************************************************************************/
    public String getHost()
    {
        return getHeader (HOST);
    }

    /*************************************************************************
     * Get the target port number for the current connection via an HTTP
     * client's 'host' header. If the 'host' header specifies a port number,
     * then return that number. Otherwise return the default port of 80 for
     * HTTP connections.
     * @return An integer value describing the target port number for the
     * connection as defined by the HTTP client.
     *************************************************************************/
    public int getPort()
    {
        int port = 80; //default port
        String host = getHost();
        if (host != null)
        {
            int colon = host.indexOf (":");
            // colon > 0 means a host that begins with ':' keeps port 80. For example,
            // "example.com:8080" gives 8080 and "example.com" gives 80.
            if (colon > 0)
            {
                String portN = host.substring (colon + 1);
                try
                {
                    // If the part after the first colon does not parse, such as "host:abc", the
                    // port stays 80.
                    port = Integer.parseInt (portN);
                }
                catch (Exception e) {/*do nothing*/}
            }
        }

        return port;
    }


    /*************************************************************************
     * This method returns the specified value for one of the headers sent by
     *   the client.
     * @param key The header-name specifying the client's HTTP header whose
     *   value is desired.
     * @return The value of the specified header send by the client.
     *************************************************************************/
    public String getHeader (String key)
    {
        // key must not be null, because toLowerCase on null throws NullPointerException. Returns
        // null when the header is absent.
        return (String) headers.get (key.toLowerCase());
    }

    /*************************************************************************
     * This helper method stores an HTTP header into the local Request object
     * so that it may be consulted further.
     * @param key The name of the HTTP Header to be added.
     * @param value The value of the HTTP Header to be added.
     *************************************************************************/
    public void putHeader (String key, String value)
    {
        // Hashtable rejects null, so a null value makes this put throw NullPointerException.
        headers.put (key.toLowerCase(), value);
    }

    /**************************************************************************
     * This method returns the number of parameters sent by the client as part
     * of this HTTP Request.
     * @return The number of distinct parameters sent by the client.
     *************************************************************************/
    public int countParams()
    {
        return params.size();
    }


    /*************************************************************************
     * This method returns the parameter key at the specified position.
     * @param i The desired numeric index or parameter position. If the index
     * specified is invalid or out of range then NULL is returned.
     * @return The parameter key at the specified index.
     *************************************************************************/
    public String getParamKey (int i)
    {
        // Uses the same enumeration-order positions and per-call walk as getHeaderKey.
        if (i < 0 || i >= params.size()) return null;
        Enumeration en = params.keys();
        while (i > 0)
        {
            i--;
            en.nextElement();
        }
        return (String) en.nextElement();
    }

    /*************************************************************************
     * This method returns the specified value for one of the parameters sent
     * by the client as part of this HTTP Request.
     * @param key The name of the parameter to access.
     * @return The value of the specified parameter send by the client.
     *************************************************************************/
    public String getParam (String key)
    {
        return (String) params.get (key.toLowerCase());
    }


    /*************************************************************************
     * This helper method stores a name-value parameter into the current Request
     * object so that it may be consulted further.
     * @param key The name of the parameter to be added.
     * @param value The value of the parameter to be added.
     *************************************************************************/
    protected void putParam (String key, String value)
    {
        // Only the key is lower-cased; the value is stored as given and must not be null.
        params.put (key.toLowerCase(), value);
    }


    /**************************************************************************
     * This method returns the number of query parameters sent by the client as
     * part of this HTTP GET Request.
     * @return The number of distinct parameters sent by the client as part of
     * the HTTP GET request.
     *************************************************************************/
    public int countQuery()
    {
        return query.size();
    }


    /*************************************************************************
     * This method returns the GET query key at the specified position.
     * @param i The desired numeric index or query position. If the index
     * specified is invalid or out of range then NULL is returned.
     * @return The query key at the specified index.
     *************************************************************************/
    public String getQueryKey (int i)
    {
        // Uses the same enumeration-order positions and per-call walk as getHeaderKey.
        if (i < 0 || i >= query.size()) return null;
        Enumeration en = query.keys();
        while (i > 0)
        {
            i--;
            en.nextElement();
        }
        return (String) en.nextElement();
    }


    /*************************************************************************
     * This method returns the specified value for one of the GET query
     * paramaters sent by the client as part of this HTTP Request.
     * @param key The name of the GET parameter to access.
     * @return The value of the specified GET query parameter send by the
     * client.
     *************************************************************************/
    public String getQuery (String key)
    {
        return (String) query.get (key.toLowerCase());
    }


    /**
     * True only after setBinaryQuery received a non-null array. The query table may still be empty
     * then.
     */
    public boolean isBinaryQuery ()
    {
        return (binaryQuery != null);
    }


    public byte[] getBinaryQuery ()
    {
        // Returns the stored array itself, so a caller that changes its contents changes what this
        // request holds.
        return binaryQuery;
    }


    protected void setBinaryQuery (byte[] b)
    {
        this.binaryQuery = b;
    }



    /*************************************************************************
     * helper function to use during the parsing of an HTTP query and its
     * parameters; this does not attempt to remove HTTP escaping.
     *************************************************************************/
    protected void putQuery (String key, String value)
    {
        // Only the key is lower-cased; the value is kept as received, escaping included.
        query.put (key.toLowerCase(), value);
    }

}
