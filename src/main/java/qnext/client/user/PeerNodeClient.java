package qnext.client.user;

import java.util.ArrayList;

import qnext.client.Qnext;
import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;

public class PeerNodeClient extends ClientTreeNode
{
	public static final int STATUS_NONE = 0;
	public static final int STATUS_ACTIVE = 1;

	private int 			statusCode;
	private String			statusMessage;
	private String				address;
	private int					index;
	private int					sequence;

	protected NodeRegistry		connections;

	public ClientEntryList		status;

	public PeerNodeClient(PeerTreeModel owner, String name, int apptype, int handle)
	{
		super(owner,name,apptype,handle);
		this.address = "0.0.0.0-0";
		this.index = 0;
		this.connections = new NodeRegistry(this);
		this.status = new ClientEntryList(this);
		this.sequence = 0;
		this.statusCode = STATUS_NONE;
		this.statusMessage = Qnext.getString("node.status.message");
	}

	public UserEntry getConnection(int guid)
	{
		return this.connections.getEntry(guid);
	}

	public boolean hasAddress(String sAddr)
	{
		// sAddr must be non-null. Each address part split out by ColonPathParser, with GUIDs
		// included, is compared case-insensitively, and an empty split gives false.
		String [] addresses = getAddresses(true);
		for (int i = 0; i < addresses.length; ++i) {
			if (sAddr.equalsIgnoreCase(addresses[i])) {
				return true;
			}
		}
		return false;
	}

	public boolean canHaveChildren()
	{
		return true;
	}

	/**
	 * getUID and getUserId both return the node's type value, and isReady mirrors isPresent.
	 */
	public int getUID() { return getType(); }
	public int getUserId() { return getType(); }
	public boolean isReady() { return isPresent(); }

	public String [] getAddresses(boolean getGuids)
	{
		return ColonPathParser.splitPath(this.address, getGuids);
	}

	public String getAddress()
	{
		return this.address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public void setStatus(int statusCode, String statusMessage)
	{
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public int getStatusCode()
	{
		return this.statusCode;
	}

	public String getStatusMessage()
	{
		// An absent node reports its owner's offline text instead of the stored message; the
		// stored status code is unaffected.
		if (!this.isPresent()) {
			return this.owner.getOfflineStatus();
		}
		return this.statusMessage;
	}

	public int getSequence()
	{
		return this.sequence;
	}

	public void setSequence(int sequence)
	{
		this.sequence = sequence;
	}

	public boolean isAddressSet()
	{
		// This is a prefix test, so any address that begins with the default string still counts
		// as unset.
		return !this.address.startsWith("0.0.0.0-0");
	}

	// Asks the server for this node's address while none is set yet.
	public boolean applyRedirect(QNextServer client)
	{
		// An address that is already set returns true without contacting the server.
		if (isAddressSet()) {
			return true;
		}
		ArrayList oParamList = new ArrayList();
		oParamList.add(new Integer(getType()));
		QNextServerLayer.ServerResponse userRedirectSR = client.serverLayer.userRedirect(oParamList);
		// Any status other than 1 fails without changing the node.
		if (userRedirectSR.getStatus() != 1) {
			return false;
		}
		QNextServerLayer.ZoneOptionGroup optGp = (QNextServerLayer.ZoneOptionGroup) userRedirectSR.getData();
		// The reply must hold exactly one option. Its label becomes the address and its value the
		// sequence, and a null or multi-option reply returns false.
		if (optGp.options == null)
		{
			return false;
		}
		else if (optGp.options.length != 1)
		{
			return false;
		}
		else
		{
			setAddress(optGp.options[0].optionLabel);
			setSequence(optGp.options[0].optionValue);
		}
		return true;
	}

	public boolean isValidAddress()
	{
		// Only checks, through ColonPathParser, that the address starts with a colon; the default
		// address does not.
		return ColonPathParser.startsWithColon(this.address);
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int i) {
		this.index = i;
	}
}
