package qnext.external.services.qnextmypc.messages;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.debug.Debug;
import qnext.external.services.debug.Debug.ErrorLevel;
import qnext.external.services.qnextmypc.MyPCTrace;
import qnext.external.services.qnextmypc.Session;

/**
 * <code>Mediator</code> between the account access and client access to the MyPC services.
 * Creates and store the internal structure of the client accounts. 
 */
public final class ClientManager {
	
	/** 
	 * Used with <code>countClients(Object criterion)</code>.
	 */
	public static final Integer SESSION_CRITERION = new Integer(1);
	
	/** 
	 * Used with <code>countClients(Object criterion)</code>.
	 */	
	public static final Integer NEW_CRITERION = new Integer(2);
	
	/**
	 * Reference to the accounts management. The reference is used to authenticate
	 * and look up accounts. 
	 */
	private final AccountManager accountManager;
	
	/** 
	 * Registered clients.
	 */
	private final LinkedList clients = new LinkedList();
	
	/** Maximum number of clients allowed to be logged in the same time */
	public static final int MAX_CLIENTS = 200;
	
	/** Used for strings ids. */
	public static final int UNSET_UID = 0;
	
	/** Integer type of {@link Session} uid */	
	public static final int UID_TYPE_SESSION = 1;
	
	/** Integer type of {@link ClientSession#getHttpSession()} uid */
	public static final int UID_TYPE_REDIRECT = 2;
	
	/**
	 * Creates new client manager attached to the given accounts manager.
	 * Attached accounts manager is used to map with accounts the registered clients.
	 * 
	 * @param accountManager Accounts manager used to map the accounts of the clients.
	 */
	public ClientManager(final AccountManager accountManager) {
		super();
		this.accountManager = accountManager;
	}	

	/**
	 * Logins client under provided username and password and returns
	 * session id for redirect purposes.
	 * 
	 * @param username User name for the client
	 * @param password Clear password for the client
	 * @return Session id if login success
	 * @throws RemoteServiceException Failed authorization of the client with the passed user name
	 * and password.
	 */
	public final int login(final String username, final String password)
		throws RemoteServiceException {
		
		// Authenticate account
		final Account acct = accountManager.login(username, password);

		// Create new client	
		final ClientSession session = createClient(acct);
		// Returns the uid produced with UID_TYPE_SESSION, which findClient later matches against
		// the redirect session.
		return session.getRedirectSession().getUid();	
	}
	
	private ClientSession createClient(final Account acct) throws RemoteServiceException {
		synchronized (clients) {
		// Check the client limit and get session uid
		if (ClientManager.MAX_CLIENTS <= countClients(null)) {
			// A login is refused when MAX_CLIENTS or more are already registered.
			throw new MyPCException(1013, "" + countClients(null) + '>' + ClientManager.MAX_CLIENTS);
		}
		
		// Uniqueness is checked only against the clients registered at this moment.
		final int sUid = generateUid(ClientManager.UID_TYPE_SESSION);
		final Session session= new Session(sUid);
		
		final ClientSession client = new ClientSession(session, acct);
		return addClient(client);
		}
	}
	
	/**
	 * Tries to add the given client to the manager internal set collection.
	 * 
	 * @param client Target client to be added.
	 * @return Returns the given client.
	 */
	private ClientSession addClient(final ClientSession client) {
		// Cleaning and adding run under the same lock, so invalid clients are purged before a new
		// one is counted in the list.
		synchronized (clients) {
			/* Before adding each client run some cleaning. */
			cleanInvalidClients();
			if (false == clients.add(client)) {
				Debug.log("Cannot add client: " + client, ErrorLevel.WARN, true);
			}
		}
		if (true == MyPCTrace.traceAuth) {
			MyPCTrace.trace("Add client: " + client);
		}
		return client;
	}

	/**
	 * Finds the specific client associated with that uid in that list. The uid type defines which
	 * uid of the client is matched: {@link #UID_TYPE_SESSION} for the redirect session,
	 * {@link #UID_TYPE_REDIRECT} for the http session and 3 for the internal uid of the client.
	 * 
	 * @param uid The uid of desired client.
	 * @param uidType Type of the uid.
	 * @return Client Session with that uid or null if none is found.
	 */
	public ClientSession findClient(final int uid, final int uidType) {
		// Zero is reserved for an unset id and is never looked up.
		if (uid == UNSET_UID) {
			throw new IllegalArgumentException("Invalid CUID: " + this);
		}
		
		ClientSession result = null;
				
		synchronized (clients) {
			// Scans linearly and stops at the first match. The uid type is checked per element, so
			// with no clients an invalid type returns null instead of throwing.
			for (int i = 0; i < clients.size() && null == result; i++) { 
				final ClientSession client = (ClientSession) clients.get(i);
				
				if (ClientManager.UID_TYPE_SESSION == uidType) {
					final Session session = client.getRedirectSession();
					
					if (null != session && session.getUid() == uid) {
						result = client;
					}
				}

				else if (ClientManager.UID_TYPE_REDIRECT == uidType) {
					final qnext.external.services.qnextmypc.ClientSession httpSession = client.getHttpSession();
					if (null != httpSession && httpSession.getUid() == uid) {
						result = client;
					}
				}
				
				else if (3 == uidType) {
					/* Internal uid of the client. */
					if (client.getUid() == uid) {
						result = client;
					}
				} else {
					// Invalid type
					throw new IllegalArgumentException("Invalid type of uid: " + uidType);
				}
			}
		}
		return result;
	}

	
	/**
	 * Removes the given item from the client information of every client.
	 * 
	 * @param item - SharedApplication object to remove
	 */
	public void applyToAll(final SharedApplication item) {
		synchronized (clients) {
			for (int i=0; i<clients.size();i++){
				final ClientSession c=(ClientSession)clients.get(i);
				c.getClientInfo().removeItem(item);
			}
		}
	}	

	/**
	 * Finds the client with the given uid and removes it from the clients set.
	 * 
	 * @param uid The uid of the client to be removed.
	 * @param uidType Type of the uid.
	 * @return The removed client or null if no client is found.
	 */
	public ClientSession removeByUid(final int uid, final int uidType) {
		ClientSession result;
		
		synchronized(clients){
			// findClient and removeClient take the clients lock again, which Java monitors allow
			// because they are reentrant.
			result = findClient(uid, uidType);
			if(null == result){
				Debug.log("Cannot find client for removing: " + uid + "; type=" + uidType + 
						" contains: " + this, ErrorLevel.INFO, true);
			}
			else {
				removeClient(result);
			}
		}
		
		return result;
	}

	/**
	 * Clients of that account will be removed from list.
	 * 
	 * @param uid The account id of the remove client.
	 */
	public void removeByAccount(final AccountName uid){
		synchronized (clients) {
			for(int i=0; i<clients.size(); i++) {
				final ClientSession session = (ClientSession) clients.get(i);
				// The decrement undoes the shift caused by a removal, so the next element is not
				// skipped. If removeClient throws for a connected client, the rest of the list is
				// left unprocessed.
				if (true == session.getAccount().equals(uid) && true == removeClient(session))
					i--;
			}
		}
	}
	
	/**
	 * Removed the given client session instance from the clients set.
	 * 
	 * @param client Client to be removed from the set of clients.
	 * @return True if the client has been removed successfully.
	 * @throws IllegalArgumentException
	 *           The client has connections and could not be removed.
	 */
	public boolean removeClient(final ClientSession client) throws IllegalArgumentException{
		
		// A consistent client with a nonzero uid is refused. Consistent clients whose uid is 0 are
		// removed, with a log entry.
		if (true == client.isStateConsistent()) {
			
			/* Fail to logout from client that holds valid session */
			if (0 != client.getUid()) {
				throw new IllegalArgumentException("Cannot remove connected client: " + client);
			} else {
				Debug.log("Remove valid client", ErrorLevel.INFO, true);
			}
		}
		
		final boolean result;
		synchronized(clients){
			result = clients.remove(client);
		}
		
		if(false == result){
			Debug.log("Cannot remove properly a client: " + client,
							ErrorLevel.WARN, true);
		}
		else {
			if (true == MyPCTrace.traceAuth) {
				MyPCTrace.trace("Remove client: \n" + client);
			}
			
			/* Update the state of the removed client. */
			client.setState(ClientSession.STATE_CLOSED);
		}
		return result;
	}
	
	/**
	 * Finds the given client in the client manager and tests if the authorization uid is expired or not.
	 * In case the client exists and the authorization uid is valid returns client object for that authorization.
	 * 
	 * @param uid Authorization uid foe that client.
	 * @param sUidType Type of the uid.
	 * @return The validated client.
	 */
	public ClientSession validateSession(final int uid, final int sUidType)
													throws RemoteServiceException, IllegalArgumentException {
		
		// Only session and redirect uids are accepted here; the internal type 3 is rejected.
		if (ClientManager.UID_TYPE_SESSION != sUidType && ClientManager.UID_TYPE_REDIRECT != sUidType) {
			throw new IllegalArgumentException("Invalid type UID for session validate: " + uid);
		}
		
		final ClientSession client;
		synchronized(clients){
			client  = findClient(uid, sUidType);
			if (null == client) {
				final int errMsg = (ClientManager.UID_TYPE_SESSION==sUidType) ? 1015 : 1016;
				if (true == MyPCTrace.traceAuth) {
					MyPCTrace.trace("Cannot find client on session validate type=" + sUidType + '=' + uid  
														+ "Current list: " +  this);
				}
				throw new MyPCException(errMsg, String.valueOf(uid));
			}
			else { 
				// findClient matches only when the session of the requested type is non-null, so
				// sess cannot be null here.
				final Session sess = (ClientManager.UID_TYPE_SESSION==sUidType) ? 
																client.getRedirectSession() : client.getHttpSession();
				
				/* Check if the validated client is expired. */
				if (true == sess.isExpired()) {
					// The expired client is removed before the error is thrown. If removeClient
					// refuses it, that IllegalArgumentException propagates instead of 1019.
					removeClient(client);
					throw new MyPCException(1019, 
																	"Client is not valid: " + client 
																	+ "; time=" + (System.currentTimeMillis()/1000));
				}
				
				
				/* 
				 * Check if the account manager holds the client's account.
				 * For instance the account could be removed by the administrator. 
				 */
				if (false == accountManager.hasAccount(client.getAccount())) {
					throw new MyPCException(1008, 
																	"Try to validate no existing account: " + client);
				} else { 
					// Authorization happens only after confirming the account still exists in the
					// account manager.
					client.authorize(sUidType);
					
					/* 
					 * Remove all client in invalid state during the service process.
					 */
					cleanInvalidClients();						
				}
			}
		}
		return client;
	}

	/**
	 * Returns the collection of the clients that logs on the given accounts. Should be called when the manager is locked.
	 * 
	 * @param name Account name key to find client for.
	 * @return A Collection of the clients that have the given account login-name.
	 */
	private Collection clientsOfAccount(final AccountName name) {
		// Does not lock. The only caller, getClients, already holds the clients lock.
		final Collection matches = new LinkedList();
		for (int i = 0; i < clients.size(); i++) {
			final ClientSession client = (ClientSession)clients.get(i);
			if(true == client.getAccount().equals(name)) 
				matches.add(client);
		}
		return matches;
	}
	
	/**
	 * Returns copy of client list that match given criterion.
	 * @param criterion Integer that defines the used criterion.
	 * @return Collection of all actual clients that evaluated true with the given criterion.
	 */
	private Collection clientsOfType(final Integer criterion) 
																	throws IllegalArgumentException {

		final Collection matches = new LinkedList();
		
		/*
		 * Iterates through the list of client sessions.
		 */
		for (final Iterator it = clients.iterator(); it.hasNext(); /*NOP*/) {
			final ClientSession client = (ClientSession) it.next();
			final Session session =  client.getRedirectSession();
			final qnext.external.services.qnextmypc.ClientSession httpSession = client.getHttpSession();
			
			if (null == session && null!= httpSession) {
				Debug.log("Invalid redirect session on valid http session:" + httpSession, ErrorLevel.WARN, true);
			}

			// This is an identity comparison with the constants. Any other Integer instance, even
			// one of equal value, throws.
			if (ClientManager.NEW_CRITERION == criterion) {
				if (client.getState() == ClientSession.STATE_ACTIVE){
					matches.add(client);
				}
			} else if (ClientManager.SESSION_CRITERION == criterion) {
				if (client.getState() == ClientSession.STATE_HTTP_AUTHORIZED) {
					matches.add(client);
				}
			} else {
				throw new IllegalArgumentException("Invalid criterion: " + criterion);
			}
		}

		return matches;
	}

	/**
	 * Returns an unmodifiable collection of the clients that match the given criterion.
	 */
	public Collection getClients(final Object criterion) 
															throws IllegalArgumentException {
		synchronized(clients){
			final Collection matches;
			if (null == criterion) {
				// A shallow copy: the list is new, but the ClientSession objects are shared.
				matches = (Collection) clients.clone();
			} 
			else if (criterion instanceof Integer) {
				matches = clientsOfType((Integer) criterion);
			} 
			else if (criterion instanceof AccountName) {
				final AccountName accId = (AccountName) criterion;
				matches = clientsOfAccount(accId);
			} else {
				throw new IllegalArgumentException("Invalid input criterion:" + criterion);
			}
			return Collections.unmodifiableCollection(matches);	
		}
	}
	
	/**
	 * Counts all the client sessions that match the given critiria.
	 * @param criterion may be an integer - {@link #SESSION_CRITERION}
	 * or an account name.
	 * 
	 * @return The number of ClientSessions that match the given criterion 
	 */
	public int countClients(final Object criterion) {
		synchronized(clients){
			// Builds a full match collection just to count it. A null criterion counts every
			// client.
			return getClients(criterion).size();
		}	
	}
	
	/**
	 * Finds the client with the given http session uid and registers a new connection for it.
	 * 
	 * @param sUid Authorization id for the client.
	 */
	public ClientSession requireClient(final int sUid) throws RemoteServiceException {
				
		final ClientSession client;
		synchronized (clients) {
			client  = findClient(sUid, ClientManager.UID_TYPE_REDIRECT);
			if (null == client) {
				throw new MyPCException(1018, 
					"No registered client. Current list: " + this);
			}
			// Type 3 ids are unique only among the internal uids of registered clients.
			final int cUid = generateUid(3);
			client.registerConnection(cUid);
		}
		return client;
	}	
	
	/**
	 * Returns true if the specified client session exists in the client manager
	 * and returns false if not.
	 * @param client Client that we want to check for existence.
	 * @return Boolean representation of the client existence.
	 */
	public boolean containsClient(final ClientSession client) {
		if (null == client) {
			throw new NullPointerException("Client manager does not contains null client");
		}
		
		synchronized (clients) {
			return clients.contains(client);
		}
	}
	
	/**
	 * Makes specific client to see by that client those shared resources.
	 * 
	 * @param client The client whose shared item scope should be updated.
	 * @param ctrl New shared controls object - the shared items.
	 * @param processDescr Descriptor of the process.
	 */
	public void updatePermissions(final ClientSession client, final SharedControl ctrl, final HostInfo processDescr)
																throws PermissionException {

		synchronized (clients) {
			// containsClient re-enters the clients lock, which is already held here.
			if (false == containsClient(client)) {
				final String msg = MyPCResource.getString(23);
				throw new PermissionException(msg);
			}

			if (null == ctrl) {
				throw new NullPointerException();
			}

			client.setClientInfo(ctrl);

			if (MyPCTrace.traceManage) {
				MyPCTrace.trace("Update client: " + client + " with new permissions: \n" + ctrl);
			}
		}
	}
	
	/**
	 * Using the random generator of {@link ClientSession} generates unique reference identities.
	 * 
	 * @param refType The type of the id that will be generated.
	 * @return The new generated client uid.
	 */
	private int generateUid(final int refType) throws IllegalStateException {
		/* Generate the uid. Check for uniquness. */
		int uid;
		ClientSession session;
		
		/* Check if the id is already used. */
		int iterations = 0;
		// Keeps drawing until no client matches the uid for that type, and gives up after 1000
		// attempts. From createClient and requireClient it runs with the clients lock held.
		do {
			uid = ClientSession.generateRandomId(refType);
			session = findClient(uid, refType);
			iterations++;
			
			if (iterations > 1000) {
				throw new IllegalStateException("Cannot generate uid after 1000 iterations:" + clients.size());
			}
			
		} while (null != session);
			
		return uid;
	}	
	
	/**
	 * <code>RuntimeException</code>s sentisive method for cleaning {@link #clients} database.
	 * Walkthrough the list of {@link ClientSession} objects and calls
	 * {@link ClientSession#isStateConsistent()} to see whether they are valid. Remove
	 * session that their internal structure is broken.
	 */
	private void cleanInvalidClients() {
		
		try {
		
			final List invalidClients = new LinkedList();
			synchronized (clients) {
				// Collecting first and removing afterwards avoids modifying the LinkedList while
				// its iterator is in use, which would throw ConcurrentModificationException.
				for (final Iterator it = clients.iterator(); it.hasNext();) {
					final ClientSession client = (ClientSession) it.next();
					
					/* Check if the client is consistent. Else it need to be removed out. */
					if (false == client.isStateConsistent()) {
						if (true == MyPCTrace.traceAuth) {
							MyPCTrace.trace("Add invalid client for removing: " + client);
						}
	
						invalidClients.add(client);
					}
				}
				
				for (final Iterator it = invalidClients.iterator(); it.hasNext();) {
					final ClientSession client = (ClientSession) it.next();
					// Each removal is caught on its own, so one client that is refused does not
					// stop the others from being removed.
					try {
						removeClient(client);
					} catch (final RuntimeException e) {
						Debug.logExceptionAt(e, ErrorLevel.WARN);
					}
				}
			}
			
		} catch (final RuntimeException e2) {
			// The outer catch keeps a cleaning failure from aborting addClient or validateSession.
			Debug.logExceptionAt(e2, ErrorLevel.WARN);
		}
	}
	
	public String toString() {
		synchronized (clients) {
			return Debug.formatCollection("Client list: ", clients, 1);
		}
	}
}
