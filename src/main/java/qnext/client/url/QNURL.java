package qnext.client.url;

import com.zalrelix.sax.Utility;
import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import qnext.client.internal.QNextServerLayer;
import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.server.ServerRequest;
import qnext.client.user.ClientEntry;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;

/**
 * This class represents a qnext URL that can be resolved to other resources.
 * <p>
 * The syntax for a qnext URL is as follows:
 * &nbsp;&nbsp;&nbsp;&nbsp;qn://14335/User+zone
 * &nbsp;&nbsp;&nbsp;&nbsp;qn://332/Text+zone/imageText%26%26%26W500%20W600
 */
public class QNURL implements ServerRequest.RequestCallback {
	/**
	 * State indicating a fatal error.
	 */
	public static final int ERRORSTATE = -1;
	/**
	 * State indicating that the resolve has not started.
	 */
	public static final int INITIALIZED = 0;
	/**
	 * State indicating that the resolve is in progress.
	 */
	public static final int RESOLVING = 1;
	/**
	 * State indicating that the peer node is found and connected.
	 */
	public static final int RESOLVED = 2;
	/**
	 * State indicating that the zone is found and the url is resolved.
	 */
	public static final int COMPLETE = 3;
	// Error codes
	/**
	 * No error code specified. Returned if a client encountered an error
	 * but no error code is provided.
	 */
	public static final int ERROR_NONE = 0;
	/**
	 * Unable to resolve the redirect to a committed peer node.
	 */
	public static final int ERROR_UNABLE_TO_RESOLVE = 1;
	/**
	 * Peer not online.
	 */
	public static final int ERROR_OFFLINE = 2;
	/**
	 * Resolved peer does not contain the requested zone.
	 */
	public static final int ERROR_ZONE_NOT_FOUND = 3;
	//
	public static final String QNEXT_PROTOCOL = "qn";
	public static final String PROTOCOL_SEPERATOR = "://";
	public static final String HOST_SEPERATOR = "/";
	
	private QNextServer server = null;
	private int uid = 0;
	private String zone = null;
	private PeerNodeClient peerNode = null;
	private boolean peerNodeAdded = false;
	private ClientEntry zoneInfo = null;
	private URLResolver.ResolveCallback callback = null;
	private int status = INITIALIZED;
	private int error = ERROR_NONE;
	private Hashtable parameters = null;
	
	/**
	 * Creates a new url to represent the spceified qnext url. This constructor
	 * does not start or complete resolution of the url. This is accomplished by
	 * calling resolve().
	 * @param url the url to be resolved.
	 * @throws UrlException if URL format is invalid.
	 */
	public QNURL(QNextServer server, String url) throws UrlException {
		url = parseParameters(url);
		this.server = server;
		
		int protocolSeperator = url.indexOf(PROTOCOL_SEPERATOR);
		if (protocolSeperator < 0) {
			throw new UrlException("No protocol specified - " + url);
		}
		
		if (!url.substring(0, protocolSeperator).equalsIgnoreCase(QNEXT_PROTOCOL)) {
			throw new UrlException("Expected qnext protocol - " + url);
		}
		
		String address = url.substring(protocolSeperator + PROTOCOL_SEPERATOR.length());
		int hostSeperator = address.indexOf(HOST_SEPERATOR);
		if (hostSeperator < 0) {
			throw new UrlException("No host seperator - " + url);
		}
		
		String sUid = address.substring(0, hostSeperator);
		try {
			uid = Integer.parseInt(sUid);
		}
		catch (Exception e) {
			throw new UrlException("Invalid UID specified - " + url);
		}
		
		if (uid <= 0) {
			throw new UrlException("Invalid UID specified - " + url);
		}
		
		zone = address.substring(hostSeperator + HOST_SEPERATOR.length());
	}
	
	//we have to replace % first to avoid screwing up anything with %
	public static String paramEncode(String s) {
		s = Toolbox.replaceAll(s, "%", "%25");
		s = Toolbox.replaceAll(s, " ", "%20");
		s = Toolbox.replaceAll(s, "=", "%3D");
		s = Toolbox.replaceAll(s, "&", "%26");
		s = Toolbox.replaceAll(s, "?", "%3F");
		return s;
	}
	public static String paramDecode(String s) {
		s = Toolbox.replaceAll(s, "%3F", "?");
		s = Toolbox.replaceAll(s, "%26", "&");
		s = Toolbox.replaceAll(s, "%3D", "=");
		s = Toolbox.replaceAll(s, "%20", " ");
		s = Toolbox.replaceAll(s, "%25", "%");
		return s;
	}
	
	public static String getJarURL(String jarPath, String internalPath) {
		if (jarPath.startsWith("/"))
			return paramEncode(Utility.xmlEncode("jar:file:/"+jarPath.substring(1)+"!/"+internalPath));
		else
			return paramEncode(Utility.xmlEncode("jar:file:/"+jarPath+"!/"+internalPath));
	}
	
	private String parseParameters(String url) throws UrlException {
		int parameter_index = url.indexOf('?');
		if (parameter_index<0) {
			return url;
		}
		String par = url.substring(parameter_index+1);
		String realUrl = url.substring(0,parameter_index);
		StringTokenizer st = new StringTokenizer(par,"&");
		while(st.hasMoreTokens()) {
			String tk = st.nextToken();
			int index = tk.indexOf('=');
			if (index<=0) {
				throw new UrlException("Invalid UID specified - " + realUrl);
			}
			String par_name = tk.substring(0,index);
			String par_val = paramDecode(tk.substring(index+1));
			if (parameters==null) {
				parameters = new Hashtable();
			}
			parameters.put(par_name, par_val);
		}
		
		return realUrl;
	}
	public synchronized void connectCallback(ServerRequest request, boolean status) {
		if (!status) {
			failWithError(ERROR_OFFLINE);
		}
		else {
			setStatus(RESOLVED);
		}
		notifyAll();
	}
	
	private synchronized void waitForStatus(int status) {
		while (getStatus() == status) {
			try {
				wait();
			}
			catch (InterruptedException e) {
			}
		}
	}
	
	protected synchronized void resolve(URLResolver.ResolveCallback callback) {
		if (getStatus() != INITIALIZED) {
			return;
		}
		
		this.callback = callback;
		
		// Step 1: Determine if the peer node is connected/present
		
		setStatus(RESOLVING);
		PeerTreeModel treeModel = server.getAccounts().getActiveAccount().getPeerTree();
		ClientTreeNode treeNode = treeModel.findFirstNode(uid);
		
		if (treeNode != null && treeNode.canHaveChildren()) {
			peerNode = (PeerNodeClient)treeNode;
		}
		
		if (peerNode != null) {
			if (!peerNode.isPresent()) {
				failWithError(ERROR_OFFLINE);
				return;
			}
			if (!peerNode.isMuted()) {
				peerNode.setFlags(peerNode.getFlags() | 0x10);
				ServerRequest request = server.getThreadRegistry().newRequest(ServerRequest.TYPE_4);
				request.setCallback(this);
				PeerThread thread = peerNode.presence.getThread();
				thread.setService(request.getId());
				thread.sendObject((Object)new PeerWrapper(17));
				waitForStatus(RESOLVING);
			}
			else {
				setStatus(RESOLVED);
			}
		}
		else {
			// Create a peer node entry and ask the server to connect us to the URL
			
			peerNode = new PeerNodeClient(treeModel, toString(), uid, 16);
			peerNode.setEnabled(false);
			
			ArrayList array = new ArrayList();
			array.add(new Integer(peerNode.getType()));
			
			QNextServerLayer.ServerResponse response = server.serverLayer.userRedirect(array);
			if (response.getStatus() != 1) {
			    failWithError(ERROR_UNABLE_TO_RESOLVE);
			    return;
			}
			
			// Redirection complete -- finish resolve
			
			peerNode.setAddress(((QNextServerLayer.ZoneOptionGroup)response.getData()).options[0].optionLabel);
			peerNode.setSequence(((QNextServerLayer.ZoneOptionGroup)response.getData()).options[0].optionValue);
			treeModel.addNodeChild(treeModel.getAnonymousNode(), peerNode);
			peerNodeAdded = true;
			
			// Initiate the connection
			
			ServerRequest request = server.getThreadRegistry().newRequest(ServerRequest.TYPE_4);
			request.setCallback(this);
			server.startPeerTask(peerNode, 1, request.getId());
			waitForStatus(RESOLVING);
		}
		
		if (getStatus() == RESOLVED) {
			// Step 2: Determine if the zone is found
			
			zoneInfo = peerNode.status.findZone(zone);
			if (zoneInfo == null) {
				failWithError(ERROR_ZONE_NOT_FOUND);
				return;
			}
			server.getZoneChangeListener().registerZone(peerNode.getType(), zoneInfo.getId(), zoneInfo.getName(), parameters);
			setStatus(COMPLETE);
		}
	}
	
	public String toString() {
		return QNEXT_PROTOCOL + PROTOCOL_SEPERATOR + uid + HOST_SEPERATOR + zone;
	}
	
	public int getStatus() {
		return status;
	}
	
	private void setStatus(int status) {
		if (this.status == ERRORSTATE) {
			return;
		}
		this.status = status;
		if (callback != null) {
			callback.onStateChanged(this, status);
			if (status == COMPLETE) {
				callback.onResolved(this);
			}
		}
	}
	
	public int getError() {
		return error;
	}
	
	private void failWithError(int error) {
		if (status == ERRORSTATE) {
			return;
		}
		
		status = ERRORSTATE;
		this.error = error;
		
		if (peerNodeAdded) {
			if (peerNode.getParent() != null) {
				server.getAccounts().getActiveAccount().getPeerTree().insertNode(peerNode.getParent(), peerNode);
			}
			peerNodeAdded = false;
		}
		
		if (callback != null) {
			callback.onFailed(this, error);
		}
	}
	
	public int getUID() {
		return uid;
	}
	
	public String getZone() {
		return zone;
	}
}
