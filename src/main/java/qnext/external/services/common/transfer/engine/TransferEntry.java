package qnext.external.services.common.transfer.engine;

import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * One file or folder the transfer engine knows: the peer (type) it belongs to, its virtual path,
 * its path on this computer, and whether it is being sent or was received.
 */
public class TransferEntry {

	/** Action of a file that arrived in full. */
	public static final int ACTION_RECEIVED = 5;

	private final int peerId;
	private final KPath virtualPath;
	private final SystemPath systemPath;
	private final boolean sent;
	private int action;

	public TransferEntry(int peerId, KPath virtualPath, SystemPath systemPath, boolean sent, int action) {
		this.peerId = peerId;
		this.virtualPath = virtualPath;
		this.systemPath = systemPath;
		this.sent = sent;
		this.action = action;
	}

	public int getPeerId() {
		return peerId;
	}

	public KPath getVirtualPath() {
		return virtualPath;
	}

	public SystemPath getSystemPath() {
		return systemPath;
	}

	/** The virtual folder the entry lies in. */
	public KPath getParentPath() {
		KPath parent = virtualPath.getParent();
		return (null == parent) ? new KPath("") : parent;
	}

	public boolean isSent() {
		return sent;
	}

	public boolean isFolder() {
		return null != systemPath && systemPath.isDirectory();
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return (sent ? "sent " : "received ") + virtualPath + " = " + systemPath;
	}
}
