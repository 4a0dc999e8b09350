package qnext.external.services.qnextmypc.messages;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.util.security.list.BlackList;
import qnext.external.services.common.storage.xml.util.ElementHandler;
import qnext.external.services.lib.external.util.xml.XmlPersistable;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.external.services.debug.Debug;
import qnext.external.services.debug.Debug.ErrorLevel;
import qnext.external.services.qnextmypc.MyPCTrace;
import qnext.external.services.qnextmypc.wwwroot.applet.util.crypto.PasswordHasher;

/**
 * Holds a list of known accounts for MyPC.
 */
public class AccountManager implements XmlPersistable {

	/**
	 * Used in countAccounts. True if it counts enabled only.
	 */
	public static final Integer	ENABLED_CRITERION	= new Integer(1);

	/**
	 * Used in countAccounts. True if it counts disbabled only.
	 */
	public static final Integer	DISABLED_CRITERION	= new Integer(2);

	private static final String	ACCOUNT_TAG			= "Account";

	private static final String	UID_TAG				= "UID";

	private static final String	RIGHTS_TAG			= "Rights";

	/** Type of new sessions. */
	public static final int	NEW_SESSION_TYPE	= 6;

	/** Limit of new sessions. */
	public static final int	NEW_SESSION_LIMIT	= 0x10;

	/** Type of old sessions. */
	public static final int	OLD_SESSION_TYPE	= 6;

	/** Limit of old sessions. */
	public static final int	OLD_SESSION_LIMIT	= 0x10;

	/** The minimum allowed character in password. */
	private static char	MIN_PASSWORD_CHAR	= '!';

	/** The maximum allowed character in password. */
	private static char	MAX_PASSWORD_CHAR	= '~';

	/**
	 * Number of invalid password login attempts on a single account after which the account
	 * is put in the black list.
	 */
	private static final int	MAX_INVALID_PASSWORD	= Debug.getIntProperty("MyPCMaxInvalidPassword", 5);

	/**
	 * The time in miliseconds that defines how long the same account is locked in the black list.
	 */
	private static final long	BLACK_LIST_TIMEOUT	= Debug.getIntProperty("MyPCBlackListTimeOut", 1000 * 60 * 10);

	/**
	 * The delta time passed to the black list.
	 */
	private static final long	BLACK_LIST_DELTA_TIME	= Debug.getIntProperty("MyPCBlackListDeltaTime", 1000 * 60 * 10);

	/**
	 * Tests whether the given string is printable or not.
	 * 
	 * @param str
	 *          Input string to be tested.
	 * @return true, if the string contains only printable symbols and false, if not.
	 */
	public static boolean isPrintable(final String str) {
		// Accepts only '!' through '~', so space, control characters and anything outside that
		// range fail; "a b" is false because of the space. An empty string returns true, and a
		// null string throws NullPointerException.
		for (int i = 0; i < str.length(); i++) {
			final char letter = str.charAt(i);
			if (letter < MIN_PASSWORD_CHAR || letter > MAX_PASSWORD_CHAR) return false;
		}
		return true;
	}

	/**
	 * Contains all known accounts. The key of the map is the account uid and the value is the
	 * {@link Account}. Accounts are maintained with {@link #updateAccount(Account, Account)},
	 * {@link #loadAccounts(Element)} and {@link #addAccount(Account)}.<br/>
	 * Authorization is performed with {@link #login(String, String)}.
	 */
	private final Hashtable accounts = new Hashtable();

	/** Added when bad account-password pair is encountered. */
	private final BlackList	blackList;

	/**
	 * Default constructor.
	 */
	public AccountManager() {
		super();
		// The three limits are read once, when the class loads. With the given defaults an account
		// is locked after 5 failures for 1000*60*10 = 600000 ms (ten minutes), and the delta is
		// also 600000 ms.
		blackList = new BlackList(2, AccountManager.BLACK_LIST_TIMEOUT, AccountManager.BLACK_LIST_DELTA_TIME,
				AccountManager.MAX_INVALID_PASSWORD);
	}

	/**
	 * Add new account to the set of local accounts. If the set contains an account which shares the uid
	 * whit the given argument, the method will fail.
	 * 
	 * @param addAccount
	 *          Account that will be added to the set account manager. Use the updateAccount method
	 *          for accounts that will override existing.
	 */
	public void addAccount(final Account addAccount) {
		synchronized (accounts) {
			// The check and the put share one lock, so two concurrent adds of the same id cannot
			// both pass the check.
			final boolean isRedundant = accounts.containsKey(addAccount.getAccountId());
			if (true == isRedundant) throw new IllegalArgumentException("Cannot add existing account!");
			accounts.put(addAccount.getAccountId(), addAccount);
		}

		if (MyPCTrace.traceManage) {
			MyPCTrace.trace("Add account: " + addAccount);
		}
	}

	/**
	 * Replaced the given existing version of account with a new one.
	 * 
	 * @param oldAccount
	 *          Existing version of account to be replaced. It's used only for account identification
	 *          (account id) and could be even not the same instance.
	 * @param newAccount
	 *          New version of account which will replace the old one.
	 */
	public void updateAccount(final Account oldAccount, final Account newAccount) {
		if (null == oldAccount || null == newAccount) throw new IllegalArgumentException(
				"Cannot update with null account!");
		final Account oldAcc;
		synchronized (accounts) {
			// Removal and insertion happen under one lock, so callers that lock on accounts never
			// see the account missing. The new id may differ from the old one, so this can also
			// rename. If the old id is absent, nothing is put.
			oldAcc = (Account) accounts.remove(oldAccount.getAccountId());
			if (null == oldAcc) throw new IllegalArgumentException("Cannot update unexistring account!");
			accounts.put(newAccount.getAccountId(), newAccount);

			if (MyPCTrace.traceManage) {
				MyPCTrace.trace("Replace account: \n\t" + oldAcc + "\nwith: \n\t" + newAccount);
			}
		}
	}

	/**
	 * Removed the given account from the account manager. If the given account is not even in the
	 * manager's set the method will throw a {@link IllegalArgumentException}.
	 * 
	 * @param removeAccount
	 *          Account to be removed
	 */
	public void removeAccount(final Account removeAccount) {
		final Account acc;
		synchronized (accounts) {
			// A null argument throws NullPointerException here, before the missing-account check.
			acc = (Account) accounts.remove(removeAccount.getAccountId());
		}
		if (null == acc) throw new IllegalArgumentException("Cannot remove unexisting account!");

		if (MyPCTrace.traceManage) {
			MyPCTrace.trace("Remove account: " + removeAccount);
		}
	}

	/**
	 * Removes the given shared item from every account that this account manager holds.
	 * 
	 * @param item
	 *          Item to be removed from account.
	 */
	public void applyToAll(final SharedApplication item) {
		// Iterates over the snapshot from getAccounts, so removeSharedItem runs without holding
		// the accounts lock. Accounts added meanwhile are not visited.
		for (final Iterator it = getAccounts().iterator(); it.hasNext();) {
			final Account acc = (Account) it.next();
			acc.removeSharedItem(item);
		}
	}

	/**
	 * Makes duplicate copy of the internal structure of the local accounts. Doesn't include accounts
	 * whose copy is null.
	 * 
	 * @return Duplicate copy of the internal structure of the local accounts with the items of account.
	 */
	public AccountManager copy() {
		// The copy gets its own, fresh black list, so lock counters are not carried over. Accounts
		// whose copyWithItems is null are dropped, so the copy's size can be smaller than size().
		final AccountManager newManager = new AccountManager();
		Enumeration keys;
		AccountName acctId = null;
		Account acct = null;
		
		synchronized (accounts) {
			keys = accounts.keys();
			while (keys.hasMoreElements()) {
				acctId = (AccountName) keys.nextElement();
				acct = ((Account) accounts.get(acctId)).copyWithItems();
				if (null != acct) {
					newManager.accounts.put(acctId, acct);
				}
			}
		}
		return newManager;
	}

	/**
	 * Returns the number of accounts that this account manager holds.
	 * 
	 * @return Number of accounts that this account manager holds.
	 */
	public int size() {
		synchronized (accounts) {
			return accounts.size();
		}
	}

	/**
	 * Will replace all accounts of the account manager with the accounts defined in the given xml
	 * structure.
	 * 
	 * @param accountsRoot
	 *          XML data source of the accounts.
	 */
	public void loadAccounts(final Element accountsRoot) {
		synchronized (accounts) {
			// The map is cleared before parsing. AccountLoader.parse runs inside this lock and
			// writes straight into accounts, so entries become visible only once the whole load
			// has finished.
			accounts.clear();
			XmlUtil.parseChildren(accountsRoot, null, ACCOUNT_TAG, new AccountLoader());
		}
	}

	/**
	 * Loads accounts from xml fragment
	 */
	private class AccountLoader implements ElementHandler {
		public void parse(final Element e) {
			// Get the UID and Rights of specific account.
			final NodeList l = e.getChildNodes();
			// Tag names match case-insensitively. If UID or Rights appears more than once, the
			// last one wins.
			Node uidNode = null;
			Node rightsNode = null;
			for (int i = 0; i < l.getLength(); i++) {
				final Node n = l.item(i);
				if (Node.ELEMENT_NODE == n.getNodeType()) {
					if (n.getNodeName().equalsIgnoreCase(UID_TAG)) {
						uidNode = n;
					} else if (n.getNodeName().equalsIgnoreCase(RIGHTS_TAG)) {
						rightsNode = n;
					}
				}
			}

			if (null == uidNode || null == rightsNode) {
				Debug.log("Invalid key/value pair: " + uidNode + '/' + rightsNode, ErrorLevel.INFO, false);
				return;
			}
			/* Get the uid. */
			String uid = XmlUtil.getNodeText(uidNode, null);

			// A uid that fails validation is set to null, so it takes the same skip path as a
			// missing one.
			try {
				Account.validateUsername(uid);
			} catch (final InvalidNameException ine) {
				Debug.logExceptionAt(ine, ErrorLevel.WARN);
				uid = null;
			}

			if (null == uid) {
				Debug.log("Cannot find a key: " + uidNode, ErrorLevel.INFO, false);
				return;
			}

			final AccountName accUid = new AccountName(uid);

			try {
				final Account accValue = new Account(accUid, (Element) rightsNode);
				// Accounts without a password are dropped without a log entry. A later entry with
				// the same UID overwrites an earlier one.
				if (accValue.hasPassword()) {
					accounts.put(accUid, accValue);
				}
			} catch (final Exception ex) {
				/* The invalid account data is skipped and the processing goes on. */
				Debug.logExceptionAt(ex, ErrorLevel.INFO);
			}
		}
	}

	/**
	 * Appends the account managers' local accounts to the given xml element as a xml fragments.
	 * 
	 * @param accountsRoot
	 *          Target xml element where the accounts fragments should be added.
	 */
	public void saveAccounts(final Element accountsRoot) {
		synchronized (accounts) {
			XmlUtil.appendMap(accountsRoot, accounts, null, ACCOUNT_TAG, UID_TAG, RIGHTS_TAG, false);
		}
	}

	public String toXml() {
		final String MANAGER_ROOT = "AccountManager";
		final Element accMgrRootEl = XmlUtil.createRootElement(MANAGER_ROOT);

		saveAccounts(accMgrRootEl);

		return XmlUtil.serialize(accMgrRootEl.getOwnerDocument());
	}

	public void loadFromXml(final String xml) {
		try {
			// If parsing throws, loadAccounts is never reached and the current accounts stay as
			// they are.
			final Document accMgrDOM = XmlUtil.parse(xml);
			loadAccounts(accMgrDOM.getDocumentElement());
		} catch (final Exception e) {
			/* Something went wrong. The xml is not valid and is ignored. */
			Debug.logExceptionAt(e, ErrorLevel.WARN);
		}
	}

	/**
	 * Allows authorization on startegicaly specified account.
	 * 
	 * @param username
	 *          User name for that account.
	 * @param password
	 *          Specified password that may allow access to the account
	 * @return Account object for specific password
	 * @throws RemoteServiceException
	 *           Invalid user name or password error.
	 */
	public final Account login(final String username, final String password)
		throws RemoteServiceException {

		// Validation happens outside the try below, so malformed names or passwords throw 3006 and
		// never reach the black list.
		try {
			Account.validateUsername(username);
			Account.validatePassword(password);
		} catch (final InvalidNameException e) {
			if (true == MyPCTrace.traceAuth) {
				Debug.log("Invalid user name/pass: " + username, ErrorLevel.INFO, false);
				Debug.logExceptionAt(e, ErrorLevel.INFO);
			}
			throw new MyPCException(3006, username);
		}

		final AccountName forLock = new AccountName(username);

		try {
			final Account result;
			synchronized (accounts) {
				// Lookup, lock check and hash comparison all run under the accounts lock, so the
				// account cannot be replaced between them.
				result = (Account) accounts.get(forLock);

				if (result == null) {
					/*
					 * Try to connect from user that is not in the accounts map.
					 */
					if (true == MyPCTrace.traceAuth) {
						Debug.log("Attempt to connect from not existing user: " + username, ErrorLevel.INFO, false);
					}
					throw new MyPCException(1008);
				} else if (false == result.getAccountId().equals(forLock)) {
					/* Should never happen. */
					throw new IllegalStateException("Different account uids: " + forLock + '/'
							+ result.getAccountId());
				} else if (true == blackList.isLocked(forLock)) {
					/* Disable continious password attack on same account. */
					throw new MyPCException(1010, username);
				}

				// A missing stored hash is rejected with the same code as an unknown user or a
				// wrong password.
				final byte[] correctPassHash = result.getPasswordHash();

				if (null == correctPassHash) {
					/* Invalid password hash stored in the account. */
					if (true == MyPCTrace.traceAuth) {
						Debug.log("Invalid pass hash: " + result, ErrorLevel.INFO, false);
					}
					throw new MyPCException(1008);
				}

				// Compares the hash of the given password with the stored hash. A caller cannot
				// tell, from the code alone, which of the three cases failed.
				if (true != Arrays.equals(PasswordHasher.hash(password), correctPassHash)) {
					if (true == MyPCTrace.traceAuth) {
						Debug.log("Attempt to connect with invalid pass: " + username, ErrorLevel.INFO, false);
					}
					throw new MyPCException(1008);
				}

				/* Remove the account from the black list on valid password login. */
				blackList.remove(forLock);
			}
			return result;
		} catch (final RemoteServiceException e) {

			if (true == MyPCTrace.traceAuth) {
				MyPCTrace.trace("Add account in Black list: " + forLock);
			}
			// Every RemoteServiceException from the block lands here. That includes unknown users
			// and attempts that are already locked, so each of these also counts toward the black
			// list.
			blackList.add(forLock);
			throw e;
		} catch (final RuntimeException e) {
			// Runtime failures, such as the id mismatch above, are wrapped and not counted against
			// the black list.
			Debug.logExceptionAt(e, ErrorLevel.WARN);
			throw new RemoteServiceException(e);
		}
	}

	/**
	 * @param uid
	 *          Account uid to test
	 * @return true the account with that uid exists.
	 */
	public boolean hasAccount(final AccountName uid) {
		synchronized (accounts) {
			return accounts.containsKey(uid);
		}
	}

	/**
	 * Returns immutable collection of all accounts for that account manager.
	 * 
	 * @return This data is backed-up for safe iteration.
	 */
	public Collection getAccounts() {
		synchronized (accounts) {
			final Collection content = accounts.values();
			// The values are copied into a Vector while the lock is held, so later changes to the
			// manager are not reflected. The Account objects themselves are shared, not copied.
			return Collections.unmodifiableList(new Vector(content));
		}
	}

	/**
	 * @param criterion
	 *          Integer or ControlRights
	 * @return Counts all accounts that holds
	 */
	public int countAccounts(final Object criterion) {
		int result = 0;
		synchronized (accounts) {
			if (null == criterion) {
				result = accounts.size();
				return result;
			}

			if (false == (criterion instanceof ControlRights) && false == (criterion instanceof Integer)) {
				throw new IllegalArgumentException("Unrecognizable criterion: " + criterion);
			}

			for (final Iterator it = accounts.values().iterator(); it.hasNext();) {
				final Account acc = (Account) it.next();
				if (criterion instanceof ControlRights) {
					if (true == acc.getControlRights().equals(criterion)) {
						result++;
					}
				} else if (criterion == ENABLED_CRITERION || criterion == DISABLED_CRITERION) {
					// An account counts as enabled when its controls have a flagged item.
					if ((acc.getControls().hasFlaggedItem()) == (criterion == ENABLED_CRITERION)) {
						result++;
					}
				} else {
					// This is thrown inside the loop, so an unknown Integer criterion on an empty
					// map returns 0 instead of throwing.
					throw new IllegalArgumentException("Unrecognizable int criterion: " + criterion);
				}
			}
		}

		return result;
	}

	public String toString() {
		return Debug.formatMap("Accounts list", accounts, 1);
	}

	public void writeTo(Element target) {
		saveAccounts(target);
	}

	public void readFrom(Element source) {
		loadAccounts(source);
	}
}
