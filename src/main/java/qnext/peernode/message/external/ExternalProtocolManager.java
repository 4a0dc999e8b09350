/*
 * Keeps the list of external protocol clients and the four tool bar icons, one icon per protocol.
 * createClient refuses a second client with the same protocol and user name, ignoring case; it
 * registers and starts a client, wraps it in a peer node and subscribes it, and removeClient
 * undoes these steps. A protocol's icon image and tooltip come from its first client in the list,
 * or from a protocol icon for the reported state when it has none. As a persist listener it
 * gathers the node events of external nodes for saving and holds restored events until a node with
 * a matching key asks for them. loadState and saveState keep the display and option lists in
 * instance data.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.implement.PeerNodeMenu;
import qnext.client.pending.NodeEventPersist;
import qnext.client.pending.PeerNodeEventPersist;
import qnext.client.user.NodeEvent;
import qnext.services.api.PeerMenuAPI;
import qnext.services.peernode.PeerNodePersistListener;
import qnext.services.peernode.PeerNodeWrapper;

/**
 * Manages the external protocol clients and their tool bar icons, and keeps
 * the pending node events of external nodes.
 */
public class ExternalProtocolManager implements PeerNodePersistListener {
	/**
	 * The index constants are positions in the icon array, and PROTOCOL_IDS maps each index to its
	 * client protocol id, so PROTOCOL_IDS[MSN_INDEX] is ExternalClient.MSN.
	 */
	public static final int AIM_INDEX = 0;
	public static final int YAHOO_INDEX = 1;
	public static final int MSN_INDEX = 2;
	public static final int ICQ_INDEX = 3;
	public static final int PROTOCOL_COUNT = 4;
	protected static final int[] PROTOCOL_IDS = { ExternalClient.AIM, ExternalClient.YAHOO, ExternalClient.MSN, ExternalClient.ICQ };

	/**
	 * Client property keys set on each icon, so a listener can get the icon's array index and
	 * protocol id from the component.
	 */
	protected static final String INDEX_KEY = "ProtocolIndex";
	protected static final String VALUE_KEY = "ProtocolValue";

	private List externalClients = Collections.synchronizedList(new ArrayList());

	private InstanceToolIcon[] icons = null;

	protected ExternalMenuHandler clickHandler = new ExternalMenuHandler(this);

	/**
	 * One static group for all managers; the flashing threads of AuthorizeMessageQueue are created
	 * in it.
	 */
	private static ThreadGroup threadGroup = new ThreadGroup("Qnext External Protocols");

	private PeerMenuAPI peerMenuApi = null;

	protected LocalDisplayList displayList = null;
	protected LocalOptionList optionList = null;

	/**
	 * Restored events that have not yet been handed to a node handler.
	 */
	private List pendingEvents = Collections.synchronizedList(new ArrayList());

	public ExternalProtocolManager(PeerMenuAPI api) {
		peerMenuApi = api;
		// Registers for persist callbacks before loading the stored lists.
		PeerNodeEventPersist.addListener(this);
		loadState();
	}

	protected PeerMenuAPI getPeerMenuApi() {
		return peerMenuApi;
	}

	public static ThreadGroup getThreadGroup() {
		return threadGroup;
	}

	/**
	 * The array needs at least PROTOCOL_COUNT entries; null entries are skipped, and a null array
	 * leaves the current icons as they are.
	 */
	public void setIcons(InstanceToolIcon[] instanceIcons) {
		if (instanceIcons != null) {
			icons = instanceIcons;

			for (int q = 0; q < PROTOCOL_COUNT; q++) {
				if (icons[q] != null) {
					icons[q].putClientProperty(INDEX_KEY, new Integer(q));
					icons[q].putClientProperty(VALUE_KEY, new Integer(getProtocolId(q)));
					icons[q].addMouseListener(clickHandler);
				}
			}
			refreshIcons();
		}
	}

	private int getProtocolId(int index) {
		return PROTOCOL_IDS[index];
	}

	/**
	 * Returns -1 for an id that is not in PROTOCOL_IDS.
	 */
	private int indexOfProtocol(int id) {
		for (int q = 0; q < PROTOCOL_COUNT; q++) {
			if (getProtocolId(q) == id)
				return q;
		}

		return -1;
	}

	private int protocolIdOf(String aProtocol) {
		if (aProtocol.equalsIgnoreCase("icq"))
			return ExternalClient.ICQ;
		else if (aProtocol.equalsIgnoreCase("msn"))
			return ExternalClient.MSN;
		else if (aProtocol.equalsIgnoreCase("aim"))
			return ExternalClient.AIM;
		else if (aProtocol.equalsIgnoreCase("yahoo"))
			return ExternalClient.YAHOO;

		return -1;
	}

	/**
	 * An unknown protocol gives null.
	 */
	protected InstanceToolIcon getIcon(int protocol) {
		int index = indexOfProtocol(protocol);
		if (index >= 0)
			return icons[index];
		else
			return null;
	}

	/**
	 * Reads icons without a null check, so setIcons must have run first, and protocol must be one
	 * of the four ids. With no client, the image comes from loadProtocolIcon with
	 * getProtocolState, which reports 1 in that case.
	 */
	private void refreshIcon(int protocol) {
		int index = indexOfProtocol(protocol);
		Object[] clients = getClients(protocol);
		ExternalClient client = (clients.length > 0) ? (ExternalClient) clients[0] : null;

		if (icons[index] != null) {
			if (client != null)
				icons[index].setIcon(client.getClientIcon());
			else
				icons[index].setIcon(ExternalClient.loadProtocolIcon(this.getClass(), protocol,
						getProtocolState(protocol)));

			icons[index].setToolTipText(getProtocolTooltip(protocol));
		}
	}

	/**
	 * Unknown protocol names are ignored.
	 */
	private void showMenu(String aProtocol) {
		int id = protocolIdOf(aProtocol);
		if (id >= 0)
			clickHandler.activateItem(id);
	}

	private void refreshIcons() {
		refreshIcon(ExternalClient.ICQ);
		refreshIcon(ExternalClient.MSN);
		refreshIcon(ExternalClient.AIM);
		refreshIcon(ExternalClient.YAHOO);
	}

	/**
	 * Holds the list lock so the index loop sees a fixed size.
	 */
	public void resetClients() {
		synchronized (externalClients) {
			for (int q = 0; q < getClientCount(); q++) {
				getClient(q).initialize(true);
			}
		}
	}

	/**
	 * Returns null for an invalid config, an existing client with the same protocol and user, or a
	 * failed create. The lock keeps the duplicate check and the add together, so two calls for one
	 * account cannot both add it.
	 */
	public ExternalClient createClient(ClientConfig aConfig, boolean startMessaging) {
		if (!aConfig.isValid())
			return null;

		synchronized (externalClients) {
			ExternalClient existing = findClient(aConfig.protocolIndex, aConfig.userName);
			if (existing != null)
				return null;

			ExternalClient client = ExternalClient.createClient(this, aConfig, startMessaging);
			if (client != null) {
				externalClients.add(client);
				// The client is started before its node is created and before it is subscribed.
				client.start();
			}
			if (client == null)
				return null;

			PeerNodeWrapper node = peerMenuApi.createNode(client);
			peerMenuApi.addProtocolNode(node);
			client.setNode(node);

			peerMenuApi.addClientSubscriber(client);
			return client;
		}
	}

	public void removeClient(int aProtocol, String aUser) {
		ExternalClient client = findClient(aProtocol, aUser);
		if (client != null) {
			// Unsubscribes and shuts the client down before dropping it from the list and removing
			// its node.
			peerMenuApi.removeClientSubscriber(client);
			client.shutdown();
			externalClients.remove(client);
			client.node.remove();
		}
	}

	public ExternalClient findClient(int aProtocol, String aUser) {
		synchronized (externalClients) {
			for (int q = 0; q < externalClients.size(); q++) {
				ExternalClient check = (ExternalClient) externalClients.get(q);
				// User names compare ignoring case, so "Bob" and "bob" on one protocol find the
				// same client; aUser must not be null.
				if ((check.getProtocol() == aProtocol) && aUser.equalsIgnoreCase(check.getUserName())) {
					return check;
				}
			}

			return null;
		}
	}

	/**
	 * Hands the icon update to Toolbox.invokeLater instead of changing the icon on the calling
	 * thread.
	 */
	protected void scheduleIconRefresh(final ExternalClient aClient) {
		Toolbox.invokeLater(new Runnable() {
			public void run() {
				refreshIcon(aClient.getProtocol());
			}
		});
	}

	public Object[] getClients(int aProtocol) {
		ArrayList values = new ArrayList();
		synchronized (externalClients) {
			for (int q = 0; q < externalClients.size(); q++) {
				ExternalClient check = (ExternalClient) externalClients.get(q);
				if (check.getProtocol() == aProtocol)
					values.add(check);

			}
		}

		return values.toArray();
	}

	/**
	 * Reports the connection state of the first client on the protocol, or 1 when there is none.
	 */
	public int getProtocolState(int aProtocol) {
		synchronized (externalClients) {
			for (int q = 0; q < externalClients.size(); q++) {
				ExternalClient check = (ExternalClient) externalClients.get(q);
				if (check.getProtocol() == aProtocol)
					return check.getConnectionState();
			}

			return 1;
		}
	}

	/**
	 * The protocol name is joined, with no separator, to either the no-account text or the first
	 * client's status text and display name.
	 */
	private String getProtocolTooltip(int aProtocol) {
		String text = ExternalClient.getProtocolName(aProtocol);
		Object[] clients = getClients(aProtocol);
		if (clients.length == 0) {
			text += peerMenuApi.skin.getSkin().findStringTableEntry("protocol.no.account");
		} else {
			ExternalClient first = (ExternalClient) clients[0];
			text = text + first.getStatusText();
			text = text + first.getDisplayName();
		}
		return text;
	}

	public int getClientCount() {
		return externalClients.size();
	}

	/**
	 * An out-of-range index gives null.
	 */
	public ExternalClient getClient(int index) {
		try {
			return (ExternalClient) externalClients.get(index);
		} catch (Exception e) {
		}
		return null;
	}

	public Object[] getAllClients() {
		return externalClients.toArray();
	}

	/**
	 * Each client writes its config inside one external element, in list order.
	 */
	public void appendXml(StringBuffer sb) {
		synchronized (externalClients) {
			sb.append("<external>");
			for (int q = 0; q < externalClients.size(); q++) {
				ExternalClient check = (ExternalClient) externalClients.get(q);
				check.writeConfigXml(sb);
			}
			sb.append("</external>");
		}
	}

	private String getDisplayKey() {
		return "External:Protocol:Local:Display";
	}

	private String getOptionKey() {
		return "External:Protocol:Local:Option";
	}

	/**
	 * The lists are stored before the clients are shut down; shut-down clients stay in the list.
	 */
	public void saveState() {
		peerMenuApi.setInstanceData(getDisplayKey(), displayList, false);
		peerMenuApi.setInstanceData(getOptionKey(), optionList, false);

		// shut down the clients.
		synchronized (externalClients) {
			for (int q = 0; q < getClientCount(); q++) {
				getClient(q).shutdown();
			}
		}
	}

	/**
	 * Each new list is seeded from stored instance data and then set back under the same key.
	 */
	private void loadState() {
		displayList = new LocalDisplayList();
		displayList.add(peerMenuApi.getInstanceData(getDisplayKey()));
		peerMenuApi.setInstanceData(getDisplayKey(), displayList, false);

		optionList = new LocalOptionList();
		optionList.add(peerMenuApi.getInstanceData(getOptionKey()));
		peerMenuApi.setInstanceData(getOptionKey(), optionList, false);
	}

	protected void restoreNodeEvents(ExternalNode aNode) {
		// Hands each pending event to its handler when the node key matches. Events whose handler
		// is not found stay pending. An event is handed on only by the call that removes it.
		Object[] snapshot = pendingEvents.toArray();
		for (int q = 0; q < snapshot.length; q++) {
			NodeEventPersist event = (NodeEventPersist) snapshot[q];
			if (event.uniquePath.equals(aNode.getKey())) {
				PeerNodeMenu handler = peerMenuApi.getPeerNodeMenu(event.handler);
				if (handler != null && pendingEvents.remove(event)) {
					handler.readNodeEvent(aNode.getNode().getUID(), event.data);
				}
			}
		}
	}

	/**
	 * Restored events wait here until restoreNodeEvents finds their node.
	 */
	public void restoreEvent(NodeEventPersist anEvent) {
		pendingEvents.add(anEvent);
	}

	/**
	 * For each external node among the users, every event whose handler writes a non-null state
	 * becomes a record keyed by the node key and the handler name. Pending restored events are
	 * appended unchanged, so they are kept through another save.
	 */
	public NodeEventPersist[] setEvents() {
		ArrayList result = new ArrayList();

		ArrayList users = peerMenuApi.getUsers(false, false);
		for (int q = 0; q < users.size(); q++) {
			PeerNodeWrapper node = (PeerNodeWrapper) users.get(q);
			if (node.isExternalNode()) {
				Object[] events = node.getEvents();
				for (int w = 0; w < events.length; w++) {
					NodeEvent event = (NodeEvent) events[w];
					Object state = event.getHandler().writeNodeEvent(node.getUID(), event);
					if (state != null) {
						ExternalNode ext = (ExternalNode) node.getPeerNodeSubscriber();
						String key = ext.getKey();

						NodeEventPersist item = new NodeEventPersist(key, event.getHandler().getName(), state);
						result.add(item);
					}
				}
			}
		}

		result.addAll(pendingEvents);

		NodeEventPersist[] values = new NodeEventPersist[result.size()];
		for (int q = 0; q < result.size(); q++) {
			values[q] = (NodeEventPersist) result.get(q);
		}

		return values;
	}

	/**
	 * Identifier of this persist listener.
	 */
	public String getID() {
		return "Protocol.PendingEvents.Manager";
	}
}
