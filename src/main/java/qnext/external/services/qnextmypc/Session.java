package qnext.external.services.qnextmypc;

/** Represent a session inside of the HTTP application. */
public class Session
{
    /** Default session validity timeout in the seconds. */
    public static int defaultTimeout = 240;

    /** Session UID for a session. */
    protected final int         uid;

    /** Creation time of a session. */
    protected final long        creationTime;

    /** Timeout period for the session. */
    protected final long        timeout;

    /** Authorization state for the session. */
    protected volatile boolean  authorized;

    /** Constructor for the session.
     *@param uid            Session UID.
     *@param creationTime   Session creation time.
     *@param timeout        Session timeout period.
     *@param authorized     Session authorization state (initially is unauthorized).
     */
    private Session( final int uid, final long creationTime, final long timeout,
	final boolean authorized )
    {
	this.uid = uid;
	this.creationTime = creationTime;
	this.timeout = timeout;
	// Volatile so that an authorization made by one connection thread is seen by the others.
	this.authorized = authorized;
    }

    /** Constructor for the session.
     *@param uid  Session UID.
     *@param timeout Session timeout period.
     */
    public Session( final int uid, final long timeout )
    {
	this( uid, System.currentTimeMillis(), timeout, false );
    }

    /** Constructor for the session.
     *@param uid  Session UID.
     */
    public Session( final int uid )
    {
	this( uid, defaultTimeout );
    }

    public int getUid()
    {
	return this.uid;
    }

    public int getId()
    {
	return getUid();
    }

    public boolean isAuthorized()
    {
	return authorized;
    }

    public void authorize()
	    throws IllegalStateException
    {
	// Authorization is one-way; a second call throws instead of being ignored.
	if( true == authorized )
	    throw new IllegalStateException( "Session is already autorized!" );

	authorized = true;
    }

    public boolean isExpired()
    {
	// Elapsed time is truncated to whole seconds and must exceed the timeout. With 240 s, the
	// session is still valid at 240999 ms and expired at 241000 ms.
	if( ( System.currentTimeMillis() - creationTime )  / 1000 > timeout )
	    return true;

	return false;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("uid=");
        sb.append(uid);
        sb.append("; time=");
        sb.append(creationTime);
        sb.append("; timeout=");
        sb.append(timeout);
        sb.append("; aut=");
        sb.append(authorized);
        sb.append("; expired=");
        // Computed at call time, so two dumps of the same session can differ.
        sb.append(isExpired());
        return sb.toString();
    }
}
