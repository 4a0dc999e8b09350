/*
 * Base for one conference member bound to a peer uid. Construction looks up the peer's node
 * wrapper and broadcast node through the peer menu, failing with MediaException if either is
 * absent, and only then registers the given listener on the broadcast node. Each member keeps a
 * status, a slot list of channels and a session registry. Every status change is logged and resets
 * the active conference window.
 */
package qnext.peernode.video;

import qnext.services.api.BroadcastNode;
import qnext.services.api.BroadcastNodeListener;
import qnext.services.api.UDPInterface;
import qnext.services.peernode.PeerNodeWrapper;

public abstract class Participant implements UDPInterface
{
	private final static int DEFAULT_STATUS = 0;

	protected final static int STATUS_CLEAR = DEFAULT_STATUS;
	protected final static int STATUS_CONNECTING = STATUS_CLEAR + 1;
	protected final static int STATUS_IN_CALL = STATUS_CONNECTING + 1;
	protected final static int STATUS_CLOSING = STATUS_IN_CALL + 1;
	protected final static int STATUS_CLOSED = STATUS_CLOSING + 1;

	private final static int STATUS_CLOSED_ALT = STATUS_CLOSING + 1;

	private final static String[] STATUS_NAMES = {
		"Clear",
		"Connecting",
		"In Call",
		"Closing",
		"Closed"
		};

	private int uid;
	private PeerNodeWrapper peerNode;
	private BroadcastNode broadcastNode;
	private int status = DEFAULT_STATUS;
	private PeerSlotList channels = new PeerSlotList();
	private SessionRegistry stats = new SessionRegistry();

	/**
	 * The listener is registered last, so a constructor that throws leaves no listener attached.
	 */
	protected Participant(int uid, BroadcastNodeListener listener) throws MediaException
	{
		this.uid = uid;

		peerNode = VideoManager.getInstance().getPeerMenu().getNode(uid);
		if (peerNode == null)
			throw new MediaException("Peer Wrapper not found for UID " + uid);

		broadcastNode = VideoManager.getInstance().getPeerMenu().getBroadcastNode(uid);

		if (broadcastNode == null)
			throw new MediaException("Peer BroadcastNode not found for UID " + uid);

		broadcastNode.addListener(listener);
	}

	protected boolean isCallParticipant()
	{
		return (this instanceof VideoUdpNode);
	}

	protected int getStatus()
	{
		return status;
	}

	protected void setStatus(int status)
	{
		this.status = status;

		// Call participants (VideoUdpNode instances) log at level 1, others at level 3.
		VideoLog.logInfo(isCallParticipant() ? 1 : 3,
			"(" + broadcastNode.getActiveThreadID() + ")" +
			": Status set to " + statusName(status));

		VideoManager.getInstance().getActiveWindow().reset();
	}

    protected int getUid()
	{
        return uid;
    }
	protected PeerNodeWrapper getPeerNode()
	{
		return peerNode;
	}

	protected BroadcastNode getBroadcastNode()
	{
		return broadcastNode;
	}

	protected PeerSlotList getChannels()
	{
		return channels;
	}

	protected int getChannel(final int sessionId)
	{
		return channels.getSlotIndexForSession(sessionId);
	}

	protected SessionRegistry getStats()
	{
		return stats;
	}

	protected void closeChannels()
	{
		channels.closeAllSessions();
	}

	/**
	 * Accepts 0..4, STATUS_CLOSED_ALT being equal to STATUS_CLOSED; e.g. 3 gives "Closing[3]" and
	 * 7 gives "Unknown status: 7".
	 */
	protected String statusName(int status)
	{
		if (status >= STATUS_CLEAR && status <= STATUS_CLOSED_ALT)
		{
			return STATUS_NAMES[status - STATUS_CLEAR] + "[" + status + "]";
		}

		return "Unknown status: " + status;
	}
}
