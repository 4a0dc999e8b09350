package qnext.client.server.parser;

import com.zalrelix.skin.Skin;
import com.zalrelix.utility.BitStream;
import com.zalrelix.utility.Toolbox;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

import qnext.client.search.SearchRequest;
import qnext.client.search.SearchResponse;
import qnext.client.server.DefaultPeerParser;
import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.server.ServerRequest;
import qnext.client.server.UDPNegotiate;
import qnext.client.server.UDPSession;
import qnext.client.url.QNURL;
import qnext.client.user.ClientEntry;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.UserEntry;
import qnext.client.user.Zone;
import qnext.client.user.ZoneRegistry;
import qnext.client.zone.ZoneParser;
import qnext.client.zone.ZoneTransfer;
import qnext.gui.contacts.PeerDescription;
import qnext.gui.contacts.PeerDescriptionCache;
import qnext.services.peernode.PeerDataCallback;
import qnext.services.peernode.PeerDataRegistry;

public class PeerData extends DefaultPeerParser implements ServerRequest.RequestCallback {
	public static final int STATE_START = 0;
	public static final int STATE_INITIATED = 1;
	public static final int STATE_KEYED = 2;
	public static final int STATE_ACKNOWLEDGED = 3;
	public static final int STATE_RESPONDED = 51;
	public static final int STATE_RESPONDED_KEYED = 52;
	public static final int STATE_COMPLETE = 53;
	public static final int STATE_IDENTIFIED = 100;

	//variables
	private String lastUserList = "";
	private int state = STATE_START;

	public void sendPing() {
		parent.sendObject(new PeerWrapper(2));
	}

	public String getName() {
		return "Qnext Client Data Parser";
	}

	public int getState() {
		return state;
	}

	public boolean isParseable(Object data) {
		//check for valid peer data registry entry
		if (PeerDataRegistry.findPeerDataRegistryEntry(data.getClass()) != null) {
			return true;
		}

		//let base class have its way
		if (super.isParseable(data)) {
			return true;
		}

		//handle objects
		if (data instanceof String) {
			String strData = (String) data;

			//handle string commands
			if (strData.equals("QN-I:UTF-16")) {
				return true;
			}
			else if (strData.equals("QN-R:UTF-16")) {
				return true;
			}
		}
		else if (data instanceof PeerWrapper) {
			return true;
		}
		else if (data instanceof SearchRequest) {
			return true;
		}
		else if (data instanceof SearchResponse) {
			return true;
		}
		else if (data instanceof UDPNegotiate) {
			return true;
		}

		return false;
	}

	public boolean parseData(Object data) {
		try {
			//check for valid peer data registry entry
			PeerDataCallback callback = PeerDataRegistry.findPeerDataRegistryEntry(data.getClass());
			if (callback != null) {
				return callback.parseData(broadcastNode, data);
			}

			//call base class if not handled here
			if (super.parseData(data)) {
				return true;
			}

			if (data instanceof String) {
				String strData = (String) data;

				//handle initiator check sequence
				if (strData.equals("QN-I:UTF-16")) {
					return dispatchMessage(new PeerWrapper(0));
				}

				//handle response check sequence
				else if (strData.equals("QN-R:UTF-16")) {
					return dispatchMessage(new PeerWrapper(1));
				}

				//invalid connection otherwise
				else {
					if (getServerCore().isDebugToken("connect")) {
						System.out.println("{" + toString() + "} Parser received invalid token: " + strData);
					}
					return false;
				}
			}

			else if (data instanceof PeerWrapper) {
				PeerWrapper peerMessage = (PeerWrapper) data;

				//verify that message code is in the valid range
				if ((peerMessage.getMessageID() < 0) || (peerMessage.getMessageID() > 99)) {
					return false;
				}

				//parse the message now
				return dispatchMessage(peerMessage);
			}

			//search request
			else if (data instanceof SearchRequest) {
				return getServerCore().searchEngine.processRequest((SearchRequest) data, parent);
			}

			//search response
			else if (data instanceof SearchResponse) {
				return getServerCore().searchEngine.processResponse((SearchResponse) data, parent);
			}

			//udp traversal negotiation
			else if (data instanceof UDPNegotiate) {
				return getServerCore().connectionMonitor.negotiate((UDPNegotiate) data, parent);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	//============================================================================
	//UTILITY METHODS
	//============================================================================

	protected QNextServer getServerCore() {
		return parent.getAppContext();
	}

	//============================================================================
	//FIELD METHODS
	//============================================================================

	public final static String[] decodeFields(String fieldData) {
		StringTokenizer tokenizer = new StringTokenizer(fieldData, "&");
		int i;
		String[] fields = new String[tokenizer.countTokens()];
		for (i = 0; i < fields.length; i++) {
			fields[i] = QNURL.paramDecode(tokenizer.nextToken());
		}
		return fields;
	}

	public final static String encodeFields(Object[] fields) {
		String fieldData = "";
		for (int i = 0; i < fields.length; i++) {
			fieldData += ((i > 0) ? "&" : "") + QNURL.paramEncode(fields[i].toString());
		}
		return fieldData;
	}

	//dispatch logic for root command messages
	public boolean dispatchMessage(PeerWrapper command) throws Exception {
		switch (command.getMessageID()) {
			//section commands
			case 0:
				return handleInitiatorCode(command);
			case 1:
				return handleResponderCode(command);
			case 2:
				return handlePing(command);
			case 3:
				return handleMainPipeReset(command);
			case 4:
				return handleIdentify(command);
			case 5:
				return handleZoneRequest(command);
			case 6:
				return handleTokenUpdate(command);
			case 7:
				return handleMainPipe(command);
			case 8:
				return handleProxyRequest(command);
			case 9:
				return handleProxyResponse(command);
			case 10:
				return handleProxyConnect(command);
			case 11:
				return handleDuplicateRequest(command);
			case 12:
				return handleConnectionResponse(command);
			case 13:
				return handleProxyServerToken(command);
			case 14:
				return handleTokenSetup(command);
			case 15:
				return handleTransferRequest(command);
			case 16:
				return handleZoneTransfer(command);
			case 17:
				return handleResync(command);
			case 18:
				return handleConnectFailure(command);
			case 19:
				return handleUdpTransfer(command);
			case 20:
				return handleHttpProxy(command);
			case 21:
				return handleKeyExchange(command);
			case 22:
				return handleKeyData(command);
			case 23:
				return handleProxyDenied(command);
			case 24:
				return handleNewUser(command);
			case 25:
				return handleProxyConnectNode(command);
			case 26:
				return handleConnectPort(command);
			case 27:
				return handleZoneData(command);
			case 28:
				return handleZoneListUpdate(command);
			case 29:
				return handleZoneUpdate(command);
			case 30:
				return handleEnableEncryption(command);
			case 31:
				return handleDisableEncryption(command);
			case 32:
				return handleUserSynopsis(command);
			case 33:
				return handleUserDescription(command);
			case 34:
				return handleZonePopulation(command);
		}

		//ignore unsupported messages
		return true;
	}

	//============================================================================
	//MESSAGE HANDLERS
	//============================================================================

	private boolean handlePing(PeerWrapper command) {
		parent.sendObject(new PeerWrapper(3));
		return true;
	}

	private boolean handleMainPipeReset(PeerWrapper command) {
		parent.setAwaitingPong(false);
		return true;
	}

	private boolean handleInitiatorCode(PeerWrapper command) {
		if (parent.isInitiator()) {
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + toString() + "} Initiator code received from non-initiator");
			}
			return false;
		}
		state = STATE_INITIATED;
		parent.sendTextDefault("QN-R:UTF-16");
		return true;
	}

	private boolean handleResponderCode(PeerWrapper command) throws Exception {
		if (!parent.isInitiator()) {
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + toString() + "} Responder code received from initiator");
			}
			return false;
		}

		//set our state
		state = STATE_RESPONDED;

		//get next message to transmit
		parent.sendObject(new PeerWrapper(21, parent.channel.getKeyPair(), null));
		return true;
	}

	private boolean handleKeyExchange(PeerWrapper command) throws Exception {
		//pass the key message to the thread
		parent.recordMessage(command);

		//if responder then continue
		if (!parent.isInitiator()) {
			String localKp = parent.channel.getKeyPair();

			//process keypair
			if (!handleKeyPair(command)) {
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + toString() + "} " + "Key exchange failed");
				}
				return false;
			}

			//update state and send/forward keypair
			state = STATE_KEYED;
			parent.sendObject(new PeerWrapper(21, localKp, null));
		}
		else { //if initiator then we are done with key init processing
			//process keypair
			if (!handleKeyPair(command)) {
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + toString() + "} " + "Key exchange failed");
				}
				return false;
			}

			//update our state and send next step of key exchange
			state = STATE_RESPONDED_KEYED;
			parent.sendObject(new PeerWrapper(22, parent.channel.getKeyData(), null));
		}

		//return success
		return true;
	}

	private boolean handleKeyData(PeerWrapper command) throws Exception {
		//if responder then continue
		if (!parent.isInitiator()) {
			//update state
			state = STATE_ACKNOWLEDGED;

			//handle and send keydata message
			parent.channel.setKeyData(command.getStringData(null));
			parent.sendObject(new PeerWrapper(22, parent.channel.getKeyData(), null));
		}
		else { //if initiator then we are done with key init processing
			//update state
			state = STATE_COMPLETE;

			//handle keydata message and send identity
			parent.channel.setKeyData(command.getStringData(null));
			sendProxyCheck();
			sendIdentity();
		}

		//return success
		return true;
	}

	private boolean handleEnableEncryption(PeerWrapper command) {
		parent.setForceProxy(true);
		return true;
	}

	private boolean handleDisableEncryption(PeerWrapper command) {
		parent.setForcePrivate(true);
		return true;
	}

	private boolean handleIdentify(PeerWrapper command) throws Exception {
		if (!validateIdentify(command)) {
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + parent.toString() + "} Identification validation failed");
			}
			return false;
		}

		//set our final state
		state = STATE_IDENTIFIED;

		//wait for initiator to respond
		if (!parent.isInitiator()) { //if client mode, identify back
			sendIdentity();
		}
		else { //if server mode, signal that identification has been completed
			if (!handleConnectionIdentified()) { //we should see if there is anything else that needs to be sent/done
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + parent.toString() + "} Process connection identified returned false");
				}
				return false;
			}
		}

		//return success
		return true;
	}

	private boolean handleResync(PeerWrapper command) {
		//if thread hasn't been identified yet then fail
		if (parent.getNodeId() == 0) {
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + toString() + "} Resync request from unidentified thread");
			}
			return false;
		}
		else if (!parent.isMainPipe()) {
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + toString() + "} Resync request from other than main pipe");
			}
			return false;
		}

		//send user list to client
		sendUserList(7, false);
		return true;
	}

	private boolean handleMainPipe(PeerWrapper command) {
		//set parent as main pipe and send zone list
		if (!parent.isMainPipe()) {
			if (!parent.becomeMainPipe()) {
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + parent.toString() + "} Duplicate main pipe removed");
				}
				return false;
			}
			//parse our zone list now that we have a main pipe for the user
			else if (!parseZoneList(command)) {
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + toString() + "} Error parsing zones");
				}
				return false;
			}

			//send out our zonelist request now that we have an updated list
			parent.sendObject(new PeerWrapper(5));

			//send the hash of the peer's description we hold
			long hash = PeerDescriptionCache.getDescriptionHash(parent.getNodeId());
			String strData = encodeFields(new Object[] {new Long(hash),
			});
			parent.sendObject(new PeerWrapper(32, strData, parent.channel));

			if (!parent.isInitiator()) {
				//responder sends its user list
				sendUserList(7, false);
			}

			//request a proxy from this peer if we require one
			if (getServerCore().isProxyRequired()) {
				ClientTreeNode node = getServerCore().getAccounts().getZoneList().getPeers().findNode(parent.getNodeId());
				if (node != null) {
					//only proxy enabled and expanded peers, or peers known to the peer manager
					if ((node.isEnabled() && node.isExpandedOrActive()) || getServerCore().getPeerManager().findPeer(parent.getNodeId()) != null) {
						//verify we are not a proxy for ourself
						if (getServerCore().getActiveUid() != node.getUid()) {
							parent.sendObject(new PeerWrapper(8));
						}
					}
				}
			}

			//notify other peers of the new connection
			notifyPeersOfNode();
			notifyProxyPeers();
		}
		else {
			//parse our zone list now that we have a main pipe for the user
			if (!parseZoneList(command)) {
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + toString() + "} Error parsing zones");
				}
				return false;
			}
		}

		//inform thread service of success if present
		ServerRequest service = parent.getService();
		if (service != null) {
			//remove from thread registry and notify callback
			getServerCore().getThreadRegistry().removeRequest(service);
			service.notifyCallback(true);
		}

		//return success
		return true;
	}

	private boolean handleZoneRequest(PeerWrapper command) {
		//send token to peer
		parent.sendObject(new PeerWrapper(6, getServerCore().getAccounts().getZoneList().getToken(),
			parent.channel));
		return true;
	}

	private boolean handleTokenUpdate(PeerWrapper command) {
		//get the zone list
		String zoneTokens = command.getStringData(parent.channel);

		//update the node labels from the zone tokens
		if (zoneTokens != null && zoneTokens.length() > 0) {
			parent.updateNodeLabels(zoneTokens);
		}

		//return success
		return true;
	}

	private boolean handleProxyDenied(PeerWrapper command) {
		if (getServerCore().isDebugToken("proxy")) {
			System.out.println("{" + parent.toString() + "} Proxy was denied by proxy server");
		}

		//scrub initiator addresses for this uid
		parent.scrubInitiatorIps(parent.getUid(), true);

		//kill the connection
		return false;
	}

	private boolean handleProxyRequest(PeerWrapper command) {
		if (getServerCore().isDebugToken("proxy")) {
			System.out.println("Proxy request from " + parent.getNodeId());
		}

		boolean granted = false;

		//find peer node
		ClientTreeNode node = getServerCore().getAccounts().getZoneList().getPeers().findNode(parent.getNodeId());

		//verify that peer exists, is enabled and connected and try and get permission to proxy
		if (node != null &&
			((node.isEnabled() || (node.refreshFromServer() == 1)) &&
			(node.isConnectedOrActive()) &&
			(!getServerCore().isProxyRequired()))) {
			granted = true;
		}
		else if (node != null) { //debug for failed proxy permission
			if (getServerCore().isDebugToken("proxy")) {
				System.out.println("Invalid proxy request: rejected");

				//debug for first case
				if (!node.isEnabled()) {
					if (getServerCore().isDebugToken("proxy")) {
						System.out.println("\tPeer not known");
					}
				}

				//debug for permission case
				if (!(node.isConnectedOrActive())) {
					if (getServerCore().isDebugToken("proxy")) {
						System.out.println("\tNo permission to act as proxy");
					}
				}

				//debug for can't be a proxy because we require one ourselves
				if (getServerCore().isProxyRequired()) {
					if (getServerCore().isDebugToken("proxy")) {
						System.out.println("\tWe require a proxy");
					}
				}
			}
		}

		//if granted then perform actions to ensure proxy is set up properly
		if (granted) {
			if (getServerCore().isDebugToken("proxy")) {
				System.out.println("Proxy granted to " + parent.getNodeId());
			}

			//mark the thread as bridged
			parent.setBridged(true);

			//send proxy response
			parent.sendObject(new PeerWrapper(9));
		}

		return true;
	}

	private boolean handleProxyResponse(PeerWrapper command) {
		if (getServerCore().isDebugToken("proxy")) {
			System.out.println("Proxy response from " + parent.getNodeId() + " Initiator - " + parent.isInitiator());
		}

		//verify we even want to be a client being proxied before we try
		if (getServerCore().isProxyRequired()) {
			ClientTreeNode node = getServerCore().getAccounts().getZoneList().getPeers().findNode(parent.getNodeId());
			if (node != null) {
				//only proxy enabled and expanded peers, or peers known to the peer manager
				if ((node.isEnabled() && node.isExpandedOrActive()) || getServerCore().getPeerManager().findPeer(parent.getNodeId()) != null) {
					//verify this is a client peer node
					if (node.canHaveChildren()) {
						//cast to our type
						PeerNodeClient peerClient = (PeerNodeClient) node;

						peerClient.applyRedirect(getServerCore());

						//add the proxy address to the server
						getServerCore().addProxy(peerClient.getAddress());

						String address = getServerCore().getProxyString();

						if (getServerCore().isDebugToken("proxy")) {
							System.out.println("Notifying our proxy (" + parent.getNodeId() + ") of connection IP: " + address);
						}

						//inform our proxy of our connection IP
						parent.sendObject(new PeerWrapper(25,
							address, parent.channel));
					}
				}
				else {
					if (getServerCore().isDebugToken("proxy")) {
						System.out.println("\tInvalid proxy...proxy response ignored from " + parent.getNodeId());
					}
				}
			}
			else {
				if (getServerCore().isDebugToken("proxy")) {
					System.out.println("\tUnknown peer...proxy response ignored from " + parent.getNodeId());
				}
			}
		}
		else {
			if (getServerCore().isDebugToken("proxy")) {
				System.out.println("\tNo proxy required...proxy response ignored from " + parent.getNodeId());
			}
		}

		//return success
		return true;
	}

	private boolean handleTokenSetup(PeerWrapper command) {
		//get token from command
		String token = command.getStringData(null);

		parent.clearConnection();

		//set us as not the initiator, and our peer id
		parent.setInitiator(false);
		parent.setPeerId(token);

		//reset the channel
		parent.resetChannel();

		return true;
	}

	private boolean handleProxyServerToken(PeerWrapper command) {
		//only handled if proxied
		if (parent.isProxy()) {
			//get token from command
			String upC = command.getStringData(null);

			//disable proxy connection
			parent.stopProxy();

			parent.clearConnection();

			//set us as the initiator, and our peer id
			parent.setInitiator(true);
			parent.setPeerId(upC);

			//reset the channel
			parent.resetChannel();

			//send the initiator code
			parent.sendTextDefault("QN-I:UTF-16");
		}
		else {
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + parent.toString() + "} Proxy server token on a non proxied connect");
			}
		}

		return true;
	}

	private boolean handleZoneListUpdate(PeerWrapper command) {
		//verify this message did not occur outside of the main pipe
		if (!parent.isMainPipe()) {
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + parent.toString() + "} Zone list update reported outside of main pipe");
			}
			return false;
		}

		//notify all zone presences to remove any trace of this peer, whichever pipe brought it
		getServerCore().getAccounts().getZoneList().getPeers().removePresence(parent.getNodeId(), null);

		//parse our zone list now that we have a main pipe for the user
		if (!parseZoneList(command)) {
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + toString() + "} Error parsing zone list update");
			}
			return false;
		}

		//return success
		return true;
	}

	private boolean handleUserSynopsis(PeerWrapper command) {
		//decode the fields from the command
		String fieldData = command.getStringData(parent.channel);
		String[] fields = decodeFields(fieldData);

		//verify that all data is present
		if (fields.length != 1) {
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + toString() + "} Invalid user synopsis request");
			}
			return false;
		}

		//get description hashes
		long theirStamp = Long.parseLong(fields[0]);
		long ourStamp = PeerDescriptionCache.getDescriptionHash(getServerCore().getAccounts().getCurrentZoneId());

		//if the hashes differ then send our profile
		if (theirStamp != ourStamp) {
			parent.sendAvatar(true);
		}

		return true;
	}

	private boolean handleZonePopulation(PeerWrapper command) {
		//decode the fields for command parameters
		String fieldData = command.getStringData(parent.channel);
		String[] fields = decodeFields(fieldData);

		//verify command data
		if (fields.length != 2) {
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + toString() + "} Invalid zone population data");
			}
			return false;
		}

		//parse the fields for variables
		int zoneUid = Integer.parseInt(fields[0]);
		int population = Integer.parseInt(fields[1]);

		//retrieve the parent peer client
		ClientTreeNode node = getServerCore().getAccounts().getZoneList().getPeers().findNode(parent.getNodeId());
		if (node == null) {
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + toString() + "} Invalid zone population client");
			}
			return false;
		}
		//verify peer node
		if (!node.canHaveChildren()) {
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + toString() + "} Invalid zone population client node");
			}
			return false;
		}

		//cast to our version
		PeerNodeClient peerClient = (PeerNodeClient) node;
		UserEntry zone = peerClient.getConnection(zoneUid);

		if (zone != null) {
			//set the population
			zone.setStatus(population);

			//update the tree node
			synchronized (getServerCore().getTreeModel()) {
				getServerCore().getTreeModel().nodeChanged(zone.getTreeNode());
			}
		}

		return true;
	}

	private boolean handleUserDescription(PeerWrapper command) {
		Object object = command.getObjectData(parent.channel);
		if (object instanceof PeerDescription) {
			PeerDescription description = (PeerDescription) object;

			//in the case of a response to a stripped request, then use our last known avatar
			if (description.ignoreAvatar) {
				//see if we already have a profile entry in the cache
				PeerDescription priorDescription = PeerDescriptionCache.getDescription(parent.getNodeId());

				//if there is a cache entry then use its avatar
				if (priorDescription != null) {
					description.avatar = priorDescription.avatar;
				}

				//reset the ignore flag for storage purposes
				description.ignoreAvatar = false;
			}

			//if we received a user description, add it to our cache
			PeerDescriptionCache.putDescription(parent.getNodeId(), description);

			//refresh the UI
			parent.refreshNodeUi();
			return true;
		}
		return false;
	}

	private boolean handleZoneData(PeerWrapper command) {
		//create parser and instance
		ZoneParser parser = new ZoneParser();
		Zone zone = new Zone();

		//retrieve the object data as a string
		String strData = command.getStringData(parent.channel);

		//parse the peer data into the zone variable
		if (parser.parseZone(strData, zone) == false) {
			//try to display the zone properties
			parent.getAppContext().showZoneProperties(0, 0, null);
			return false;
		}

		//try to display the zone properties
		parent.getAppContext().showZoneProperties(parent.getNodeId(), zone.getUid(), zone);

		//return success
		return true;
	}

	private boolean handleConnectPort(PeerWrapper command) {
		//create variable for port
		int port = 0;

		//retrieve the port number
		try {
			port = Integer.parseInt(command.getStringData(parent.channel));
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		//start a transfer for the port number
		return ZoneTransfer.startTransfer(getServerCore(), parent, port, true, 27);
	}

	private void notifyPeersOfNode() {
		//retrieve the peer node
		ClientTreeNode node = getServerCore().getAccounts().getZoneList().getPeers().findNode(parent.getNodeId());
		if (node == null) {
			return;
		}
		//verify that this is a peer node
		if (!node.canHaveChildren()) {
			return;
		}

		//do not perform any action if peer node is local client
		if (node.getUid() == getServerCore().getAccounts().getCurrentZoneId()) {
			return;
		}

		//cast to our version
		PeerNodeClient peerClient = (PeerNodeClient) node;

		//string fields for new user data
		String userData = encodeFields(new Object[] {new Integer(node.getUid()),
				new Integer(parent.getConnectIndex()),
				peerClient.getAddress(), //the address of the user we connected to
			});

		//contact every online peer except the peer in question and the local user
		ArrayList onlinePeers = getServerCore().getAccounts().getZoneList().getPeers().getPeerList(false, true);
		for (int i = 0; i < onlinePeers.size(); i++) {
			//retrieve the peer node
			PeerNodeClient testNode = (PeerNodeClient) onlinePeers.get(i);
			PeerThread testThread = testNode.presence.getMainPipe();

			//make sure test peer has a presence and is not the peer in question or the local client
			if ((testThread != null) &&
				(testNode.isPresent()) &&
				(testNode.getUid() != node.getUid()) &&
				(testNode.getUid() != getServerCore().getAccounts().getCurrentZoneId())) {
				//send notice to logged on zone
				if (getServerCore().isDebugToken("peer")) {
					System.out.println("Sending peer connection to " +
						testNode.getUid() + ": " +
						node.getUid() + " - " + peerClient.getAddress());
				}
				testThread.sendObject(new PeerWrapper(24,
					userData, testThread.channel));
			}
		}

	}

	private void notifyProxyPeers() {
		if (parent.getNodeId() == getServerCore().getAccounts().getCurrentZoneId()) {
			return;
		}

		//test to see if we are a proxy to any other zones
		ArrayList onlinePeers = getServerCore().getAccounts().getZoneList().getPeers().getPeerList(false, true);

		for (int i = 0; i < onlinePeers.size(); i++) {
			//retrieve the peer node
			PeerNodeClient testNode = (PeerNodeClient) onlinePeers.get(i);
			PeerThread testThread = testNode.presence.getMainPipe();

			//only send update if test peer has a presence and is a proxy, and not our new peer
			if (testThread != null && testThread.isBridged() && parent.getNodeId() != testThread.getNodeId()) {
				if (getServerCore().isDebugToken("peer")) {
					System.out.println("Sending proxy peer (" + testNode.getUid() +
						") to new connection: " + parent.getNodeId());
				}

				//string fields for new user data
				String userData = encodeFields(new Object[] {new Integer(testNode.getUid()),
						new Integer(testThread.getConnectIndex()),
						testNode.getAddress(),
					});
				parent.sendObject(new PeerWrapper(24,
					userData, parent.channel));
			}
		}
	}

	private boolean handleNewUser(PeerWrapper command) {
		try {
			//decode the fields from the command
			String fieldData = command.getStringData(parent.channel);
			String[] fields = decodeFields(fieldData);

			if (fields.length != 3) {
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + toString() + "} Invalid new user data");
				}
				return false;
			}

			int zoneId = Integer.parseInt(fields[0]);
			int channelId = Integer.parseInt(fields[1]);
			String address = fields[2];

			if (getServerCore().isDebugToken("peer")) {
				System.out.println("Online peer notification (" + parent.getNodeId() + ") : " + zoneId +
					" : " + channelId + " : " + address);
			}

			//start the connection task now
			getServerCore().getConnectionTasks().startConnection(zoneId, channelId, address);
		}
		catch (Exception e) {
			e.printStackTrace();
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + toString() + "} Invalid new user data");
			}
			return false;
		}

		//return success
		return true;
	}

	private boolean handleProxyConnectNode(PeerWrapper command) {
		try {
			//get the peer node
			ClientTreeNode node = getServerCore().getAccounts().getZoneList().getPeers().findNode(parent.getNodeId());
			if (node == null) {
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + toString() + "} New proxy connect node not found");
				}
				return false;
			}
			else if (!node.canHaveChildren()) {
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + toString() + "} New proxy connect node not a peer client");
				}
				return false;
			}

			//retrieve the address we should monitor
			String address = command.getStringData(parent.channel);

			//save this ip in the node
			((PeerNodeClient) node).setAddress(address);

			//manually call off to notify peers of the new node
			notifyPeersOfNode();
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		//return success
		return true;
	}

	private boolean handleZoneTransfer(PeerWrapper command) {
		try {
			//retrieve the port number for socket connection
			int portNumber = Integer.parseInt(command.getStringData(parent.channel));

			//move the connection to another channel
			return parent.joinChannel(portNumber);
		}
		catch (Exception e) {
			e.printStackTrace();
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + toString() + "} Invalid zone transfer data");
			}
			return false;
		}
	}

	private boolean handleUdpTransfer(PeerWrapper command) {
		try {
			int sessionId = Integer.parseInt(command.getStringData(parent.channel));

			//look up the UDP session
			UDPSession session = getServerCore().connectionMonitor.getSession(sessionId);
			if (session == null) {
				return false;
			}

			//attach this thread to the session
			session.attach(parent, false);
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + toString() + "} Invalid UDP transfer data");
			}
			return false;
		}
	}

	private boolean handleHttpProxy(PeerWrapper command) {
		try {
			//retrieve the request data
			String requestData = command.getStringData(parent.channel);

			//create parser and set current parser
			HTTPData parser = new HTTPData();
			parser.setParent(parent);
			parent.setParser(parser);

			//debug message
			if (getServerCore().isDebugToken("http")) {
				System.out.println("{" + toString() + "} Proxy thread established for HTTP connection");
			}

			//parse request now
			return parser.parseData(requestData);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean handleTransferRequest(PeerWrapper command) {
		try {
			//retrieve the requested permission level
			int requestedLevel = Integer.parseInt(command.getStringData(parent.channel));

			//ensure source peer exists
			ClientTreeNode node = getServerCore().getAccounts().getZoneList().getPeers().findNode(parent.getNodeId());
			if (node == null) {
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + toString() + "} Transfer request from unknown peer");
				}
				return false;
			}

			//ensure requested permission level and perform transfer
			Zone zone = getServerCore().getAccounts().getZoneList().findZone(parent.getNodeId(), requestedLevel);
			if (zone != null) {
				//set connected level
				parent.setConnectionLevel(requestedLevel);

				//update name if we are changing connection levels
				String label = getServerCore().skin.findStringTableEntry("status.zone.server.connection");
				label = Toolbox.replaceAll(label, "%1", Integer.toString(parent.getNodeId()));
				label = Toolbox.replaceAll(label, "%2", zone.getName());
				parent.setName(label);

				//perform join and notification
				parent.sendObject(new ZoneTransfer());
			}
			else {
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + toString() + "} Transfer request from " +
						node.getName() + " denied.");
				}
				return false;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + toString() + "} Invalid zone transfer data");
			}
			return false;
		}

		//return success
		return true;
	}

	private boolean handleConnectionIdentified() {
		//if we are a proxy, request a proxy connection for the uid
		if (parent.isProxy()) {
			parent.sendObject(new PeerWrapper(10,
				Integer.toString(parent.getUid()), null));
			return true;
		}

		//inform service of our status
		ServerRequest service = parent.getService();
		if (service != null) {
			switch (service.getType()) {
				case 2: {
						//remove service from server thread registry
						getServerCore().getThreadRegistry().removeRequest(service);

						//verify proper format
						int[] intData = service.getInts();
						if (intData == null) {
							if (getServerCore().isDebugToken("connect")) {
								System.out.println("{" + toString() + "} Unexpected data format-type in process connection identified");
							}
							return false;
						}

						//create command
						parent.sendObject(new PeerWrapper(12,
							Integer.toString(intData[0]), null));
					}
					break;
				case 3: {
						//remove service from server thread registry
						getServerCore().getThreadRegistry().removeRequest(service);

						//inform the callback that the threads have been joined
						return service.notifyCallback(true);
					}
				case 4: {
						//send the user list
						sendUserList(7, false);
					}
					break;
				default:
					{
						//remove service from server thread registry
						getServerCore().getThreadRegistry().removeRequest(service);
					}
					break;
			}
		}
		else {
			//send the user list
			sendUserList(7, false);
		}

		//return success
		return true;
	}

	private boolean handleConnectionResponse(PeerWrapper command) {
		try {
			//retrieve the session id
			int sessionId = Integer.parseInt(command.getStringData(null));

			//retrieve thread service for id
			ServerRequest service = getServerCore().getThreadRegistry().findRequest(sessionId);
			if (service == null) {
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + parent.toString() + "} Invalid connection response");
				}
				return false;
			}

			//retrieve the user entry for the uid
			ClientTreeNode node = getServerCore().getAccounts().getZoneList().getPeers().findNode(parent.getNodeId());
			if (node == null) {
				getServerCore().getThreadRegistry().removeRequest(service);
				service.notifyCallback(false);
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + parent.toString() + "} Connection response from unknown peer");
				}
				return false;
			}
			//verify peer node
			if (!node.canHaveChildren()) {
				getServerCore().getThreadRegistry().removeRequest(service);
				service.notifyCallback(false);
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + parent.toString() + "} Invalid connection request from " +
						node.getName());
				}
				return false;
			}

			//switch on the service type now
			switch (service.getType()) {
				case 1: //proxy connection response
					{
						//remove service from server thread registry
						getServerCore().getThreadRegistry().removeRequest(service);

						//retrieve the thread to bridge to
						PeerThread proxyThread = null;

						//fetch value from request
						Object[] returnObjects = service.getObjects();

						//extract the proxy thread
						proxyThread = (PeerThread) returnObjects[0];

						//debug for redirection of request
						PeerThread sourceThread = parent;
						PeerThread proxiedThread = proxyThread;
						if (getServerCore().isDebugToken("proxy")) {
							System.out.println("Proxy redirect from " +
								proxiedThread.getNodeId() +
								" to " + sourceThread.getNodeId());
						}

						//perform the redirection now!
						return bridgeConnections(proxiedThread, sourceThread);
					}
				case 3: //client initiated connection
					{
						//attach the request to this thread and complete it
						if (parent.setService(service.getId())) {
							getServerCore().getThreadRegistry().removeRequest(service);
							service.notifyCallback(true);
							return true;
						}
						else {
							if (getServerCore().isDebugToken("connect")) {
								System.out.println("{" + toString() + "} Invalid connection response " +
									"for client initiated connection");
							}
						}
					}
					break;
				default: //no special case
					{
						return true;
					}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return false;
	}

	//create proxy connection between two client serving threads
	private boolean bridgeConnections(PeerThread proxiedThread, PeerThread sourceThread) {
		//check that both connections are still alive
		if (!proxiedThread.isAlive() || !sourceThread.isAlive()) {
			return false;
		}

		//join the source thread to the proxied node
		sourceThread.joinProxy(proxiedThread.getNodeId());

		//join peer threads
		proxiedThread.attachProxy(sourceThread);
		sourceThread.attachProxy(proxiedThread);

		try {
			//abandon the timeouts
			proxiedThread.getSocket().setSoTimeout(0);
			sourceThread.getSocket().setSoTimeout(0);
		}
		catch (Exception e) {
		}

		//start thread to wait for sockets to start up
		String proxiedIP = proxiedThread.getSocket().getInetAddress().getHostAddress();
		String sourceIP = sourceThread.getSocket().getInetAddress().getHostAddress();
		(new ConnectionJoiner(sourceThread, sourceIP, proxiedThread, proxiedIP)).start();
		return true;
	}

	public synchronized void connectCallback(ServerRequest command, boolean success) {
		//notify the parent thread of a failed connection
		if (!success) {
			try {
				//retrieve the related peer serving threads
				PeerThread sourceThread = (PeerThread) command.getObjects()[0];
				int sessionId = command.getInts()[0];

				//send notice of no connection
				sourceThread.sendObject(new PeerWrapper(18,
					Integer.toString(sessionId), null));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean handleZoneUpdate(PeerWrapper command) {
		try {
			//ignore updates from unidentified threads
			if (parent.getNodeId() == 0) {
				return true;
			}

			//decode the fields from the command
			String fieldData = command.getStringData(parent.channel);
			String[] fields = decodeFields(fieldData);

			//verify that all data is present
			if (fields.length != 2) {
				return false;
			}

			int zoneId = Integer.parseInt(fields[0]);
			String zoneStatus = fields[1];

			//pass to peer list
			getServerCore().getAccounts().getZoneList().getPeers().updateZoneStatus(parent.getNodeId(),
				zoneId, zoneStatus);
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean handleConnectFailure(PeerWrapper command) {
		try {
			//retrieve the session id
			int sessionId = Integer.parseInt(command.getStringData(null));

			//retrieve thread service for id
			ServerRequest service = getServerCore().getThreadRegistry().findRequest(sessionId);
			if (service == null) {
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + toString() + "} Invalid connection response - parse connect failure");
				}
				return false;
			}

			//remove from thread registry and notify listener
			getServerCore().getThreadRegistry().removeRequest(service);
			service.notifyCallback(false);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private boolean handleDuplicateRequest(PeerWrapper command) {
		try {
			//retrieve the session id
			int sessionId = Integer.parseInt(command.getStringData(null));

			//lookup peer by peer id
			ClientTreeNode node = getServerCore().getAccounts().getZoneList().getPeers().findNode(parent.getNodeId());
			if (node == null) {
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + toString() + "} Connection request from unknown peer");
				}
				return false;
			}
			//verify peer node
			if (!node.canHaveChildren()) {
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + toString() + "} Invalid connection request from " +
						node.getName());
				}
				return false;
			}

			//create new thread service request for proxy thread, who will be the source
			ServerRequest service = getServerCore().getThreadRegistry().createRequest(2);

			//initialize service
			Object[] returnObjects = new Object[] {parent};
			int[] returnInts = new int[] {sessionId};

			service.setObjects(returnObjects);
			service.setInts(returnInts);
			service.setCallback(this);

			//start the connection process now
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("Requesting duplicate connection request from: " + node.getUid());
			}
			getServerCore().startPeerConnection((PeerNodeClient) node, 4, service.getId(), false);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		//return success
		return true;
	}

	private boolean handleProxyConnect(PeerWrapper command) {
		try {
			//retrieve the uid
			int uid = Integer.parseInt(command.getStringData(null));
			if (getServerCore().isDebugToken("proxy")) {
				System.out.println("Proxy connection request for " + uid + " from " + parent);
			}

			//perform a lookup for the peer to connect to
			ClientTreeNode node = getServerCore().getAccounts().getZoneList().getPeers().findNode(uid);
			if (node == null) {
				if (getServerCore().isDebugToken("proxy")) {
					System.out.println("Unknown proxy client " + uid);
				}
				//remove the thread
				parent.sendObject(new PeerWrapper(23));
				return false;
			}

			//wait a few secs to make sure that the client is online (if expected online)
			for (int i = 0; (!(node.isConnectedOrActive() && node.isPresent())) && (i++ < 10);) {
				synchronized (this) {
					try {
						//wait for peer to come online
						wait(300);
					}
					catch (InterruptedException ie) {
					}
				}
			}

			//verify that client is online, if not, drop it
			if (!(node.isPresent())) {
				if (getServerCore().isDebugToken("proxy")) {
					System.out.println("Proxy client " + node.getName() + " is not online");
				}
				//deny the proxy now
				parent.sendObject(new PeerWrapper(23));
				return false;
			}

			//verify that client is enabled or refreshed from the server
			if (!(node.isEnabled() || (node.refreshFromServer() == 1))) {
				if (getServerCore().isDebugToken("proxy")) {
					System.out.println("Proxy client " + node.getName() + " is not a known peer and/or local");
				}
				//deny the proxy now
				parent.sendObject(new PeerWrapper(23));
				return false;
			}

			if ((node.isConnectedOrActive()) && (node.canHaveChildren())) {
				//if available then try and fulfill the connection now
				parent.joinProxy(uid);

				//get the main pipe for peer
				PeerThread mainPipe = node.presence.getMainPipe();
				if (mainPipe == null) {
					if (getServerCore().isDebugToken("proxy")) {
						System.out.println("Proxy client " + node.getName() + " main pipe not found");
					}
					//deny the proxy now
					parent.sendObject(new PeerWrapper(23));
					return false;
				}

				//send message to source peer
				ServerRequest service = getServerCore().getThreadRegistry().createRequest(1);
				service.setObjects(new Object[] {parent});
				if (getServerCore().isDebugToken("proxy")) {
					System.out.println("Proxy callback connection request to " + node.getName() + " for " + parent);
				}
				mainPipe.sendObject(new PeerWrapper(11,
					Integer.toString(service.getId()), null));
			}
			else {
				if (getServerCore().isDebugToken("proxy")) {
					System.out.println("Proxy client " + node.getName() + " does not have permission required");
				}
				//deny the proxy now
				parent.sendObject(new PeerWrapper(23));
				return false;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			//deny the proxy now
			parent.sendObject(new PeerWrapper(23));
			return false;
		}

		//return success
		return true;
	}

	public void sendUserList(int socketMode, boolean cached) {
		//get a list of all the zones we are currently available as
		String zoneTokens = "";
		StringBuffer zoneBuffer = new StringBuffer();
		ArrayList zones = getServerCore().getAccounts().getZoneList().getZonesFor(parent.getNodeId());

		for (int i = 0; i < zones.size(); i++) {
			Zone zone = (Zone) zones.get(i);
			ImageIcon icon = null;

			if (zone != null) {
				//use the profile image as the default icon
				try {
					icon = (ImageIcon) zone.findMainService(getServerCore()).getService().getContactIcon();
				}
				catch (Exception e) {
				}

				//if no icon then use blank default icon
				if (icon == null) {
					icon = Skin.findImage("Image.Friends.Node.External");
					if (icon == null) {
						icon = new ImageIcon();
					}
				}

				//if a blank name then set to a space as a filler
				String name = zone.getDescription().getTitle();
				if (name.length() == 0) {
					name = " ";
				}

				//append the zone token to the string
				Object[] fields = new Object[] {zone.getName(),
					name,
					new Integer(zone.getUid()),
					BitStream.objectToHexString(icon),
				};
				zoneBuffer.append(encodeFields(fields) +
					((i < (zones.size() - 1)) ? "&" : ""));
			}
		}

		//convert all the zone tokens to a string
		zoneTokens = zoneBuffer.toString();

		//if using cache then check and send any changes only
		if (cached) {
			//see if the cache matches, in this case don't update
			if (lastUserList.equals(zoneTokens)) {
				return;
			}
		}

		//cache this list as last used
		lastUserList = zoneTokens;

		//set the zones we are available as in the object and send command
		parent.sendObject(new PeerWrapper(socketMode,
			zoneTokens, parent.channel));

		//we are now linked on that socket connection
		ClientTreeNode node = getServerCore().getAccounts().getZoneList().getPeers().findNode(parent.getNodeId());
		if (node != null) {
			//call off to send packets for stat population information
			getServerCore().getAccounts().getZoneList().getPopulationNotifier().notifyPeer((PeerNodeClient) node);
		}
	}

	private boolean parseZoneList(PeerWrapper command) {
		//retrieve the zone tokens
		String zoneTokens = command.getStringData(parent.channel);

		//if for an unidentified user then class as an error
		if (parent.getNodeId() <= 0) {
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + toString() + "} Zone share list received from unidentifed thread");
			}
			return false;
		}

		//ensure we allow this peer to send us information
		ClientTreeNode node = getServerCore().getAccounts().getZoneList().getPeers().findNode(parent.getNodeId());
		if (node == null || !node.isMuted()) {
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + toString() + "} Ignoring zone list from user " + node);
			}
			return true; //gracefully return success
		}

		//split zones by tokens
		String[] zones = decodeFields(zoneTokens);

		//verify groups of four items
		if ((zones.length % 4) != 0) {
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + toString() + "} Invalid zone data");
			}
			return false;
		}

		//parse data a stride of four for fields
		int i = 0;
		try {
			while (i < zones.length) {
				//get parameter tokens
				String zoneName3 = zones[i];
				String zoneDesc = zones[i + 1].trim();
				int zoneUid = Integer.parseInt(zones[i + 2]);
				ImageIcon zoneAvatar = (ImageIcon) new ObjectInputStream(new ByteArrayInputStream(BitStream.decodeHexString(zones[i + 3]))) {
					//an avatar is an ImageIcon with its pixels, as sendUserList writes it; nothing else is read
					protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!desc.getName().matches("javax\\.swing\\.ImageIcon(\\$AccessibleImageIcon)?|\\[I")) {
							throw new InvalidClassException(desc.getName(), "not a zone avatar");
						}
						return super.resolveClass(desc);
					}
				}.readObject();

				//validate uid range
				if (zoneUid < 100 || zoneName3.length() == 0) {
					//invalid range, parse error
					if (getServerCore().isDebugToken("connect")) {
						System.out.println("{" + toString() + "} Invalid zone data");
					}
					return false;
				}

				//add entry to system
				ClientEntry zone = new ClientEntry(parent, zoneName3, zoneDesc, zoneUid, zoneAvatar);
				getServerCore().getAccounts().getZoneList().getPeers().addEntry(parent.getNodeId(), zone);

				//increment to the next set of zone tokens
				i += 4;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private void sendProxyCheck() throws Exception {
		//retrieve the peer node
		ClientTreeNode peerNode = getServerCore().getPeerManager().findPeer(parent.getUid());

		//send proxy check?
		if (peerNode != null &&
			peerNode.getParent() != null) {
			parent.sendObject(new PeerWrapper(30));
		}
	}

	private void sendIdentity() throws Exception {
		ZoneRegistry accountManager = getServerCore().getAccounts();

		//string fields for identify
		String identity = encodeFields(new Object[] {new Integer(accountManager.getCurrentZoneId()),
				new Integer(accountManager.getZoneList().getPin()),
				new Boolean(parent.isProxy()),
			});
		parent.sendObject(new PeerWrapper(4, identity, parent.channel));
	}

	private boolean validateIdentify(PeerWrapper command) throws Exception {
		//decode command data
		String data = command.getStringData(parent.channel);
		String[] fields = decodeFields(data);

		//validate number of fields
		if (fields.length != 3) {
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + parent.toString() + "} Invalid data in identify >>" + data);
			}
			return false;
		}

		try {
			//validate uid
			String sourceIp = parent.getSocket().getInetAddress().getHostAddress();
			int uid = Integer.parseInt(fields[0]);
			int tpin = Integer.parseInt(fields[1]);
			boolean client = fields[2].equalsIgnoreCase("true");

			//verify identification request with the status monitor
			if (!getServerCore().statusMonitor.verifyIdentity(uid, sourceIp, tpin)) {
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + parent.toString() + "} Server reported false for identify");
				}

				//scrub initiator addresses for this uid
				parent.scrubInitiatorIps(uid, false);

				return false;
			}

			//verify that the identified client is who the initiator expected
			if (parent.isInitiator() && !parent.isProxy()) {
				if (parent.getUid() != uid) {
					if (getServerCore().isDebugToken("connect")) {
						System.out.println("{" + parent.toString() +
							"} External account does not match the initiator thread assertion >> " +
							parent.getUid() + "!=" + uid);
					}

					//scrub initiator addresses for the expected uid
					parent.scrubInitiatorIps(parent.getUid(), false);

					return false;
				}
			}

			//attempt to set peer thread as the associated uid connection
			if (!parent.connectToNode(uid, client, tpin)) {
				if (getServerCore().isDebugToken("connect")) {
					System.out.println("{" + toString() + "} Unable to set UID for indentified thread");
				}
				return false;
			}

			//success for id association
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean handleKeyPair(PeerWrapper command) throws Exception {
		//decode command data
		String data = command.getStringData(null);
		String[] fields = decodeFields(data);

		//validate number of fields
		if (fields.length != 2) {
			if (getServerCore().isDebugToken("connect")) {
				System.out.println("{" + toString() + "} Invalid key data in identify >>" + data);
			}
			return false;
		}

		String remotePublicKey = fields[0];
		String remoteBuild = fields[1];

		//set the channel keys
		parent.channel.setKeys(remotePublicKey, remoteBuild);

		//success for keypair
		return true;
	}

	private class ConnectionJoiner extends Thread {
		private PeerThread firstThread;
		private String firstAddress;
		private PeerThread secondThread;
		private String secondAddress;

		public ConnectionJoiner(PeerThread firstThread, String firstAddress,
			PeerThread secondThread, String secondAddress) {
			//run as a daemon
			setDaemon(true);

			//keep variables
			this.firstThread = firstThread;
			this.firstAddress = firstAddress;
			this.secondThread = secondThread;
			this.secondAddress = secondAddress;
		}

		public synchronized void run() {
			//short wait before informing the peers
			synchronized (this) {
				try {
					wait(50);
				}
				catch (InterruptedException ie) {
				}
			}

			//inform one peer thread of the ip address of the other
			firstThread.sendObject(new PeerWrapper(14, secondAddress, null));

			//inform other thread as well of first ip
			secondThread.sendObject(new PeerWrapper(13, firstAddress, null));
		}
	}
}
