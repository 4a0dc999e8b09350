/*
 * Runs the local side of a multi-party conference in which this client can be controller. The
 * first addParticipant starts a conference, and later calls add peers. removeParticipant drops a
 * peer and ends the conference when only the host is left, and endConference tears everything down
 * on a background task. All of these hold the shared LockObject, which NodeEventHandler also takes
 * through getLock. A static session counter stamps each conference, and activeReferences counts
 * peers retained on add and released on acceptance or removal.
 */
package qnext.peernode.video;

import com.zalrelix.utility.BackgroundTask;
import com.zalrelix.utility.LockObject;

import qnext.services.api.BroadcastNode;
import qnext.services.api.BroadcastNodeListener;
import qnext.services.api.PeerMenuAPI;

public final class ConferenceController implements BroadcastNodeListener
{
	/**
	 * STATE_IDLE equals STATE_CLEAR, so a new controller starts Clear; states 0, 1 and 2 index
	 * STATE_NAMES.
	 */
	private final static int STATE_IDLE = 0;
	public final static int STATE_CLEAR = 0;
	public final static int STATE_IN_CALL = STATE_CLEAR + 1;
	public final static int STATE_CLOSING = STATE_IN_CALL + 1;
	private final static int STATE_CLOSING_ALT = STATE_IN_CALL + 1;

	private final static String[] STATE_NAMES = {
		"Clear",
		"In Call",
		"Closing"
		};

	public final static int RESULT_OK = 0;
	/**
	 * The chain gives NOT_CONTROLLER -2, CLOSING -3, ADD_FAILED -4, TOO_MANY -5, UNKNOWN -6,
	 * NOT_FOUND -10, TRANSMITTERS_BUSY -11 and COMMENT_NOT_FOUND -20.
	 */
	public final static int ERR_ACTIVE = -1;
	public final static int ERR_NOT_CONTROLLER = ERR_ACTIVE - 1;
	public final static int ERR_CLOSING = ERR_NOT_CONTROLLER - 1;
	public final static int ERR_ADD_FAILED = ERR_CLOSING - 1;
	public final static int ERR_TOO_MANY = ERR_ADD_FAILED - 1;
	public final static int ERR_UNKNOWN = ERR_TOO_MANY - 1;
	public final static int ERR_NOT_FOUND = ERR_UNKNOWN - 4;
	public final static int ERR_TRANSMITTERS_BUSY = ERR_NOT_FOUND - 1;
	public final static int ERR_COMMENT_NOT_FOUND = ERR_TRANSMITTERS_BUSY - 9;

	private int status = STATE_IDLE;
	private boolean controller = false;

	private LockObject lock = new LockObject();

	private ParticipantList participants = new ParticipantList();

	/**
	 * Static, so it keeps rising across instances; each value is one conference's session id, sent
	 * with its messages and compared by NodeEventHandler.
	 */
	private static int sessionCount = 0;
	private int activeReferences;

 	private void setController(boolean controller)
	{
		this.controller = controller;
	}

 	protected boolean isController()
	{
		return this.controller;
	}

 	protected ParticipantList getParticipants()
	{
		return participants;
	}

	protected LockObject getLock()
	{
		return lock;
	}

	protected void incrementSessionCount()
	{
		sessionCount++;
	}

	protected int getSessionCount()
	{
		return sessionCount;
	}

	private void setStatus(int status)
	{
		this.status = status;

		// STATE_CLOSING_ALT equals STATE_CLOSING, so 0..2 are named; e.g. 1 logs "In Call [1]" and
		// -1 logs "unknown [-1]".
		String name = status >= STATE_CLEAR && status <= STATE_CLOSING_ALT ?
			STATE_NAMES[status] : "unknown";

		VideoLog.logInfo(0,
			"Status set to " + name +
			" [" + status + "]");
	}

	protected int getStatus()
	{
		return this.status;
	}

	/**
	 * True while this client runs a conference (it is the controller and the call is on).
	 */
	protected boolean isCallActive()
	{
		return getStatus() == STATE_IN_CALL;
	}

	/**
	 * Rejoins the local client to its own conference after its media failed: its leg is removed
	 * and invited again, in the conference's mode.
	 */
	protected void reconnect()
	{
		int uid = VideoManager.getInstance().getPeerMenu().getClientThreadID();
		// Removing first lets the add below build a new leg for the same uid under the current
		// session.
		removeParticipant(uid);
		addParticipant(uid, VideoNode.getConferenceMode() == VideoNode.MODE_AUDIO ?
			VideoNode.PERFORM_AUDIO : VideoNode.PERFORM_VIDEO);
	}

	public void broadcastNodeClosing(BroadcastNode broadcastNode)
	{
		VideoLog.logInfo(0,
			"Broadcast node reports closing for UID (" +
			broadcastNode.getActiveThreadID() + ")");

		removeParticipant(broadcastNode.getActiveThreadID());
	}

	/**
	 * Only called from addParticipant while Clear. When the first invitee is someone else, the
	 * local client is added first; that nested add sees In Call, skips this step, and makes the
	 * host count toward the size limit.
	 */
	private int initiateConference(int targetUid, String performAction)
	{
		try
		{
			lock.waitForLock();

			if (getStatus() != STATE_CLEAR)
			{
				VideoLog.logError(0,
					"Initiating conference attempt while conference is active");

				return ERR_ACTIVE;
			}

			VideoLog.logInfo(0,
				"Initiating");

			setStatus(STATE_IN_CALL);
			setController(true);
			incrementSessionCount();

			if (targetUid != VideoManager.getInstance().getPeerMenu().getClientThreadID())
				addParticipant(VideoManager.getInstance().
					getPeerMenu().getClientThreadID(), performAction);
		}
		finally
		{
			lock.releaseLock();
		}

		return RESULT_OK;
	}

	protected void endConference()
	{
		BackgroundTask task = new BackgroundTask(VideoManager.threadGroup, "End Conference", true)
		{
			public void performTask()
			{
				try
				{
					ConferenceController.this.lock.waitForLock();

					// -1 counts as another participant whenever this client is controller and its
					// id is not -1, so one reference is released and video stops at zero.
					ConferenceController.this.releaseParticipant(-1);

					if (ConferenceController.this.getStatus() != STATE_IN_CALL)
						return;

					VideoLog.logInfo(0, "Ending...");

					// Closing is set first so removeParticipant's end check, which needs In Call,
					// queues no second teardown, and addParticipant refuses new members meanwhile.
					ConferenceController.this.setStatus(STATE_CLOSING);

					VideoManager.getInstance().getCallManager().endCall(
						7);

					// Index 0 on each pass, since every removal shrinks the list.
					while (ConferenceController.this.getParticipants().size() > 0)
					{
						ConferenceController.this.removeParticipant(
							ConferenceController.this.getParticipants().getParticipant(0).getUid());
					}

					ConferenceController.this.setController(false);
					ConferenceController.this.setStatus(STATE_CLEAR);

					VideoLog.logInfo(0,
						"Closed");
				}
				finally
				{
					ConferenceController.this.lock.releaseLock();
				}
			}
		};

		task.start();
	}

	/**
	 * The reference is released before any check, so ringing can stop even if the call ended or
	 * the node is gone. Only a node in status 200 is moved to 1 and connected; a repeated
	 * acceptance finding another status returns false.
	 */
	protected boolean handleCallAccepted(int broadcastNodeUid)
	{
		try
		{
			lock.waitForLock();

			releaseParticipant(broadcastNodeUid);

			if (getStatus() != STATE_IN_CALL)
				return false;

			VideoUdpNode node = (VideoUdpNode)
				getParticipants().findParticipant(broadcastNodeUid);

			if (node == null)
			{
				VideoLog.logError(0,
					"Unable to find participant for call accepted (" +
					broadcastNodeUid + ")");

				return false;
			}

			if (node.getStatus() != 200)
			{
				VideoLog.logError(0,
					"Node in improper status for call accepted (" +
					broadcastNodeUid + "): " + node.getStatus());

				return false;
			}

			VideoLog.logInfo(0,
				"Call accepted from participant (" + broadcastNodeUid + ")");

			node.setStatus(1);

			node.createConnections();
		}
		finally
		{
			lock.releaseLock();
		}

		return true;
	}

	protected int addParticipant(int uid, String performAction)
	{
		try
		{
			lock.waitForLock();

			if (getStatus() == STATE_CLEAR)
			{
				if (CaptureThread.isStarted())
				{
					VideoLog.logError(0,
						"Transmitters are busy");

					return ERR_TRANSMITTERS_BUSY;
				}

				int result = initiateConference(uid, performAction);
				if (result != RESULT_OK)
					return result;
			}

			VideoLog.logInfo(0,
				"Adding participant (" + uid + ")...");

			if (!isController())
			{
				VideoLog.logError(0,
					"Attempt to add participant by non controller");

				return ERR_NOT_CONTROLLER;
			}

			if (getStatus() == STATE_CLOSING)
			{
				VideoLog.logError(0,
				"Attempt to add participant to closing conference");

				return ERR_CLOSING;
			}

			// Caps come from getPerformFlag: 4 for video, 8 for audio, 0 otherwise. With video, a
			// host and three peers fill it and a fifth add returns ERR_TOO_MANY; an unknown action
			// rejects every add.
			if (getParticipants().size() >=
				VideoManager.getInstance().getPerformFlag(performAction))
			{
				VideoLog.logError(0,
					"Too many participants to add (" + uid + ")");

				return ERR_TOO_MANY;
			}

			if (!getParticipants().addVideoNode(uid, this))
			{
				VideoLog.logError(0,
					"Unable to add participant (" + uid + ")");

				return ERR_ADD_FAILED;
			}

			VideoUdpNode node = (VideoUdpNode) getParticipants().findParticipant(uid);

			if (node == null)
			{
				VideoLog.logError(0,
					"Unable to find participant to add (" + uid + ")");

				return ERR_ADD_FAILED;
			}

			node.beginCall(getSessionCount());

			VideoLog.logInfo(0,
				"Participant added (" + uid + ")");

			getParticipants().announceJoin(node.getBroadcastNode(),
				getSessionCount());

			// Retained only after every check passed, so failed adds never raise the count.
			retainParticipant(uid);
		}
		finally
		{
			lock.releaseLock();
		}

		return RESULT_OK;
	}

	protected int removeParticipant(int uid)
	{
		try
		{
			lock.waitForLock();

			Participant participant = getParticipants().findParticipant(uid);

			if (participant == null)
			{
				VideoLog.logInfo(0,
					"Cannot find participant for removing: " + uid);

				return ERR_NOT_FOUND;
			}

			releaseParticipant(uid);

			VideoLog.logInfo(0,
				"Removing participant (" + uid + ")...");

			CallResponse response = new CallResponse(
				11,
				true,
				getSessionCount(),
				uid,
				0);

			// Sent before the list removal, so the leaving member also gets notice 11; END_CALL
			// below goes to it alone.
			VideoManager.getInstance().getConferenceController().getParticipants()
				.sendToAll(response);

			getParticipants().removeParticipant(participant);

			response = new CallResponse(CallResponse.END_CALL, true,
				getSessionCount());

			AvcXmlHandler.broadcast(participant.getBroadcastNode(), response);

			participant.getBroadcastNode().removeListener(this);

			participant.closeChannels();

			VideoLog.logInfo(0,
				"Removed participant (" + uid + ")");

			// The host's conference ends once no one but the host is left in it.
			int self = VideoManager.getInstance().getPeerMenu().getClientThreadID();
			// E.g. host plus two peers: removing one leaves 2, removing the other leaves 1 with
			// the host present, so endConference is queued; if the host itself was removed, 0
			// remaining triggers it.
			if (isController() && getStatus() == STATE_IN_CALL &&
				getParticipants().size() == (getParticipants().findParticipant(self) != null ? 1 : 0))
				endConference();
		}
		finally
		{
			lock.releaseLock();
		}

		return RESULT_OK;
	}

	/**
	 * With requires set, only uidTo is sent the notice: the first match returns RESULT_OK and no
	 * match returns ERR_COMMENT_NOT_FOUND. Otherwise everyone but uidTo and the local client gets
	 * it. The early return still releases the lock via finally.
	 */
	public int updateComment(int sourceUid, int uidTo, boolean requires,
		String data)
	{
		try
		{
			lock.waitForLock();

			VideoLog.logInfo(0,
				"Participant comment changed (" + sourceUid + "): " + data);

			ParticipantList list = getParticipants();
			int size = list.size();
			for (int i = 0; i < size; i++)
			{
				Participant participant = list.getParticipant(i);
				BroadcastNode node = participant.getBroadcastNode();
				CallResponse response = new CallResponse(
						12, true, getSessionCount(), sourceUid,
						0, data);

				if (true == requires)
				{
					if (participant.getUid() == uidTo) {
						AvcXmlHandler.broadcast(node, response);
						return RESULT_OK;
					}
				}
				else
				{
					// Do not send response to the controller
					if ((participant.getUid() != uidTo) &&
						(participant.getUid() != VideoManager.getInstance().
							getPeerMenu().getClientThreadID()))
						AvcXmlHandler.broadcast(node, response);
				}
			}

			if (true == requires)
			{
				VideoLog.logWarning(0,
					"Participant (" + uidTo + ") is not found on comment's change: " + data);
				return ERR_COMMENT_NOT_FOUND;
			}
		}
		finally
		{
			lock.releaseLock();
		}

		return RESULT_OK;
	}

	/**
	 * Counts only other peers while controller; the ring tone starts only if the singleton's
	 * controller is not controller, and the video area is shown either way.
	 */
	public void retainParticipant(int nodeId)
	{
		if (true == isOtherParticipant(nodeId))
		{
			boolean self = VideoManager.getInstance().
				getConferenceController().isController();

			VideoManager.getInstance().setVideoEnabled(!self);

			activeReferences++;
		}
	}

	/**
	 * The count stops at zero, so a peer released on acceptance and again on removal leaves it at
	 * 0; each release finding zero calls stopVideo.
	 */
	private void releaseParticipant(int nodeId)
	{
		if (true == isOtherParticipant(nodeId))
		{
			if (0 < activeReferences)
			{
				activeReferences--;
			}

			if (0 == activeReferences)
			{
				VideoManager.getInstance().stopVideo();
			}
		}
	}

	private boolean isOtherParticipant(int nodeId)
	{
		PeerMenuAPI peerMenu = VideoManager.getInstance().getPeerMenu();

		if (isController() && (nodeId != peerMenu.getClientThreadID()))
			return true;
		else
			return false;
	}
}
