/*
 * Gathers what a peer's properties dialog shows: profile fields given by setFoundItem and the
 * current state read by refresh. The constructor stores the uid and, unless it is 0, calls refresh
 * at once. setFoundItem may be called later; it copies each AccountInfo field, turning null into
 * an empty string, and keeps the AccountInfo so getCacheData can serialize it. refresh builds new
 * lists and arrays for status, shareFrom, shareWith, connects and proxy each time instead of
 * clearing the old ones, so a caller holding an earlier list keeps that snapshot.
 */
package qnext.client.properties;

import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.UserEntry;
import qnext.client.user.Zone;
import qnext.common.AccountInfo;

/**
 * What the properties dialog shows of a peer: the profile the central server keeps, and what is
 * known here of the peer now (state, zones shared either way, connections and proxies). A uid of
 * 0 gives empty data.
 */
public class PropertyData
{
	/**
	 * The peer's numeric uid, used for every lookup; the uid string below holds the profile's own
	 * uid text.
	 */
	public int acctUID;
	public String username = "";
	public String uid = "";
	public String firstname = "";
	public String middlename = "";
	public String lastname = "";
	public String email = "";
	public String gender = "";
	public String dob = "";
	public String address = "";
	public String city = "";
	public String state = "";
	public String country = "";
	public String zip = "";
	public String home = "";
	public String business = "";
	public String cell = "";
	public String fax = "";

	/**
	 * Localized presence text built by stateText.
	 */
	public String status = "";
	/** The zones the peer shares with the user. */
	public ArrayList shareFrom = new ArrayList();
	/** The user's zones shared with the peer. */
	public ArrayList shareWith = new ArrayList();
	/**
	 * Names of the peer's connection threads; proxy holds the names of the threads that involve a
	 * proxy.
	 */
	public Object[] connects = new Object[0];
	public Object[] proxy = new Object[0];

	private PeerPropertiesDialog owner;
	/**
	 * Last profile given to setFoundItem, kept for getCacheData; null until then.
	 */
	private AccountInfo found = null;

	public PropertyData(PeerPropertiesDialog owner, int uid)
	{
		this.owner = owner;
		this.acctUID = uid;
		// With a uid of 0, refresh is skipped, so every field keeps its empty default.
		if (uid != 0)
			refresh();
	}

	/** Takes the profile that the central server (or the cache) gave. */
	public void setFoundItem(AccountInfo info)
	{
		found = info;
		username = text(info.getUsername());
		uid = text(info.getUid());
		firstname = text(info.getFirstName());
		middlename = text(info.getMiddleName());
		lastname = text(info.getLastName());
		email = text(info.getEmail());
		gender = text(info.getGender());
		dob = text(info.getBirthDate());
		address = text(info.getAddress());
		city = text(info.getCity());
		state = text(info.getState());
		country = text(info.getCountry());
		zip = text(info.getPostalCode());
		home = text(info.getHomePhone());
		business = text(info.getBusinessPhone());
		cell = text(info.getCellPhone());
		fax = text(info.getFax());
	}

	private static String text(String value)
	{
		return value != null ? value : "";
	}

	/** The profile, for the cache; null when none was found. */
	public byte[] getCacheData()
	{
		return found != null ? Toolbox.objectToBytes(found) : null;
	}

	/** Reads again what is known here of the peer now. */
	public void refresh()
	{
		QNextServer server = owner.getClient();
		Account account = server.getAccounts().getActiveAccount();
		// node is null when the uid is not in the active account's peer tree; status then reads
		// Offline, and shareFrom, connects and proxy stay empty.
		ClientTreeNode node = account.getPeerTree().findFirstNode(acctUID);
		status = stateText(server, node);

		ArrayList from = new ArrayList();
		if (node != null)
		{
			for (Enumeration e = node.getTreeNode().children(); e.hasMoreElements();)
			{
				// Only children whose user object is a UserEntry count as zones the peer shares;
				// other children are skipped.
				Object entry = ((DefaultMutableTreeNode)e.nextElement()).getUserObject();
				if (entry instanceof UserEntry)
					from.add(((UserEntry)entry).getName());
			}
		}
		shareFrom = from;

		ArrayList with = new ArrayList();
		ArrayList zones = account.getPeersInGroup(acctUID);
		for (int i = 0; i < zones.size(); i++)
			with.add(((Zone)zones.get(i)).getName());
		shareWith = with;

		ArrayList connections = new ArrayList();
		ArrayList proxies = new ArrayList();
		if (node != null)
		{
			ArrayList threads = node.presence.getThreads();
			for (int i = 0; i < threads.size(); i++)
			{
				PeerThread thread = (PeerThread)threads.get(i);
				connections.add(thread.getName());
				// A thread is listed as a proxy when it is one itself or has a proxy thread.
				if (thread.isProxy() || thread.getProxyThread() != null)
					proxies.add(thread.getName());
			}
		}
		connects = connections.toArray();
		proxy = proxies.toArray();
	}

	private static String stateText(QNextServer server, ClientTreeNode node)
	{
		// A node that is not a PeerNodeClient, or is not present, reads Offline.
		if (!(node instanceof PeerNodeClient) || !node.isPresent())
			return server.skin.findStringTableEntry("protocol.state.Offline");
		PeerNodeClient peer = (PeerNodeClient)node;
		String[] states = {"Online", "Away", "NA", "DND", "Busy", "BRB"};
		int code = peer.getStatusCode();
		// Status codes outside 0 to 5 fall back to index 0: code 3 looks up protocol.state.DND,
		// while code 9 looks up protocol.state.Online.
		String text = server.skin.findStringTableEntry("protocol.state." + states[code >= 0 && code < states.length ? code : 0]);
		String message = peer.getStatusMessage();
		// A non-empty status message is appended after a dash, for example the Away text followed
		// by " - back soon".
		return message != null && message.length() > 0 ? text + " - " + message : text;
	}
}
