package qnext.external.services.qnextmypc.messages;

import java.security.SecureRandom;

import qnext.client.http.HTTPConnect;
import qnext.external.services.qnextmypc.MyPCTrace;
import qnext.external.services.qnextmypc.Session;

/**
 * This class holds full information about current session between client and server.
 * It contains the following  information:
 * <ul>
 * <li>{@link HostInfo}</li>
 * <li>Two sessions: one for redirection ({@link Session}) and one for HTTP ({@link HttpSession}).</li>
 * <li>Session state</li>
 * <li>Connection ID(uid)</li>
 * </ul>
 */
public class ClientSession
{
	/** The session is freshly created and waits for redirection session */
	public static final int STATE_CREATED = 1;

	/** The redirection session is being authorized */
	public static final int STATE_REDIRECT_AUTHORIZING = 2;

	/* The session is redirected and authorized, and waits for HTTP session */
	public static final int STATE_REDIRECT_AUTHORIZED = 3;

	/* The HTTP session is being authorized */
	public static final int STATE_HTTP_AUTHORIZING = 4;

	/* The session is fully authorized and waits for connection */
	public static final int STATE_HTTP_AUTHORIZED = 5;

	/* The session is active */
	public static final int STATE_ACTIVE = 6;

	/* The session is suspended */
	public static final int STATE_SUSPENDED = 7;

	/* The session is closed */
	public static final int STATE_CLOSED = 8;

	/** Authorize the redirection session only */
	public static final int AUTH_REDIRECT = 1;

	/** Authorize the HTTP session only */
	public static final int AUTH_HTTP = 2;

	/* HTTP session check */
	public static final int AUTH_HTTP_CHECK = 3;

	/* No authorization */
	public static final int AUTH_NONE = 0;

	/** All information relevant to remote access */
	private final HostInfo properties;

	/** The account that is being accessed */
	private final AccountName account;

	/** The identifier generated for this pair of redirection and HTTP sessions */
	private int connectionUid;

	/** The redirection session */
	private final Session redirectSession;

	/** The HTTP session */
	private qnext.external.services.qnextmypc.ClientSession httpSession = null;

	/**  The state of this session */
	private int state = STATE_CREATED;

	/**  These variables hold controlled information for client */
	private SharedControl clientInfo;

	/**
	 * Creates a client session for the given redirection session and account.
	 * @param s The redirection session
	 * @param a The account that is being accessed
	 * @throws IllegalStateException If the session is null.
	 */
	ClientSession(final Session s, final Account a) 
	{
		// The account is read before the session is checked, so a null account throws
		// NullPointerException instead of the IllegalStateException below.
		clientInfo = a.getControls();
		this.properties = new HostInfo();
		this.account = a.getAccountId();
		// A UID of 0 means no connection is registered; registerConnection, setState and
		// isStateConsistent all rely on that.
		this.connectionUid = 0;

		// Trace invalid call
		if (null == s)
		{
			throw new IllegalStateException("Invalid Redirect session");
		}

		this.redirectSession = s;
	}

	/**
	 * Registers the connection UID and moves the session to the HTTP authorized state.
	 * @param UniqueID
	 * @throws RemoteServiceException If the client is already registered
	 * @throws IllegalArgumentException If the UID is 0
	 */
	void registerConnection(final int UniqueID)
		throws RemoteServiceException, IllegalArgumentException
	{
		// A UID can be set only once per session; closing resets it to 0 in setState.
		if (0 != this.connectionUid)
		{
			throw new MyPCException(MyPCException.ERR_ALREADY_REGISTERED, "Client is already registered");
		}

		// 0 is the "not registered" marker, so it cannot be used as a real UID. Negative values
		// are accepted here.
		if (0 == UniqueID)
		{
			throw new IllegalArgumentException("Invalid connection UID: " + UniqueID);
		}

		// This transition is legal only from STATE_HTTP_AUTHORIZING; from any other state setState
		// throws IllegalArgumentException.
		this.setState(STATE_HTTP_AUTHORIZED);

		this.connectionUid = UniqueID;
	}

	/**
	 * Returns the information about the server that this connection is for.
	 * @return NOT NULL
	 */
	public HostInfo getProperties()
	{
		return this.properties;
	}

	/**
	 * Returns the account identifier associated with this client session
	 * @return NOT NULL
	 */
	public AccountName getAccount()
	{
		return this.account;
	}

	/**
	 * @return the sessionRedirect that is bound to this client session
	 */
	public Session getRedirectSession()
	{
		return this.redirectSession;
	}

	/**
	 * @return the sessionHttp that is bound to this client session
	 */
	public qnext.external.services.qnextmypc.ClientSession getHttpSession()
	{
		return this.httpSession;
	}

	/**
	 * Accessor for connection UID.
	 * @return Connection UID
	 */
	public int getUid()
	{
		return this.connectionUid;
	}

	/**
	 * Creates the HTTP session
	 * @param connect from which to take the server name and port for the http session
	 * @throws IllegalStateException If the HTTP session is NOT null
	 */
	public void createHttpSession(final HTTPConnect connect)
		throws IllegalStateException
	{
		if (null != this.httpSession)
		{
			throw new IllegalStateException("sessionHttp is already set to " + this.httpSession);
		}

		// AUTH_HTTP draws from the full positive int range, 1 to Integer.MAX_VALUE.
		final int uid = generateRandomId(AUTH_HTTP);

		this.httpSession = new qnext.external.services.qnextmypc.ClientSession(uid, connect);

		if (MyPCTrace.traceAuth) MyPCTrace.trace("Generate HTTP Session: " + httpSession);
	}

	/**
	 * Accessor for account name
	 * @return the name of the account
	 */
	public String getAccountName()
	{
		// Returns the name with its case as given, although AccountName compares without case.
		return this.account.getName();
	}

	/**
	 * Generates random id that is not 0 and not negative.
	 * @param auth For AUTH_HTTP_CHECK the id is below 200, otherwise any positive int
	 * @return the generated id
	 */
	static final int generateRandomId(final int auth)
	{
		// Draws until the value is positive. With nextInt() about half the draws are negative, so
		// about two draws are expected. With nextInt(200) only 0 is rejected, which gives 1 to
		// 199.
		final SecureRandom rnd = new SecureRandom();
		int UnsignedUid = 0;

		do
		{
			if  (AUTH_HTTP_CHECK == auth)
			{
				UnsignedUid = rnd.nextInt(200);
			}

			else
			{
				UnsignedUid = rnd.nextInt();
			}
		} while (0 == UnsignedUid || UnsignedUid < 0);		// Repeat until we get positive number

		return UnsignedUid;
	}

	/**
	 * Does validation against the session.
	 * @param auth What authorization level is to be generated: 
	 * <ul>
	 * <li>AUTH_REDIRECT - Authorize the redirection session only</li>
	 * <li>AUTH_HTTP - Authorize the HTTP session only</li>
	 * </ul>
	 * @throws IllegalArgumentException
	 */
	void authorize(final int auth)
		throws IllegalArgumentException
	{
		// Only AUTH_REDIRECT and AUTH_HTTP are handled; AUTH_NONE and AUTH_HTTP_CHECK throw.
		// AUTH_HTTP needs createHttpSession to have run first, or httpSession is null.
		if(AUTH_REDIRECT == auth)
		{
			this.redirectSession.authorize();
			// The session is authorized before the state changes, so a rejected transition leaves
			// the session authorized.
			this.setState(STATE_REDIRECT_AUTHORIZING);
		}
		else if (AUTH_HTTP == auth)
		{
			this.httpSession.authorize();
			this.setState(STATE_HTTP_AUTHORIZING);
		}
		else
		{
			throw new IllegalArgumentException("Invalid authorization type:" + auth);
		}
	}

	/**
	 * Returns the content of all variables in the class
	 */
	public String toString()
	{
		String str = "";

		// The session objects and connection UID are shown only while auth tracing is on.
		if (MyPCTrace.traceAuth)
		{
			str = str + "RUID: " + this.redirectSession + ";\n\tHUID: " + this.httpSession + ";\n\tCUID: " + this.connectionUid + "; ";
		}

		str = str + "State:" + this.state + "; Account:" + this.account + "; properties: " + this.properties;

		return str;
	}

	/**
	 * Accessor for the session state
	 * @return the state
	 */
	public int getState()
	{
		return this.state;
	}

	/**
	 * Sets the new state and enforces correct state transitions.
	 * @param newState
	 * @throws IllegalArgumentException In an invalid state transition is requested
	 */
	public synchronized void setState(final int newState)
	{
		// Allowed moves: CREATED to REDIRECT_AUTHORIZING to REDIRECT_AUTHORIZED to
		// HTTP_AUTHORIZING to HTTP_AUTHORIZED, then to ACTIVE or SUSPENDED, then to CLOSED. Every
		// state before ACTIVE may also go straight to CLOSED.
		// CLOSED has no way out, and setting the current state again always throws.
		boolean ok = false;

		if (STATE_CREATED == this.state)
		{
			ok = (STATE_REDIRECT_AUTHORIZING == newState) || (STATE_CLOSED == newState);

		} else if (STATE_REDIRECT_AUTHORIZING == this.state)
		{
			ok = (STATE_REDIRECT_AUTHORIZED == newState) || (STATE_CLOSED == newState);

		} else if (STATE_REDIRECT_AUTHORIZED == this.state)
		{
			ok = (STATE_HTTP_AUTHORIZING == newState) || (STATE_CLOSED == newState);

		} else if (STATE_HTTP_AUTHORIZING == this.state)
		{
			ok = (STATE_HTTP_AUTHORIZED == newState) || (STATE_CLOSED == newState);

		} else if (STATE_HTTP_AUTHORIZED == this.state)
		{
			ok = (STATE_ACTIVE == newState) || (STATE_SUSPENDED == newState) || (STATE_CLOSED == newState);

		} else if (STATE_ACTIVE == this.state)
		{
			ok = (STATE_SUSPENDED == newState) || (STATE_CLOSED == newState);

		} else if (STATE_SUSPENDED == this.state)
		{
			ok = (STATE_CLOSED == newState);
		}

		if (!ok)
		{
			throw new IllegalArgumentException("Cannot change state from: " + this.state + " to: " + newState);
		}

		this.state = newState;

		// Closing clears the UID and closes the HTTP connection if an HTTP session exists.
		if (STATE_CLOSED == this.state)
		{
			this.connectionUid = 0;

			if (null != this.httpSession)
			{
				this.httpSession.closeConnection();
			}
		}
	}

	/**
	 * Checks that the sessions and the connection UID match the current state
	 * @return true if consistent
	 */
	boolean isStateConsistent()
	{
		// SUSPENDED and CLOSED are never reported as consistent, because no branch sets correct
		// for them.
		boolean correct = false;

		if (STATE_CREATED == this.state )
		{
			correct = (null != this.redirectSession) &&
					(false == this.redirectSession.isExpired()) &&
					(false == this.redirectSession.isAuthorized()) &&
					(null == this.httpSession) &&
					(0 == this.connectionUid);

	 }
		else if (STATE_REDIRECT_AUTHORIZING == this.state )
		{
			correct = (null != this.redirectSession) &&
					(true == this.redirectSession.isAuthorized()) &&
					(null == this.httpSession) &&
					(0 == this.connectionUid);

	 }
		else if (STATE_REDIRECT_AUTHORIZED == this.state ) 
		{
			correct = (null != this.redirectSession) &&
					(true == this.redirectSession.isAuthorized()) &&
					(null != this.httpSession) &&
					(false == this.httpSession.isExpired()) &&
					(false == this.httpSession.isAuthorized()) &&
					(0 == this.connectionUid);
		}
		else if (STATE_HTTP_AUTHORIZING == this.state ) 
		{
			correct = (null != this.redirectSession) &&
					(true == this.redirectSession.isAuthorized()) &&
					(null != this.httpSession) &&
					(false == this.httpSession.isExpired()) &&
					(true == this.httpSession.isAuthorized()) &&
					(0 == this.connectionUid);
		}
		else if (STATE_HTTP_AUTHORIZED == this.state )
		{
			correct = (null != this.redirectSession) &&
					(true == this.redirectSession.isAuthorized()) &&
					(null != this.httpSession) &&
					(false == this.httpSession.isExpired()) &&
					(true == this.httpSession.isAuthorized()) &&
					(0 != this.connectionUid);
		}
		else if (STATE_ACTIVE == this.state ) 
		{
			correct = (null != this.redirectSession) &&
					(true == this.redirectSession.isAuthorized()) &&
					(null != this.httpSession) &&
					(true == this.httpSession.isAuthorized()) &&
					(0 != this.connectionUid);
		}

		return correct;
	}

	/**
	 * Accessor for the client display properties.
	 * @return the client info
	 */
	public SharedControl getClientInfo()
	{
		return this.clientInfo;
	}

	/**
	 * Sets the clientInfo.
	 * @param clientInfo
	 */
	void setClientInfo(final SharedControl clientInfo)
	{
		this.clientInfo = clientInfo;
	}
}
