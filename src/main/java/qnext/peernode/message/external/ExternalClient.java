/*
 * Runs one instant-messaging account on its own thread. The thread owns a protocol Session and
 * maps the session's buddy list onto peer nodes kept in a ContactRegistry. It turns incoming
 * messages, typing notices and authorization requests into events and menu updates. connect and
 * disconnect only set connectRequested and notify. run, holding this object's monitor, waits until
 * that flag differs from the session's online state and then calls startConnection or disconnects
 * the session. The session callbacks and buddy removal share a LockObject, request stores persist
 * through the peer menu's instance data, and an optional ReconnectThread retries after a lost
 * connection.
 */
package qnext.peernode.message.external;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.sax.Utility;
import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.utility.BitStream;
import com.zalrelix.utility.LockObject;
import com.zalrelix.utility.Toolbox;
import com.bravirel.jbuddy.Command;
import com.bravirel.jbuddy.ConfigSender;
import com.bravirel.jbuddy.Contact;
import com.bravirel.jbuddy.ContactList;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.Session;
import com.bravirel.jbuddy.SessionFactory;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.ImageIcon;

import qnext.client.security.QnextPermission;
import qnext.client.user.NodeEvent;
import qnext.peernode.message.MessageNode;
import qnext.peernode.message.MessageWrapper;
import qnext.services.api.PeerMenuAPI;
import qnext.services.peernode.ClientSubscriber;
import qnext.services.peernode.PeerNodeWrapper;
import qnext.services.peernode.ProtocolSubscriber;

/**
 * Subclasses are chosen by createClient from the protocol index and supply getClientProtocol and
 * getClientProtocolName, which getProtocol and getProtocolName reach through
 * Toolbox.objectReflection by method name.
 */
public class ExternalClient 
	extends Thread
	implements IGateway, ClientSubscriber, ProtocolSubscriber
	{
	/**
	 * Protocol indices; createClient, loadProtocolIcon and getProtocolName(int) switch on these
	 * and give null or an empty string for any other value.
	 */
	public static final int ICQ = 20;
	public static final int AIM = 10;
	public static final int MSN = 30;
	public static final int YAHOO = 40;

	/**
	 * Values returned by getConnectionState and passed as the state argument of loadProtocolIcon.
	 */
	public static final int CONNECTED = 0;
	public static final int NOT_CONNECTED = 1;
	public static final int CONNECTING = 2;

	/**
	 * waitForOnlineState rechecks the online state at least every 200 ms and gives up once more
	 * than 20 seconds have passed since it started.
	 */
	private static final int POLL_INTERVAL_MS = 200;
	private static final int CONNECT_TIMEOUT_MS = 20*1000;
	private static final int ONE_SECOND_MS = 1000;

	/**
	 * Result codes of addBuddy.
	 */
	public static final int ADD_SUCCESS = 0;
	public static final int ADD_REQUEST_CAP = 1;
	public static final int ADD_EXISTS = 2;
	public static final int ADD_FAILED = 3;
	public static final int ADD_SELF = 4;

	/**
	 * Status values passed to setState and on to Session.setStatus; STATE_OFFLINE is the one value
	 * setState does not remember in the settings.
	 */
	public static final int STATE_ONLINE = 1;
	public static final int STATE_OFFLINE = 0;
	public static final int STATE_AWAY = 2;
	public static final int STATE_IDLE = 3;
	public static final int STATE_DND = 14;
	public static final int STATE_NA = 16;
	public static final int STATE_INVISIBLE = 15;
	public static final int STATE_OCCUPIED = 17;
	public static final int STATE_BUSY = 7;
	public static final int STATE_BRB = 4;
	public static final int STATE_ONPHONE = 5;
	public static final int STATE_ATLUNCH = 6;
	public static final int STATE_NOT_AT_HOME = 8;
	public static final int STATE_NOT_AT_DESK = 9;
	public static final int STATE_NOT_IN_OFFICE = 10;
	public static final int STATE_ON_VACATION = 11;
	public static final int STATE_STEPPED_OUT = 12;
	
	/**
	 * The group addBuddy adds to on the server and the group given to visitor nodes created for
	 * unknown senders.
	 */
	protected static final String GENERAL_GROUP = "General";
	protected static final String AUTH_REQUEST_SOUND = "Authorization Request";
	
	/**
	 * First wait of ReconnectThread, and also the quiet period after an admin error during which
	 * startReconnectIfNeeded starts no reconnector; later waits use the one-minute maximum.
	 */
	private static final int RECONNECT_DELAY_MS = (1000*10);
	private static final int RECONNECT_MAX_DELAY_MS = (1000*60);

	/**
	 * Private copy of the account settings; after the constructor its password holds the decrypted
	 * value when decrypt was true.
	 */
	private ClientConfig settings;
	/**
	 * Replaced with a fresh session by connectionLost, and the worker thread then connects that
	 * new instance.
	 */
	protected Session client;
	/**
	 * connected and connecting are written by startConnection and connectionLost and read without
	 * synchronization by the icon, status-text and connection-state getters.
	 */
	private boolean connected = false;
	private boolean connecting = false;
	protected ExternalProtocolManager owner;
	/**
	 * Desired state read by run: true asks the worker to connect, false to disconnect; run resets
	 * it to false after a failed connection.
	 */
	private boolean connectRequested = false;
	/**
	 * Set once by shutdown; makes run save the stores and exit, and makes any reconnector stop.
	 */
	private boolean closing = false;
	public PeerNodeWrapper node = null;
	private ProtocolAdminDialog notifier = null;
	/**
	 * Maps buddy ids to ExternalNode objects; cleared when the connection is lost.
	 */
	private ContactRegistry buddyRegistry = new ContactRegistry(this);
	protected ExternalClientList receivedStore = null;
	protected ExternalRecordList sentStore = null;
	/**
	 * Serializes the session callbacks, buddy loading and buddy removal; it is separate from the
	 * object monitor that guards connectRequested.
	 */
	private LockObject lock = new LockObject();
	protected AuthorizeMessageQueue serverStore = new AuthorizeMessageQueue(this);
	/**
	 * At most one reconnector runs at a time: startReconnectIfNeeded does nothing while this is
	 * non-null, and stopReconnector cancels and clears it.
	 */
	private ReconnectThread reconnector = null;
	/**
	 * Time of the last admin message of type 99, used to hold off automatic reconnection for
	 * RECONNECT_DELAY_MS after it.
	 */
	private long lastAdminTime = 0L;


	/**
	 * Names the thread after the user and joins it to the manager's thread group; it does not run
	 * until start is called. The settings are copied and the stored hex password is decrypted when
	 * decrypt is true, giving an empty password if decryption throws. A failure in setPermitMode
	 * is ignored so the client is still built.
	 */
	protected ExternalClient(ExternalProtocolManager owner, ClientConfig clientSettings, boolean decrypt)
		{
		super(ExternalProtocolManager.getThreadGroup(),"External Client: " + clientSettings.userName);
		this.owner = owner;
		settings = clientSettings.copy();
		settings.password = decrypt ? decryptPassword(clientSettings.password) : clientSettings.password;
		client = SessionFactory.createSession(this,clientSettings.protocolIndex,clientSettings.userName,settings.password);
		try
			{
			client.setPermitMode(2);
			}
		catch (Exception ex)
			{
			}
		}


	public void start()
		{
		super.start();
		}

	protected ExternalProtocolManager getOwner()
		{
		return owner;	
		}


	/**
	 * Collects one Contact per group the id appears in; a group whose lookup throws or returns
	 * null is skipped, so the array can be empty but is not null.
	 */
	private Object[] findBuddies(String id)
		{
		ArrayList list = new ArrayList();
		Enumeration em = client.getBuddyList().getGroupNames(id);

		while (em.hasMoreElements())
			{
			try
				{
				String group = (String)em.nextElement();
				Contact buddy = client.getBuddyList().findBuddy(group,id);
				if (buddy != null)
					{
					list.add(buddy);
					}
				}
			catch (Exception ex)
				{
				}
			}

		return list.toArray();	
		}

	/**
	 * Uses only the first match and returns that contact's state text, or an empty string when
	 * there is no match or no text.
	 */
	protected String getBuddyAlias(String id)
		{
		Object[] array = findBuddies(id);
		if (array.length > 0)
			{
			String alias = ((Contact)array[0]).getStateText();
			if (alias != null)
				{
				return alias;
				}
			}
		return "";
		}

	/**
	 * Adds the whole minutes elapsed since the contact's last update to the idle minutes reported
	 * then. Example: 5 reported minutes and a last update 150 seconds ago give 5 + 2 = 7, since
	 * the division truncates. A reported value of 0 or less returns 0.
	 */
	protected int getBuddyIdleMinutes(String id)
		{
		Object[] array = findBuddies(id);
		if (array.length > 0)
			{
			Contact buddy = (Contact)array[0];
			int baseIdleTime = buddy.getIdleMinutes();
			if (baseIdleTime > 0)
				{
				long currentIdleMS = new java.util.Date().getTime();
				long startIdleMS = buddy.getLastUpdate().getTime();
				int additionalIdleTime = (int)((currentIdleMS - startIdleMS) / (1000*60));
				return (baseIdleTime + additionalIdleTime);
				}
			}
		return 0;
		}
		
	/**
	 * False when the id is in no group; otherwise the first match decides.
	 */
	protected boolean isBuddyMobile(String id)
		{	
		Object[] array = findBuddies(id);
		if (array.length > 0)
			{
			return ((Contact)array[0]).isMobile();
			}
		return false;
		}

	/**
	 * Requires the "Universal IM initialize()" permission when a security manager is installed.
	 * Each store is created empty and filled from any Object[] saved under its key. The filled
	 * store then replaces that saved array, so later changes live in the saved object; data of any
	 * other type is ignored. Connecting is asynchronous and happens only when both autoConnect and
	 * the argument are true.
	 */
	protected void initialize(boolean connect)
		{	

		SecurityManager sm = System.getSecurityManager();
		if (sm != null) sm.checkPermission(new QnextPermission("Universal IM initialize()"));

		receivedStore = new ExternalClientList();
		receivedStore.setOwner(this);
		Object data = owner.getPeerMenuApi().getInstanceData(buildReceivedKey());
		if (data instanceof Object[])
			{
			Object[] existingClients = (Object[])data;
			receivedStore.addAll(existingClients);		
			owner.getPeerMenuApi().setInstanceData(buildReceivedKey(),receivedStore,false);
			}
		sentStore = new ExternalRecordList();
		sentStore.setOwner(this);
		data = owner.getPeerMenuApi().getInstanceData(buildSentKey());
		if (data instanceof Object[])
			{
			Object[] existingClients = (Object[])data;
			sentStore.addAll(existingClients);		
			owner.getPeerMenuApi().setInstanceData(buildSentKey(),sentStore,false);
			}
		// Replaces the queue created at field initialization.
		serverStore = new AuthorizeMessageQueue(this);
		data = owner.getPeerMenuApi().getInstanceData(buildServerKey());
		if (data instanceof Object[])
			{
			Object[] existingClients = (Object[])data;
			serverStore.addAll(existingClients);		
			owner.getPeerMenuApi().setInstanceData(buildServerKey(),serverStore,false);
			}

		if (settings.autoConnect && connect)
			{
			connect(false);
			}
		}

	protected PeerMenuAPI getPeerMenuApi()
		{
		return owner.getPeerMenuApi();
		}

	/**
	 * Keys have the form protocolName:userName:kind; for user "bob" under a protocol named X this
	 * gives "X:bob:received".
	 */
	private String buildReceivedKey()
		{
		return getProtocolName() + ":" + settings.userName + ":received";
		}

	private String buildSentKey()
		{
		return getProtocolName() + ":" + settings.userName + ":sent";
		}

	private String buildServerKey()
		{
		return getProtocolName() + ":" + settings.userName + ":server";
		}


	/**
	 * Calls the subclass's getClientProtocol by name and unboxes the Integer it returns.
	 */
	public int getProtocol()
		{
		return ((Integer)Toolbox.objectReflection(
			this,
			getClass(),
			"getClientProtocol",
			new Object[] {}
			)).intValue();
		}

	public String getProtocolName()
		{
		return (String)Toolbox.objectReflection(
			this,
			getClass(),
			"getClientProtocolName",
			new Object[] {}
			);
		}

	/**
	 * Default returns null; getStateText below likewise returns an empty string.
	 */
	protected ImageIcon getStateIcon(int state)
		{
		return null;
		}

	/**
	 * Connected takes precedence here, while getConnectionState and getStatusText check connecting
	 * first.
	 */
	protected ImageIcon getClientIcon()
		{
		if (connected)
			{
			return loadProtocolIcon(getClass(),getProtocol(),CONNECTED);
			}
		else if (connecting)
			{
			return loadProtocolIcon(getClass(),getProtocol(),CONNECTING);
			}
		return loadProtocolIcon(getClass(),getProtocol(),NOT_CONNECTED);
		}


	protected String getStateText(int state)
		{
		return "";
		}

	/**
	 * Text comes from the skin's string table under protocol.connecting, protocol.not.connected or
	 * protocol.connected.
	 */
	protected String getStatusText()
		{
		if (connecting)
			{
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.connecting");
			}
		else if (!connected)
			{
			return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.not.connected");
			}
		return owner.getPeerMenuApi().skin.getSkin().findStringTableEntry("protocol.connected");
		}

	protected void addMenuItems(InstanceMenu ml)
		{
		}

	/**
	 * Delegates to the static getAccountIcon of the subclass that matches the protocol; unknown
	 * protocols give null.
	 */
	protected static ImageIcon loadProtocolIcon(Class c, int protocol, int state)
		{
		switch (protocol)
			{
			case ICQ:
				return ExternalClientICQ.getAccountIcon(c,state);
			case AIM:
				return ExternalClientAIM.getAccountIcon(c,state);
			case MSN:
				return ExternalClientMSN.getAccountIcon(c,state);
			case YAHOO:
				return ExternalClientYahoo.getAccountIcon(c,state);
			}
		return null;
		}

	/**
	 * A non-null icon is returned unchanged; otherwise the resource is loaded relative to class c,
	 * and null comes back when the resource is absent.
	 */
	protected static ImageIcon loadIconIfMissing(Class c, ImageIcon icon, String iconPath)
		{
		if (icon == null)
			{
	        URL url = c.getResource(iconPath);
	        if (url != null)
	            {
	            Image img = Toolkit.getDefaultToolkit().createImage(url);
	            if (img != null)
	                {
	                icon = new ImageIcon(img);
	                }
	            }
			}
		return icon;
		}

	public static String getProtocolName(int protocol)
		{
		switch (protocol)
			{
			case ICQ:
				return ExternalClientICQ.getClientProtocolName();
			case AIM:
				return ExternalClientAIM.getClientProtocolName();
			case MSN:
				return ExternalClientMSN.getClientProtocolName();
			case YAHOO:
				return ExternalClientYahoo.getClientProtocolName();
			}
		return "";
		}


	/**
	 * Returns null for an unrecognized protocolIndex, so callers must check the result.
	 */
	protected static ExternalClient createClient(ExternalProtocolManager protocolServer, ClientConfig clientSettings, boolean decrypt)
		{
		switch (clientSettings.protocolIndex)
			{
			case ICQ:
				return new ExternalClientICQ(protocolServer,clientSettings,decrypt);
			case AIM:
				return new ExternalClientAIM(protocolServer,clientSettings,decrypt);
			case MSN:
				return new ExternalClientMSN(protocolServer,clientSettings,decrypt);
			case YAHOO:
				return new ExternalClientYahoo(protocolServer,clientSettings,decrypt);
			}
		return null;
		}

	protected void setNode(PeerNodeWrapper node)
		{
		this.node = node;
		}

	protected PeerNodeWrapper getNode()
		{
		return node;
		}	

	/**
	 * Label used in debug output, in the form "protocolName - userName".
	 */
	protected String getLogLabel()
		{
		return getProtocolName() + " - " + getUserName();
		}

	protected String getUserName()
		{
		return settings.userName;	
		}

	protected String getPassword()
		{
		return settings.password;
		}

	protected boolean isAutoConnect()
		{
		return settings.autoConnect;
		}

	protected void setAutoConnect(boolean autoConnect)
		{
		settings.autoConnect = autoConnect;
		}

	protected boolean isAutoReconnect()
		{
		return settings.reconnect;
		}

	protected void setAutoReconnect(boolean reconnect)
		{
		settings.reconnect = reconnect;
		}

	/**
	 * Example: nickname "Bobby" for user "bob" gives "Bobby(bob)"; an empty nickname, or one equal
	 * to the user name ignoring case, gives just "bob".
	 */
	public String getDisplayName()
		{
		String nickName = getNickName();
		if (nickName.length() > 0 && !nickName.equalsIgnoreCase(settings.userName))
			{
			return nickName + "(" + settings.userName + ")";
			}
		return settings.userName;
		}

	/**
	 * Never returns null: a missing session or nickname yields an empty string.
	 */
	protected String getNickName()
		{
		String nickName = null;
		if (client != null)
			{
			nickName = client.getNickName();
			}
		return nickName != null ? nickName : "";			
		}

	/**
	 * Connecting wins over connected, so a client in the middle of connecting reports CONNECTING.
	 */
	protected int getConnectionState()
		{
		if (connecting)
			{
			return CONNECTING;
			}
		else if (connected)
			{
			return CONNECTED;
			}
		return NOT_CONNECTED;
		}

	protected boolean isClientOnline()
		{
		if (client == null)
			{
			return false;
			}
		return client.isOnline();
		}

	/**
	 * Repeats userName + its length + protocol index until the string has at least 24 characters,
	 * then keeps the first 24 UTF-8 bytes. Example: user "bob" on protocol 10 gives "bob310",
	 * doubled to 12 and then to 24 characters.
	 */
	private byte[] buildCipherKey()
		throws Exception
		{
		// derive the key from the account user name, its length and the protocol
		String cipherKeyStr = settings.userName + settings.userName.length() + getProtocol();
		// extend string as necessary to get to 3 * 8 bytes 
		while (cipherKeyStr.length() < 24)
			{
			cipherKeyStr = cipherKeyStr + cipherKeyStr;		
			}
		while (cipherKeyStr.length() < 24)
			{
			cipherKeyStr = cipherKeyStr + cipherKeyStr;		
			}
		// UTF-8 gives at least one byte per character, so the 24-byte copy always has enough
		// input.
		byte[] origKeyBytes = cipherKeyStr.getBytes("UTF-8");
		byte[] cipherKeyBytes = new byte[24];
		System.arraycopy(origKeyBytes,0,cipherKeyBytes,0,24);
		return cipherKeyBytes;
		}

	/**
	 * Reverses encryptPassword: hex text becomes bytes that are decrypted with the derived key.
	 * Any failure yields an empty password.
	 */
	private String decryptPassword(String password)
		{
		try
			{
			byte[] data = BitStream.decodeHexString(password);
			byte[] clearPasswordData = Toolbox.decryptData(data,buildCipherKey());
			return new String(clearPasswordData);
			}
		catch (Exception ex)
			{
			}
		return "";
		}

	/**
	 * Encrypts the platform-default encoding of the password and hex-encodes the result; returns
	 * null when anything throws.
	 */
	private String encryptPassword()
		{
		try
			{
			byte[] cypherPasswordData = Toolbox.encryptData(getPassword().getBytes(),buildCipherKey());
			return BitStream.encodeHexString(cypherPasswordData);
			}
		catch (Exception ex)
			{
			}
		return null;
		}

	/**
	 * Only records the request and wakes run, so the actual connect happens on the client's own
	 * thread. Returns at once while a connection is in progress or the session is already online.
	 * With blocking true, the caller then waits up to 20 seconds for the session to come online;
	 * wait releases the monitor between slices.
	 */
	protected void connect(boolean blocking)
		{
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) sm.checkPermission(new QnextPermission("Universal IM connect()"));

		if (connecting)
			{
			return;
			}
		if (client.isOnline())
			{
			return;
			}		
		synchronized (this)
			{
			connectRequested = true;
			notifyAll();
			if (blocking)
				{
				waitForOnlineState(true);
				}
			}
		}

	/**
	 * Clears the request and wakes run, which disconnects the session; ignored while connecting.
	 */
	protected void disconnect()
		{
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) sm.checkPermission(new QnextPermission("Universal IM disconnect()"));

		if (connecting)
			{
			return;
			}
		synchronized (this)
			{
			connectRequested = false;
			notifyAll();
			}
		}

	/**
	 * Sends the status only when connecting or connected, and STATE_ONLINE always goes out without
	 * a custom message. Exceptions from the session are printed and do not stop the settings
	 * update or the icon refresh.
	 */
	protected void setState(int state, String customMessage)
		{
		try
			{
			if (getConnectionState() != NOT_CONNECTED)
				{
				if (state == STATE_ONLINE)
					{
					customMessage = null;
					}
				client.setStatus(state,customMessage);
				}
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			}
		// Skipping STATE_OFFLINE keeps run from restoring an offline status after reconnecting.
		if (state != STATE_OFFLINE)
			{
			// remembered so it can be restored after connecting
			settings.state = state;
			settings.customMessage = customMessage;
			}
		owner.scheduleIconRefresh(this);
		}

	/**
	 * Defers display through Toolbox.invokeLater and creates the dialog lazily, so one dialog is
	 * reused for later messages.
	 */
	private void showAdminMessage(boolean error, String message)
		{
		Toolbox.invokeLater(new Runnable()
			{
			public void run()
				{
				if (notifier == null)
					{
					notifier = new ProtocolAdminDialog(owner.getPeerMenuApi());
					}
				notifier.show(getProtocolName(),error,message);	
				}
			});
		}

	/**
	 * Empty in this class.
	 */
	public void setGlobalState(int state, String customMessage)
		{
		}

	public void showAddFriend()
		{
		ExternalMenuHandler.updateServerMenu(owner,this);
		}

	/**
	 * Re-adds the contact by name through addBuddy, with no local group, an empty custom message
	 * and the retry window suppressed. This happens only when removing it from every server group
	 * succeeded.
	 */
	public void moveToFriends(int id)
		{
		PeerNodeWrapper wrap = getPeerMenuApi().getNode(id);
		if (removeBuddyFromServer(wrap,false))
			{
			addBuddy(((ExternalNode)wrap.getPeerNodeSubscriber()).getName(),null,"",true);
			}
		}

	public void removeFriend(int id, boolean fromCorrespondents)
		{
		removeBuddyFromServer(getPeerMenuApi().getNode(id),fromCorrespondents);
		}

	/**
	 * Holds the shared lock for the whole removal. The first group whose removeBuddy throws ends
	 * the call with false and leaves the registry entry in place. Otherwise the entry is dropped,
	 * the server configuration is sent when fromCorrespondents is true, and true is returned.
	 */
	private boolean removeBuddyFromServer(PeerNodeWrapper wrap, boolean fromCorrespondents)
		{
		try
			{
			lock.waitForLock();

			ExternalNode extensionNode = (ExternalNode)wrap.getPeerNodeSubscriber();
			Enumeration em = client.getBuddyList().getGroupNames(extensionNode.getName());
			while (em.hasMoreElements())
				{
				try
					{
					String group = (String)em.nextElement();
					client.removeBuddy(extensionNode.getName(),group);
					}
				catch (Exception ex)
					{
					ex.printStackTrace();
					return false;
					}
				}

			buddyRegistry.removeEntry(extensionNode);
			if (fromCorrespondents)
				{
				sendServerConfig();
				}
			return true;
			}
		finally
			{
			lock.releaseLock();
			}
		}

	/**
	 * Registers the node first, then lets the manager restore events kept for it.
	 */
	private void addNodeSubscriber(ExternalNode extensionNode)
		{
		buddyRegistry.addEntry(extensionNode);
		owner.restoreNodeEvents(extensionNode);
		}



	/**
	 * Sends a type 5 message to the requester and sets the info status to 1 only when the session
	 * reports the send succeeded; null info is ignored.
	 */
	protected void grantAuthorization(ExternalUserInfo info)
		{
		if (info == null)
			{
			return;	
			}
		try
			{
			Command response = client.createMessage(5,info.getName(),"");
			if (client.sendMessage(response))
				{
				info.setStatus(1);
				}
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			}
		}

	/**
	 * Same flow as grantAuthorization, with message type 6 and status 2.
	 */
	protected void denyAuthorization(ExternalUserInfo info)
		{
		if (info == null)
			{
			return;	
			}
		try
			{
			Command response = client.createMessage(6,info.getName(),"");
			if (client.sendMessage(response))
				{
				info.setStatus(2);
				}
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			}
		}

	/**
	 * Adding oneself is refused first, comparing ids ignoring case. A new id is added to the
	 * General group on the server, a node is built from the server's copy of the contact, and the
	 * server configuration is sent. An id already listed returns ADD_EXISTS when
	 * suppressRetryWindow is set and otherwise goes on to the retry accounting. Any exception
	 * yields ADD_FAILED.
	 */
	protected int addBuddy(String buddyId, String localGroup, String customMessage, boolean suppressRetryWindow)
		{
		try
			{
			if (buddyId.equalsIgnoreCase(getUserName()))
				{
				return ADD_SELF;	
				}
			else if (!isBuddyInList(buddyId))
				{
				String buddyGroup = GENERAL_GROUP;
				if (client.addBuddy(buddyId,null,buddyGroup))
					{
					Contact buddy = client.getBuddyList().findBuddy(buddyGroup,buddyId);
					if (buddy != null)
						{
						ContactInfo info = new ContactInfo(buddy.getName(),buddy.getAlias(),buddy.getGroup(),buddy.getState());
						ExternalNode extensionNode = new ExternalNode(this,info,true);
						addNodeSubscriber(extensionNode);
						// The local group is set only after the node is registered.
						if (localGroup != null)
							{
							extensionNode.setLocalGroup(localGroup);
							}
						}

					sendServerConfig();
					}
				}
			else if (suppressRetryWindow)
				{
				return ADD_EXISTS;
				}

			// The cap check runs before the increment, so canRetry sees only the attempts already
			// made; a new record starts with the custom message.
			ExternalRecord record = sentStore.findByName(buddyId);
			if (record != null)
				{
				if (!record.canRetry())
					{
					return ADD_REQUEST_CAP;
					}
				}
			else
				{
				record = new ExternalRecord(buddyId,customMessage);
				sentStore.add(record);
				}				

			record.setAttempts(record.getAttempts() + 1);

			// clientMenu is null until that menu exists; when present it refreshes and selects
			// this record.
			if (ExternalMenuHandler.clientMenu != null)
				{
				ExternalMenuHandler.clientMenu.refreshSent(this);
				ExternalMenuHandler.clientMenu.selectSentRow(this,record);
				}

			return ADD_SUCCESS;
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			}
		return ADD_FAILED;
		}

	/**
	 * With async false the pump's run executes on the caller's thread, so the send blocks the
	 * caller; send failures are printed, not reported.
	 */
	public void sendMessage(String extension, String message, boolean async)
		{
		MessagePumpThread thread = new MessagePumpThread(extension,message);
		if (async)
			{
			thread.start();
			}
		else
			{
			thread.run();
			}
		}

	/**
	 * Always sends from a new thread, which skips the send when the node is offline.
	 */
	public void sendTyping(PeerNodeWrapper node, boolean composing)
		{
		TypingThread thread = new TypingThread(node,composing);

		thread.start();

		}

	/**
	 * Ids without a registered node are ignored.
	 */
	private void setTypingIndicator(String buddyId, boolean isTyping)
		{
		ExternalNode extensionNode = buddyRegistry.findEntry(buddyId);
		if (extensionNode != null)
			{
			((MessageNode)getPeerMenuApi().getPeerNodeMenu("Instant Message")).processTyping(extensionNode.getNode(),isTyping);
			}
		}

	/**
	 * Clears the sender's typing flag and builds a wrapper from the trimmed text. It uses the
	 * session's timestamp, or the current time when none was given. An unknown sender becomes a
	 * visitor node in the General group when visitors are allowed; otherwise the message is
	 * dropped and false is returned.
	 */
	private boolean handleInstantMessage(Command message)
		{
		setTypingIndicator(message.getSource(), false);
		MessageNode nm = (MessageNode)getPeerMenuApi().getPeerNodeMenu("Instant Message");
		MessageWrapper msg = new MessageWrapper(message.getText().trim(),1,0,false,0);
		msg.messageTime = message.getTimestamp();
		if (msg.messageTime == null)
			{
			msg.setMessageTime();
			}
		ExternalNode extensionNode = buddyRegistry.findEntry(message.getSource());
		if (extensionNode == null)
			{
			if (nm.getAllowVisitors())
				{
				ContactInfo in = new ContactInfo(message.getSource(),message.getSource(),GENERAL_GROUP,1);
				extensionNode = new ExternalNode(this,in,false);
				addNodeSubscriber(extensionNode);
				}
			else
				{
				return false;
				}
			}
		NodeEvent evt = new NodeEvent(nm,msg,extensionNode.getNode().getUID());
		// The sound plays only when enabled in general and required for this node's UID.
		boolean playSound = nm.getPlaySound();
		if (playSound)
			{
			playSound = nm.isSoundRequired(extensionNode.getNode().getUID());
			}
		if (playSound)
			{
			SoundEffects.play("Instant Message");
			}
		getPeerMenuApi().addEvent(evt);
		if (nm != null)
			{
			nm.nodeUpdate(extensionNode.getNode().getUID(),true);
			}
		return true;		
		}

	/**
	 * Records one request per sender in the received store and plays the request sound. When this
	 * client's menu is already visible the request shows there, so it is not also queued in
	 * serverStore.
	 */
	private void handleAuthorizationRequest(Command message)
		{
		ExternalUserInfo info = new ExternalUserInfo(message.getSource(),"",message.getText());
		receivedStore.addIfAbsent(info);
		SoundEffects.play(AUTH_REQUEST_SOUND);
		if (ExternalMenuHandler.clientMenu != null)
			{
			ExternalMenuHandler.clientMenu.refreshReceived(this);
			ExternalMenuHandler.clientMenu.selectFirstSent(this);
			if (ExternalMenuHandler.clientMenu.getClient() == this && ExternalMenuHandler.clientMenu.isVisible())
				{
				return;	
				}
			}
		serverStore.add(new AuthorizeMessage(this,"",info));
		}

	/**
	 * Types 99 and 98 open the admin dialog, with 99 shown as an error. A 99 also records its time
	 * and cancels any reconnector, holding off automatic reconnection for the next
	 * RECONNECT_DELAY_MS. Other types are only printed when the protocol debug token is set.
	 */
	public void adminMessage(Session client, Command message)
		{
		try
			{
			lock.waitForLock();
			switch (message.getType())
				{
				case 99:
				case 98:
					if (message.getType() == 99)
						{
						lastAdminTime = System.currentTimeMillis();
						stopReconnector();
						}
					showAdminMessage(message.getType() == 99, message.getText());
					break;
				default:
					if (getPeerMenuApi().hasDebugToken("protocol"))
						{
						System.out.println("Admin Msg: " + getLogLabel() + " : " + message.getText() + " : " + message.getType());
						}
					break;
				}
			}
		finally
			{
			lock.releaseLock();
			}
		}

	/**
	 * Ignored unless currently connected, so repeat reports for one loss do nothing. Under the
	 * lock it marks the client disconnected, tells any open menus and clears the registry. It then
	 * replaces the session with a fresh one for the same account, so the next connect starts from
	 * a new session.
	 */
	public void connectionLost(Session client, String reason)
		{  
		if (!connected)
			{
			return;	
			}
		try
			{
			lock.waitForLock();
			if (getPeerMenuApi().hasDebugToken("protocol"))
				{
				System.out.println("Connection lost to server: " + getLogLabel() + " : " + reason);
				}
			connected = false;
			owner.scheduleIconRefresh(this);
			if (ExternalMenuHandler.clientMenu != null)
				{
				ExternalMenuHandler.clientMenu.onClientClosed(this);
				}
			if (ExternalMenuHandler.serverMenu != null)
				{
				ExternalMenuHandler.serverMenu.onClientRemoved(this);
				}
			if (ExternalMenuHandler.contactMenu != null)
				{
				ExternalMenuHandler.contactMenu.onClientClosed(this);
				}
			buddyRegistry.clear();
			this.client = SessionFactory.createSession(this,settings.protocolIndex,settings.userName,settings.password);
			}
		finally
			{
			lock.releaseLock();
			}
		// Runs after the lock is released.
		startReconnectIfNeeded();
		}

	/**
	 * A contact not yet known gets a new registered node, marked online when its status is
	 * non-zero. For a known node the online flag follows the status, a non-zero status marks a
	 * pending sent request as answered (status 1), and the node's info is replaced.
	 */
	public void incomingBuddy(Session client, Contact buddy)
		{
		try
			{
			lock.waitForLock();
			ContactInfo in = new ContactInfo(buddy.getName(),buddy.getAlias(),buddy.getGroup(),buddy.getState());
			ExternalNode node = buddyRegistry.findEntry(in.getId());
			if (node == null)
				{
				node = new ExternalNode(this,in,true);
				addNodeSubscriber(node);
				if (in.getStatus() != 0)
					{
					getPeerMenuApi().setNodeOnline(node.getNode().getUID(),true);
					}
				}
			else
				{
				if (node.isOnline())
					{
					if (in.getStatus() == 0)
						{
						getPeerMenuApi().setNodeOnline(node.getNode().getUID(),false);							
						}
					}
				else
					{
					if (in.getStatus() != 0)
						{
						getPeerMenuApi().setNodeOnline(node.getNode().getUID(),true);							
						}
					}

				// recipient has responded to a client side friend add request
				if (in.getStatus() != 0)
					{
					ExternalRecord extensionRecord = sentStore.findByName(in.getId());
					if (extensionRecord != null && extensionRecord.isPending())
						{
						extensionRecord.setStatus(1);
						if (ExternalMenuHandler.clientMenu != null)
							{
							ExternalMenuHandler.clientMenu.refreshSent(this);
							}
						}
					}

				node.setInfo(in);
				}
			}
		finally
			{
			lock.releaseLock();
			}
		}

	/**
	 * Dispatches by type under the shared lock: 10 and 11 are typing start and stop, and 0 to 2
	 * are instant messages. Other types are printed only in protocol debug mode.
	 */
	public void incomingMessage(Session client, Command message)
		{
		try
			{
			lock.waitForLock();
			switch (message.getType())
				{
				case 7: // authorization request
					handleAuthorizationRequest(message);
					break;
				case 10:
				case 11:
					setTypingIndicator(message.getSource(), (message.getType() == 10));
					break;
				case 0:
				case 1:
				case 2:
					handleInstantMessage(message);
					break;
				default:
					if (getPeerMenuApi().hasDebugToken("protocol"))
						{
						System.out.println("Standard Msg (" + message.getType() + "): " + getLogLabel() + " : " + message.getText());
						System.out.println("From '" + message.getSource() + "' to '" + message.getTarget() + "'");
						}
					break;
				}
			}
		finally
			{
			lock.releaseLock();
			}
		}

	/**
	 * Appends one protocol element: user name and encrypted password are XML-encoded, while the
	 * numbers and booleans are written as they are.
	 */
	protected void writeConfigXml(StringBuffer buffer)
		{
		buffer.append("<protocol>");
		buffer.append("<id>" + getProtocol() + "</id>");
		buffer.append("<username>" + Utility.xmlEncode(getUserName()) + "</username>");
		buffer.append("<password>" + Utility.xmlEncode(encryptPassword()) + "</password>");
		buffer.append("<connect>" + settings.autoConnect + "</connect>");
		buffer.append("<reconnect>" + settings.reconnect + "</reconnect>");
		buffer.append("<state>" + settings.state + "</state>");
		buffer.append("</protocol>");
		}
	
	/**
	 * Polls the session's online flag under the monitor in 200 ms wait slices, giving true once it
	 * matches state and false after more than 20 seconds. Interrupts are swallowed and polling
	 * continues. wait releases the monitor, so connect and disconnect can still run meanwhile.
	 */
	private boolean waitForOnlineState(boolean state)
		{
		long currentTime = System.currentTimeMillis();
		synchronized (this)
			{
			while (client.isOnline() != state)
				{
				if (System.currentTimeMillis() - currentTime > CONNECT_TIMEOUT_MS)
					{
					return false;
					}
				try
					{
					wait(POLL_INTERVAL_MS);
					}
				catch (InterruptedException ex)
					{
					}
				}
			return true;
			}
		}

	/**
	 * Walks every group and name in the session's buddy list under the shared lock and creates a
	 * node only for names not yet registered, so a contact listed in several groups gets one node.
	 */
	private void loadBuddiesIntoNodes()
		{
		try
			{		
			lock.waitForLock();
			Enumeration em = client.getBuddyList().listAll();
			while (em.hasMoreElements())
				{
				String group = (String)em.nextElement();
				Enumeration names = client.getBuddyList().getBuddyNames(group);
				while (names.hasMoreElements())
					{
					Contact buddy = client.getBuddyList().findBuddy(group,(String)names.nextElement());
					// see if we already have a matching external node
					if (buddyRegistry.findEntry(buddy.getName()) == null)
						{
						ContactInfo in = new ContactInfo(buddy.getName(),buddy.getAlias(),buddy.getGroup(),buddy.getState());
						ExternalNode extensionNode = new ExternalNode(this,in,true);
						addNodeSubscriber(extensionNode);
						}
					}
				}
			}
		finally
			{
			lock.releaseLock();
			}

		}

	/**
	 * Loads known contacts into nodes, then sets connecting and refreshes the icon. Returns false
	 * when there is no session, connect returns false or throws, or the session is not online
	 * within 20 seconds. On success it marks connected and cancels any reconnector. The finally
	 * block clears connecting and refreshes the icon whatever the outcome.
	 */
	private synchronized boolean startConnection()
		{
		try
			{
			loadBuddiesIntoNodes();

			connecting = true;
			owner.scheduleIconRefresh(this);
			if (client != null)
				{
				try
					{
					if (!client.connect())
						{
						return false;
						}
					}
				catch (Throwable th)
					{
					return false;
					}

				if (!waitForOnlineState(true))
					{
					return false;
					}
				connected = true;
				stopReconnector();
				return true;
				}
			return false;
			}
		finally
			{
			connecting = false;
			owner.scheduleIconRefresh(this);
			}
		}

	/**
	 * Runs once: later calls, or a null session, return at once. It stops the server queue, asks
	 * run to disconnect, and waits up to 20 seconds for the session to go offline.
	 */
	protected synchronized void shutdown()
		{
		if (client == null || closing)
			{
			return;	
			}
		closing = true;
		
		serverStore.stop();
		
		disconnect();
		waitForOnlineState(false);
		}

	/**
	 * True when the id appears in at least one group of the session's buddy list.
	 */
	protected boolean isBuddyInList(String buddyId)
		{
		return client.getBuddyList().getGroupNames(buddyId).hasMoreElements();
		}

	/**
	 * Only sessions whose protocol is ICQ or AIM are cast to ConfigSender and told to push their
	 * configuration; other protocols return true without sending. Exceptions are printed and give
	 * false.
	 */
	protected boolean sendServerConfig()
		{
		try
			{
			if (client.getProtocol() == ICQ)
				{
				((ConfigSender)client).sendConfigToServer();
				}
			else if (client.getProtocol() == AIM)
				{
				((ConfigSender)client).sendConfigToServer();
				}
			return true;
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			}
		return false;
		}

	/**
	 * Debug dump of a list, with groups indented once and buddies twice.
	 */
	private void printBuddyList(ContactList list)
		{
		System.out.println("List Display: " + list.getName());
		Enumeration groups = list.listAll();
		while (groups.hasMoreElements())
			{
			String group = (String)groups.nextElement();
			System.out.println("\tGroup - " + group);
			Enumeration names = list.getBuddyNames(group);
			while (names.hasMoreElements())
				{
				System.out.println("\t\tBuddy - " + names.nextElement());
				}
			}
		}
	
	/**
	 * Starts a reconnector only when auto reconnect is on, a connection is still wanted, none is
	 * running, and the last admin error is at least RECONNECT_DELAY_MS old. Example: an admin
	 * error 4 seconds before the loss blocks the retry, since 4000 < 10000.
	 */
	private void startReconnectIfNeeded()
		{
		if (!isAutoReconnect())
			{
			return;	
			}
		
		if (!connectRequested)
			{
			return;	
			}

		if (reconnector != null)
			{
			return;	
			}

		if ((System.currentTimeMillis() - lastAdminTime) < RECONNECT_DELAY_MS)
			{
			return;	
			}

		reconnector = new ReconnectThread();

		reconnector.start();
		}

	/**
	 * Clears the field even when no reconnector is running.
	 */
	private void stopReconnector()
		{
		if (reconnector != null)
			{
			reconnector.cancel();
			}
		reconnector = null;
		}

	/**
	 * Holds the monitor except while waiting. Each pass sleeps until connectRequested and the
	 * session's online state differ, or until closing is set, then connects or disconnects to
	 * match. A null session ends the thread at once.
	 */
	public synchronized void run()
		{
		while (true)
			{
			if (client == null)
				{
				if (owner.getPeerMenuApi().hasDebugToken("protocol"))
					{
					System.out.println("No client instance - client aborting: " + getLogLabel());
					}
				return;
				}
			// notifyAll from connect, disconnect or cancel paths wakes this wait; closing breaks
			// out so shutdown can proceed.
			while (connectRequested == client.isOnline())
				{
				if (closing)
					{
					break;
					}
				try
					{
					wait();
					}
				catch (InterruptedException ex)
					{
					}
				}

			if (connectRequested != client.isOnline())
				{
				if (owner.getPeerMenuApi().hasDebugToken("protocol"))
					{
					System.out.println("Change in connection status request: " + getLogLabel() + " set to " + connectRequested);
					}
				}

			if (connectRequested)
				{
				if (!startConnection())
					{
					if (owner.getPeerMenuApi().hasDebugToken("protocol"))
						{
						System.out.println("Connection failed for: " + getLogLabel());
						}
					// drop the request so the thread waits for a new one
					connectRequested = false;
					// Skipping the closing check here is harmless: with the request dropped, the
					// next pass reaches it.
					continue;	
					}

				// Restores the status that setState remembered before the last disconnect.
				setState(settings.state,settings.customMessage);
				if (owner.getPeerMenuApi().hasDebugToken("protocol"))
					{
					System.out.println("Connected: " + getLogLabel());
					}
				continue;
				}
			else
				{
				if (client.isOnline())
					{
					client.disconnect();
					waitForOnlineState(false);
					if (owner.getPeerMenuApi().hasDebugToken("protocol"))
						{
						System.out.println("Disconnected: " + getLogLabel());
						}
					
					// for MSN a manual disconnect is handled as a lost connection
					if (client.getProtocol() == MSN)
						{
						// connected is still true here, since only connectionLost clears it, so
						// the call goes through and rebuilds the session; with connectRequested
						// false it starts no reconnector.
						connectionLost(client,"Manual Disconnect");						
						}
					
					}
				}

			// The stores are saved only here, on a pass that ends offline after closing was set.
			if (closing)
				{
				owner.getPeerMenuApi().setInstanceData(buildReceivedKey(),receivedStore,false);
				owner.getPeerMenuApi().setInstanceData(buildSentKey(),sentStore,false);
				owner.getPeerMenuApi().setInstanceData(buildServerKey(),serverStore,false);
				notifyAll();
				return;
				}
			}	
		}

	/**
	 * Daemon thread that waits 10 seconds, then keeps calling connect(true). It stops when the
	 * client closes, the reconnector is cancelled, or the connection state is anything but
	 * NOT_CONNECTED.
	 */
	private class ReconnectThread
		extends Thread
		{
		private boolean cancelled = false;

		public ReconnectThread()
			{
			super(ExternalProtocolManager.getThreadGroup(),"External Client Reconnector: " + settings.userName);
			setDaemon(true);
			}

		/**
		 * notifyAll wakes sleepFor early, so cancellation takes effect without waiting out the
		 * delay.
		 */
		public synchronized void cancel()
			{
			cancelled = true;
			notifyAll();
			}

		/**
		 * Reads the outer client's flags; CONNECTING also counts as a reason to stop.
		 */
		private boolean shouldStopReconnecting()
			{
			return (closing || cancelled || (getConnectionState() != ExternalClient.NOT_CONNECTED));
			}

		/**
		 * Waits on this thread object so cancel can end the sleep early; an interrupt also ends it
		 * without error.
		 */
		private void sleepFor(long delayMS)
			{
			synchronized (this)
				{
				try
					{
					wait(delayMS);
					}
				catch (InterruptedException ie)
					{
					}
				}
			}

		public void run()
			{
			long delayedReconnect = RECONNECT_DELAY_MS;
			
			if (owner.getPeerMenuApi().hasDebugToken("protocol"))
				{
				System.out.println("Reconnect start: " + settings.userName);
				}

			while (!shouldStopReconnecting())
				{
				sleepFor(delayedReconnect);
				if (shouldStopReconnecting())
					{
					break;
					}

				if (owner.getPeerMenuApi().hasDebugToken("protocol"))
					{
					System.out.println("Reconnection attempt: " + settings.userName);
					}
				// The first retry comes 10 seconds after start; each later one comes a minute
				// after the previous connect(true) returns.
				delayedReconnect = RECONNECT_MAX_DELAY_MS;
				// Blocks up to 20 seconds for the session, or returns at once when it is already
				// online or connecting.
				connect(true);
				}

			if (owner.getPeerMenuApi().hasDebugToken("protocol"))
				{
				System.out.println("Reconnect end: " + settings.userName);
				}
			}
		}

	/**
	 * Sends one typing-start (10) or typing-stop (11) command to the node's contact off the
	 * caller's thread. Offline nodes get nothing, and send errors are printed.
	 */
	private class TypingThread
		extends Thread
		{
		private PeerNodeWrapper node;
		private boolean typing;

		public TypingThread(PeerNodeWrapper node, boolean typing)
			{
			super(ExternalProtocolManager.getThreadGroup(),"Protocol Server Asynchronous Typing Message Pump");
			this.node = node;
			this.typing = typing;
			}

		public void run()
			{
			if (!node.isOnline())
				{
				return;
				}

			try
				{
				ExternalNode extensionNode = (ExternalNode)node.getPeerNodeSubscriber();
				Command command = client.createMessage(typing ? 10 : 11,extensionNode.getName(),"");
				client.sendMessage(command);
				}
			catch (Exception ex)
				{
				ex.printStackTrace();
				}
			}
		}

	/**
	 * Carries one recipient and text to the session's sendIM, either on its own thread or run
	 * directly by sendMessage.
	 */
	private class MessagePumpThread
		extends Thread
		{
		private String recipient;
		private String text;

		public MessagePumpThread(String recipient, String text)
			{
			super(ExternalProtocolManager.getThreadGroup(),"Protocol Server Asynchronous Message Pump");
			this.recipient = recipient;
			this.text = text;
			}	

		public void run()
			{
			try
				{
				// client is read when run executes, so a session swapped in by connectionLost in
				// the meantime is the one used.
				client.sendIM(recipient,text);
				}
			catch (Exception ex)
				{
				ex.printStackTrace();	
				}
			}
		}

	}
