/*
 * Participant that opens UDP sessions for one remote peer, tracks them in its channel table and
 * relays media between peers. beginCall moves status 0 to CALLING_STATE and sends session
 * parameters, then createConnections opens the sessions. As each session reports ready through
 * sessionCallback it is marked active. Once all are active, the node sends one IDENTIFY per
 * session and IDENTIFY_COMPLETE, then takes status 2. parseUDPData forwards incoming data, and
 * closed or failed sessions remove the participant unless the node is closing its own channels.
 */
package qnext.peernode.video;

import qnext.services.api.BroadcastNodeListener;
import qnext.services.api.UDPAPI;

public class VideoUdpNode extends Participant {
	protected static final int CALLING_STATE = 200;

	private CaptureResponse conference =null;

	protected VideoUdpNode(int uid, BroadcastNodeListener listener) throws MediaException {
		super(uid, listener);
		VideoLog.logInfo(1, "( " + getBroadcastNode().getActiveThreadID() + " ) " + "created");
	}

	protected void setConference (CaptureResponse conference) { this.conference = conference; }
	protected CaptureResponse getConference() { return conference; }

	/**
	 * Only a node in status 0 can start a call; any other status returns false without sending.
	 */
	protected boolean beginCall(int conferenceId) {
		synchronized (this) {
			if (getStatus() != 0) {
				return false;
			}
			setStatus(CALLING_STATE);
			AvcXmlHandler.broadcast(getBroadcastNode(), VideoManager.getInstance().createSessionParams(conferenceId));
			return true;
		}
	}


	/**
	 * Each session's use number is stored with setSessionId. When the active window is both active
	 * and focused, all eight sessions open in use order 2, 3, 0, 1, 6, 7, 4, 5. When only one of
	 * the two holds, four open.
	 */
	protected void createConnections() {
		synchronized (this) {
			UdpSessionManager sessionManager = VideoManager.getInstance().getSupport();
			int sessionNo;
			// audio sessions, slots 2 and 3
			if (VideoManager.getInstance().getActiveWindow().isActive()) {
				sessionNo = sessionManager.openSession(this, getBroadcastNode().getActiveThreadID());
				getChannels().addEntry(sessionNo);
				getChannels().setSessionId(sessionNo, 2);

				sessionNo = sessionManager.openSession(this, getBroadcastNode().getActiveThreadID());
				getChannels().addEntry(sessionNo);
				getChannels().setSessionId(sessionNo, 3);
			}
			// video sessions, slots 0 and 1
			if (VideoManager.getInstance().getActiveWindow().hasFocus()) {
				sessionNo = sessionManager.openSession(this, getBroadcastNode().getActiveThreadID());
				getChannels().addEntry(sessionNo);
				getChannels().setSessionId(sessionNo, 0);

				sessionNo = sessionManager.openSession(this, getBroadcastNode().getActiveThreadID());
				getChannels().addEntry(sessionNo);
				getChannels().setSessionId(sessionNo, 1);
			}
			// audio sessions, slots 6 and 7
			if (VideoManager.getInstance().getActiveWindow().isActive()) {
				sessionNo = sessionManager.openSession(this, getBroadcastNode().getActiveThreadID());
				getChannels().addEntry(sessionNo);
				getChannels().setSessionId(sessionNo, 6);

				sessionNo = sessionManager.openSession(this, getBroadcastNode().getActiveThreadID());
				getChannels().addEntry(sessionNo);
				getChannels().setSessionId(sessionNo, 7);
			}
			// video sessions, slots 4 and 5
			if (VideoManager.getInstance().getActiveWindow().hasFocus()) {
				sessionNo = sessionManager.openSession(this, getBroadcastNode().getActiveThreadID());
				getChannels().addEntry(sessionNo);
				getChannels().setSessionId(sessionNo, 4);

				sessionNo = sessionManager.openSession(this, getBroadcastNode().getActiveThreadID());
				getChannels().addEntry(sessionNo);
				getChannels().setSessionId(sessionNo, 5);
			}
			VideoLog.logInfo(1, "( " + getBroadcastNode().getActiveThreadID() + " ) " + "requested " + getChannels().size() + " connections");
		}
	}


	/**
	 * Reads conference.id, so setConference must have run first. The slot index is sent negated,
	 * next to the session's use number.
	 */
	private void sendStartMessages() {
		//notify other clients, per session
		PeerSlotList.SlotEntry[] slots =getChannels().toArray();
		for (int j=0; j < slots.length; ++j) {
			VideoLog.logInfo(1, "( " + getBroadcastNode().getActiveThreadID() + " ) " + "UDP Session " + slots[j].getSlotIndex() +
								 " identified as use: " + (slots[j].getSessionId()) );
			AvcXmlHandler.broadcast(
				getBroadcastNode(),
				new CallResponse(CallResponse.IDENTIFY, true, conference.id,
				-(slots[j].getSlotIndex()),
				(slots[j].getSessionId())));
		}
		// overall ready
		AvcXmlHandler.broadcast(
			getBroadcastNode(),
			new CallResponse(CallResponse.IDENTIFY_COMPLETE, true, conference.id));
	}

	@Override
	protected void closeChannels() {
		// Status 3 is held while the channels close so sessionClosed can tell an intended close
		// from a lost session.
		setStatus(3);
		super.closeChannels();
		setStatus(4);
	}

	public void sessionCallback(int sessionId, int reason) {
		synchronized (this) {
			switch (reason) {
			// Reason 0 is ignored.
			case 0: {
				break;
			}
			// session ready
			case 1: {
				VideoLog.logInfo(1, "( " + getBroadcastNode().getActiveThreadID() + " ) " + "UDP Session " + sessionId + " reports ready");
				getChannels().setActive(sessionId, true);
				// Start messages go out only when every session in the table is active, and this
				// check runs on each ready report.
				if (getChannels().allActive()) {
					VideoLog.logInfo(1, "( " + getBroadcastNode().getActiveThreadID() + " ) " + "UDP Sessions all report ready");
					sendStartMessages();
				    setStatus(2);
				}
				break;
			}
			default: {
				// any other status removes the participant
				ConferenceController cm = VideoManager.getInstance().getConferenceController();
				cm.removeParticipant(getBroadcastNode().getActiveThreadID());
				break;
			}
			}   //switch
		}
	}

	public void parseUDPData(int sessionId, byte[] data) {
		// dispatch stream to other clients, ignoring transmitter ...
		int slot = getChannels().getSessionId(sessionId);
		if (slot >= 4) return;
		Participant [] list = VideoManager.getInstance().getConferenceController().getParticipants().getSnapshot();
		UDPAPI udp = VideoManager.getInstance().getPeerMenu().getUDPManager();
		for (int j=0; j < list.length; ++j) {
			if (list[j].getUid() != getUid()) {
				// Data on use k goes to each other participant's session of use 4 + k; for
				// example, data on use 2 is sent out on use 6. A slot index of 0 means that
				// participant has no such session.
				int channel = list[j].getChannels().getSlotIndexForSession(4 +slot);
				if (channel != 0 && list[j].getChannels().isActive(channel) ) {
					udp.broadcast(channel, data, 0, data.length);
				}
			}
		}
	}

	/**
	 * Returns the control flag unchanged.
	 */
	public boolean acceptUser(boolean control) {
		return control;
	}

	public void sessionClosed(int sessionId) {
		VideoLog.logInfo(1, "( " + getBroadcastNode().getActiveThreadID() + " ) " + "UDP Session " + sessionId + " reports session closed");
		// Status 3 means closeChannels is running, so the close is expected. In any other status,
		// a closed session removes the participant.
		if (getStatus() != 3 ) {
			VideoManager.getInstance().getConferenceController().removeParticipant( getBroadcastNode().getActiveThreadID());
		}
	}
	
	@Override
	protected String statusName(int value) {
		// For 200 this yields "Calling [200]"; other values fall back to Participant.
		if (value == CALLING_STATE) return "Calling"+" ["+CALLING_STATE+"]";
		return super.statusName(value);
	}

}
