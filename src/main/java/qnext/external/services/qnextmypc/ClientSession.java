package qnext.external.services.qnextmypc;

import qnext.client.http.HTTPConnect;

/** Represent a client session inside of the service. */
public class ClientSession extends Session
{
    /** IP connection inside of client session. */
    protected final HTTPConnect     connection;

    /** Constructor for the client session.
     *@param clientId    Session server uid.
     *@param connection  Connection of the session.
     */
    public ClientSession( final int clientId, final HTTPConnect connection )
    {
        // The timeout is the Session default read now, so later changes to defaultTimeout do not
        // affect this session.
        super( clientId );
        this.connection = connection;
    }

    /** Test whether an existing connection corresponds to the session.
     *@param connection  connection to test.
     *@return true if the connection corresponds to the session; otherwise false.
     */
    public boolean matchesConnection( final HTTPConnect connection )
    {
        // The connection must not be null; both this method and closeConnection dereference it.
        return this.connection.equals( connection );
    }

    /** close the client session. */
    public void closeConnection( )
    {
        connection.closeSession();
    }
}
