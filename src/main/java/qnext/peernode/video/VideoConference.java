/*
 * Runs the local side of a conference and drives joining, leaving and ending a call. It keeps the
 * participant list, the capture thread that transmits local media, and the media parameters built
 * for the conference. addConference, leaveConference, endCall and sendCommentChanged each hold the
 * conference controller's lock for their whole body and release it in finally, so early returns
 * also release it. The participant at index 0 is read as the local MediaSession and supplies call
 * state, uid, broadcast node and menu event. Closing the capture thread is a handshake:
 * close(this) is called, then the caller waits until update() sets ended.
 */
package qnext.peernode.video;

import qnext.client.user.NodeEvent;
import qnext.services.api.BroadcastNode;
import qnext.services.api.BroadcastNodeListener;
import qnext.services.api.PeerMenuAPI;

public class VideoConference implements BroadcastNodeListener, ConferenceStateListener, Updatable {

	private ParticipantList  participants = new ParticipantList ();

	private CaptureResponse conference =null;
	private CaptureThread transmitter = null;
	protected CaptureResponse getConference() {  return conference;  }
	protected ParticipantList getParticipants() { return participants; }
	/**
	 * Assumes index 0 holds a MediaSession. addTransmitterNode puts one there when it runs on an
	 * empty list, as after clearParticipants.
	 */
	protected MediaSession getTransmitter() { return (MediaSession)getParticipants().getParticipant(0); }
	private void setStatus(int status) {
		Participant localNode = getTransmitter();
		if ( false == ( localNode == null) ) {
			VideoLog.logInfo(2, "Status set to " + localNode.statusName( status ) );

			localNode.setStatus( status );
		}
	}
	/**
	 * With no transmitter node this reports 0, which endCall treats as no call.
	 */
	protected int getCallState() {
		MediaSession localNode = getTransmitter();
		return (localNode != null) ?
		    localNode.getStatus() : 0;
	}

	protected int getNodeId() {
		MediaSession localNode = getTransmitter();
		return (localNode != null) ?
		    localNode.getUid() : 0;
	}

	protected BroadcastNode getBroadcastNode() {
		Participant transmitter = getTransmitter();
		return transmitter != null ? transmitter.getBroadcastNode() : null;
	}

	protected NodeEvent getNodeEvent() {
		MediaSession transmitter = getTransmitter();
		return transmitter != null ? transmitter.getEvent() : null;
	}

	//----------------------------------------------------------

    public void broadcastNodeClosing(BroadcastNode p_node) {
		// END_CALL is passed as the reason, so endCall sends only the END_CALL message and no
		// separate reason message.
		VideoLog.logInfo(2, "Broadcast node reports closing for UID ("+p_node.getActiveThreadID()+")");
		this.endCall(CallResponse.END_CALL);
	}

	public void setConferenceState( int which, boolean state ) {
		VideoLog.logInfo(11, "Status: " + ((state) ? "Audio" : "Video" ) + " message - " + which );
	}

	/**
	 * Audio capture follows the active window's isActive() and video follows its hasFocus(). A
	 * second call while a capture thread exists throws instead of starting another.
	 */
	protected void initTransmitters() throws MediaException {
		if (false | (null != transmitter) ) {
			throw new MediaException("Unable to reinitialize transmitters");
		}
		boolean audio = VideoManager.getInstance().getActiveWindow().isActive();
		boolean video = VideoManager.getInstance().getActiveWindow().hasFocus();
		transmitter =  new CaptureThread(this, audio, video);
		transmitter.start();
	}

	/**
	 * The config's lock flag is passed as the audio setting. With no capture thread this does
	 * nothing.
	 */
	protected synchronized void refreshAudio() {
		boolean audio = VideoManager.getInstance().getConfig().isLocked();
		if ( transmitter != null ) {
			transmitter.updateProcessors(audio);
		}
	}

	/**
	 * Acts only in call state 100. Any other state returns early, and finally still releases the
	 * lock.
	 */
	protected void leaveConference() {
		ConferenceController controller = VideoManager.getInstance().getConferenceController();
		try {
    		controller.getLock().waitForLock();
    		if (getCallState() != 100) {
    			return;
    		}
    		BroadcastNode localNode = getBroadcastNode();
    		AvcXmlHandler.broadcast(localNode, new CallResponse(CallResponse.ACCEPTED, false, conference.id));

    		PeerMenuAPI api = VideoManager.getInstance().getPeerMenu();
    		NodeEvent event = getNodeEvent();
    		if (null != event) {
    			api.removeEvent(event);
    		}
    		if (false == VideoManager.getInstance().getConferenceController().isController()) {
    			VideoManager.getInstance().stopVideo();
    		}

    		setStatus(1);

			VideoManager.getInstance().getActiveWindow().setStatus(api.getClientThreadID(), 6);
			VideoManager.getInstance().getActiveWindow().setStatus(localNode.getActiveThreadID(), 6);

			// wait(100) releases this monitor, letting the synchronized update() run and set
			// ended. The loop checks again every 100 ms, and an interrupt ends the wait early.
			// Clearing transmitter first lets initTransmitters below start a new capture thread
			// instead of throwing.
			synchronized (this) {
				if ( transmitter != null ) {
					ended = false;
					transmitter.close(this);
					transmitter = null;
					try {
						while (false == ended) {
							this.wait(100);
						}
					} catch (InterruptedException ex1) {
					}
				}
			}

			// set up the transmitters again
			try {
				initTransmitters();
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
    	}
		finally {
			controller.getLock().releaseLock();
		}
	}

	/**
	 * Set by update() and cleared before each close, always under this object's monitor.
	 */
	private boolean ended = false;

	/*
	 * Signals that the transmitter has finished closing.
	 */
    public synchronized void update() {
		ended = true;
		this.notifyAll();
	}

	protected void endCall(int reason) {
		ConferenceController controller = VideoManager.getInstance().getConferenceController();
		try {
			controller.getLock().waitForLock();
			// State 0 means there is no call, or no transmitter node, so there is nothing to end.
			if ( getCallState() == 0 ) { return; }

			VideoManager.getInstance().stopVideo();

			// close the transmitter and wait until it reports back
			synchronized (this) {
				if ( transmitter != null ) {
					ended = false;
					transmitter.close(this);
					transmitter = null;
					try {
						while (false == ended) {
							this.wait(100);
						}
					} catch (InterruptedException ex1) {
					}
				}
			}

    		BroadcastNode localNode = getBroadcastNode();

    		VideoLog.logInfo(2, "Ending call (reason: " + CallResponse.describe(reason) +
				" ) with conference (" + localNode.getActiveThreadID()+ ") ...");

    		// For any reason other than END_CALL, a node in state 100 first broadcasts the reason
    		// itself, and END_CALL always follows. Example: endCall(CallResponse.NO_ANSWER) in
    		// state 100 sends NO_ANSWER, then END_CALL.
    		if ( reason != CallResponse.END_CALL ) {
    			if ( getCallState() == 100 ) {
    				AvcXmlHandler.broadcast(localNode, new CallResponse(reason , false, conference.id));
    			}
        	}
    		AvcXmlHandler.broadcast(localNode, new CallResponse(CallResponse.END_CALL, false, conference.id));
    		// Detaches this listener from the local broadcast node only after the last message is
    		// sent.
    		localNode.removeListener(this);

    		PeerMenuAPI api = VideoManager.getInstance().getPeerMenu();
    		NodeEvent event = getNodeEvent();
    		if (null != event) {
    			api.removeEvent(event);
    		}

    		Participant transmitterNode = getTransmitter();
    		if (null != transmitterNode) {
    			// Channels are closed before the list is cleared, because afterwards
    			// getTransmitter would find nothing.
    			transmitterNode.closeChannels();
    		}
    		getParticipants().clearParticipants();

    		VideoLog.logInfo(2, "Call ended");
    	}
		finally {
			controller.getLock().releaseLock();
		}
	}

	protected int addConference(int uid, RequestHeader request) {
	    VideoManager manager = VideoManager.getInstance();
    	ConferenceController controller = manager.getConferenceController();
    	try {
    		controller.getLock().waitForLock();
    		VideoLog.logInfo(2, "Adding conference ("+uid+")...");
    		// Media parameters are rebuilt from the request id on every call and replace any
    		// earlier ones.
    		conference = manager.buildMediaParams(request.id);

    		boolean result = getParticipants().addTransmitterNode( uid, this );

    		// A duplicate uid and a failed node construction both give -4.
    		if ( result == false) {
        		VideoLog.logError(2, "Adding conference ("+uid+")");
    			return -4;
    		}

    		MediaSession localNode = (MediaSession)getParticipants().findParticipant(uid);
    		if (localNode == null) {
        		VideoLog.logError(2, "Unable to find added conference ("+uid+")");
    			return -4;
    		}

    		localNode.tryStart();

    		localNode.setController( request );

    		PeerMenuAPI api = manager.getPeerMenu();
    		// For a remote uid, a menu event is added and video is enabled unless this node is the
    		// controller. A RINGING message then follows the conference parameters. When uid is
    		// the local client's own ID, none of this happens and leaveConference runs at the end
    		// instead.
    		if ( api.getClientThreadID() != uid ) {
    			NodeEvent event = new NodeEvent( VideoManager.getInstance().getVideoNode(), request, uid );
				api.addEvent(event);
				localNode.setEvent( event );

    			manager.setVideoEnabled( false == manager.getConferenceController().isController() );
    		}

    		BroadcastNode broadcastNode = getBroadcastNode();

    		AvcXmlHandler.broadcast(broadcastNode, conference);
    		if ( api.getClientThreadID() != uid) {
    			AvcXmlHandler.broadcast(broadcastNode, new CallResponse(CallResponse.RINGING, false, conference.id ));
    		}
    		VideoLog.logInfo(2, "Conference added ("+uid+")");

    		if ( api.getClientThreadID() == uid ) {
        		leaveConference();
    		}

    	}
    	finally {
    		controller.getLock().releaseLock();
    	}

  		return 0;
	 }

	protected int sendCommentChanged(int uid, String token) {
		ConferenceController controller = VideoManager.getInstance().getConferenceController();
		try {
			controller.getLock().waitForLock();
			VideoLog.logInfo(2, "Participant comment changed ("+uid+")");
			// now notifiy all others

			ParticipantList list = getParticipants();
			CallResponse response = null;

			// Only participants whose isCallParticipant() is false, other than uid itself, receive
			// the type-12 message carrying token.
			for (int j=0, n=list.size(); j < n; ++j) {
				Participant localNode = list.getParticipant(j);
				BroadcastNode client = localNode.getBroadcastNode();
				if (false == localNode.isCallParticipant()) {
					if ( localNode.getUid() != uid ) {
						response = new CallResponse(12, true, conference.id, uid, 0, token);
						AvcXmlHandler.broadcast(client, response);
					}
				}
			}
		}
 		finally {
 			controller.getLock().releaseLock();
 		}
		// Always returns 0.
		return 0;
	}

}
