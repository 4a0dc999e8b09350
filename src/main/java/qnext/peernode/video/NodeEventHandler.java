/*
 * Reacts to messages arriving from peers' broadcast nodes: media parameter changes, incoming call
 * offers and participant status responses. Each handler holds the conference controller's lock for
 * its whole body, serializing it with ConferenceController's own locked work, and returns true in
 * every case. Session ids in the messages are compared with the controller's session count to drop
 * replies from other conferences. Each status ends in ConferenceController calls, notices to
 * participants, or changes in the active ConferenceView.
 */
package qnext.peernode.video;

import qnext.services.api.BroadcastNode;

public class NodeEventHandler
{
	protected boolean handleMediaChange(BroadcastNode broadcastNode,
		CaptureResponse mediaParams)
	{
		ConferenceController manager =
			VideoManager.getInstance().getConferenceController();

		try
		{
			manager.getLock().waitForLock();

			// A mismatch, e.g. parameters tagged 4 while the count is 5, is ignored; a peer not in
			// the list is skipped too.
			if (manager.getSessionCount() != mediaParams.id)
				return true;

			int nodeId = broadcastNode.getActiveThreadID();

			VideoUdpNode node = (VideoUdpNode)
				VideoManager.getInstance().getConferenceController().getParticipants().
					findParticipant(nodeId);

			if (node != null)
				node.setConference(mediaParams);
		}
		finally
		{
			manager.getLock().releaseLock();
		}

		return true;
	}

	protected boolean handleCallOffer(BroadcastNode broadcastNode,
		RequestHeader params)
	{
		ConferenceController manager =
			VideoManager.getInstance().getConferenceController();

		ConferenceConfig config =
			VideoManager.getInstance().getConfig();
		VideoConference callManager = null;
		callManager = VideoManager.getInstance().getCallManager();

		try
		{
			manager.getLock().waitForLock();

			// Busy wins over do-not-disturb, so a client in a call or capturing answers BUSY even
			// with DND on; both replies echo the offer's id.
			if ((callManager.getCallState() != 0) ||
				CaptureThread.isStarted())
			{
				CallResponse response = new CallResponse(
							CallResponse.BUSY, false, params.id);

				AvcXmlHandler.broadcast(broadcastNode, response);

				return true;
			}

			if (config.isDnd())
			{
				CallResponse response = new CallResponse(
							CallResponse.DO_NOT_DISTURB, false, params.id);

				AvcXmlHandler.broadcast(broadcastNode, response);

				return true;
			}

			// The mode is stored before refreshWindow because the window to repaint is chosen from
			// it.
			VideoNode.setConferenceMode(params.mode);
			VideoManager.getInstance().refreshWindow(false);

			VideoManager.getInstance().getCallManager().addConference(
				broadcastNode.getActiveThreadID(), params);
		}
		finally
		{
			manager.getLock().releaseLock();
		}

		return true;
	}

	private boolean isCurrentParticipant(BroadcastNode broadcastNode,
		CallResponse self)
	{
		// Only an owner-flagged response sent by the node the call manager's call is with counts;
		// without the flag the answer is always false.
		if (self.owner)
			return broadcastNode.getActiveThreadID() ==
				VideoManager.getInstance().getCallManager().getNodeId();
		else
			return false;
	}

	protected boolean handleParticipantStatus(BroadcastNode broadcastNode,
		CallResponse response)
	{
		VideoManager manager = VideoManager.getInstance();

		ConferenceController conferenceController =
			manager.getConferenceController();

		try
		{
			conferenceController.getLock().waitForLock();

			ConferenceView view = manager.getActiveWindow();

			// Only a controller filters by session; a non-controller acts on every response, and
			// unlisted request ids do nothing.
			if (conferenceController.isController())
			{
				if (response.responseId != conferenceController.getSessionCount())
					return true;
			}

			int clientThreadId = manager.getPeerMenu().getClientThreadID();

			switch (response.requestId)
			{
				case CallResponse.BUSY:

					VideoLog.logInfo(9,
						"Subscriber Busy (" 
						+ broadcastNode.getActiveThreadID() + ")");

					if (conferenceController.isController())
					{
						// The conference hears of the busy peer before its removal, which for a
						// listed peer also sends it END_CALL; DND below does the same without a
						// tone.
						conferenceController.getParticipants().broadcastStatus(
							broadcastNode, conferenceController.getSessionCount(),
								1);
					}

					conferenceController.removeParticipant(
						broadcastNode.getActiveThreadID());

					manager.getEventThread().setTone(
						RingerThread.BUSY_TONE);

					break;

				case CallResponse.DO_NOT_DISTURB:

					VideoLog.logInfo(9,
						"Subscriber DND ("
						+ broadcastNode.getActiveThreadID() + ")");

					if (conferenceController.isController())
					{
						conferenceController.getParticipants().broadcastStatus(
							broadcastNode, conferenceController.getSessionCount(),
								2);
					}

					conferenceController.removeParticipant(
						broadcastNode.getActiveThreadID());

					break;

				case CallResponse.RINGING:

					VideoLog.logInfo(9, "Subscriber" +
						" is Ringing (" +
						broadcastNode.getActiveThreadID() +")");

					break;

				case CallResponse.ACCEPTED:

					VideoLog.logInfo(9,
						"Subscriber Accepted ("
						+ broadcastNode.getActiveThreadID() +")");

					// Its result is not checked, so the notices below go out even when acceptance
					// was refused.
					conferenceController.handleCallAccepted(
						broadcastNode.getActiveThreadID());

					if (conferenceController.isController())
					{
						// Another peer's acceptance is sent to that peer and to the rest; the
						// local leg's own acceptance is shown straight in this client's view.
						if (broadcastNode.getActiveThreadID() !=
							clientThreadId)
						{
							conferenceController.getParticipants().sendSelfStatus(
								broadcastNode, conferenceController.getSessionCount(),
									6);

							conferenceController.getParticipants().sendToOthersStatus(
								broadcastNode, conferenceController.getSessionCount(),
									6);
						}
						else
							view.setStatus(clientThreadId, 6);
					}

					break;

				// No answer and a decline, unlike busy and DND, leave the peer in the participant
				// list.
				case CallResponse.NO_ANSWER:

					VideoLog.logInfo(9,
						"Subscriber No Answer ("
						+ broadcastNode.getActiveThreadID() +")");

					if (conferenceController.isController())
					{
						conferenceController.getParticipants().sendSelfStatus(
							broadcastNode, conferenceController.getSessionCount(),
								3);
					}
					break;

				case CallResponse.DECLINED:

					VideoLog.logInfo(9,
						"Subscriber Declined ("
						+ broadcastNode.getActiveThreadID() +")");

					if (conferenceController.isController())
					{
						conferenceController.getParticipants().sendSelfStatus(
							broadcastNode, conferenceController.getSessionCount(),
								4);

						// Shown here at once too: the conference may end, left to the host
						// alone, before the host's own leg hears of it.
						view.setStatus(broadcastNode.getActiveThreadID(), 4);
					}
					break;

				case CallResponse.END_CALL :

					// From the call's own node with the owner flag the whole call ends; from
					// anyone else only that sender is removed. Either way, a controller then
					// reports status 7 about it.
					if (isCurrentParticipant(broadcastNode, response))
					{
						manager.getCallManager().endCall(CallResponse.END_CALL);
					}
					else
					{
						VideoLog.logInfo(9,
							"Ending Call ("
							+ broadcastNode.getActiveThreadID() + ")");

						conferenceController.removeParticipant(
							broadcastNode.getActiveThreadID());
					}

					if (conferenceController.isController())
					{
						conferenceController.getParticipants().sendSelfStatus(
							broadcastNode, conferenceController.getSessionCount(),
								7);
					}

					break;

				case CallResponse.IDENTIFY:

					VideoLog.logInfo(9,
						"Subscriber Identify ("
						+ broadcastNode.getActiveThreadID() +")");

					// Both identify steps act on the call manager's transmitter and do nothing
					// when it is null.
					MediaSession mediaSession =
						manager.getCallManager().getTransmitter();

					if (mediaSession != null)
						mediaSession.identifySession(response.sid,
							response.stype, true);

					break;

				case CallResponse.IDENTIFY_COMPLETE:

					VideoLog.logInfo(9,
						"Subscriber Identify complete ("
						+ broadcastNode.getActiveThreadID() +")");

					mediaSession =
						manager.getCallManager().getTransmitter();

					if (mediaSession != null)
						mediaSession.checkReady();

					break;

				case 10:

					VideoLog.logInfo(9,
						"Subscriber added ("
						+ response.sid + ")");

					// Added and removed notices are shown only from the current call's node. For
					// an add the controller also records the entry under its own id and shows 5; a
					// non-controller shows 9 while the call state is 100, else 5.
					if (isCurrentParticipant(broadcastNode, response))
					{
						view.addParticipant(response);

						if (conferenceController.isController())
						{
							view.addParticipantWithStatus(clientThreadId, response);

							view.setStatus(response.sid,
								5);
						}
						else
						{
							if (manager.getCallManager().getCallState() == 100)
							{
								view.setStatus(response.sid,
									9);
							}
							else
							{
								view.setStatus(response.sid,
									5);
							}
						}
					}

					break;

				case 11:

					VideoLog.logInfo(9,
						"Subscriber removed ("
						+ response.sid + ")");

					if (isCurrentParticipant(broadcastNode, response))
					{
						view.removeParticipant(response);
					}

					break;

				case 12:

					VideoLog.logInfo(9,
						"Subscriber update comment ("
						+ response.sid + "): " + response.data);

					// The controller also updates the participant entry, passing its own id; every
					// client updates the comment text.
					if (conferenceController.isController()) {
						view.updateParticipant(clientThreadId, response);
					}

					view.updateComment(response);

					break;

				case 13:

					VideoLog.logInfo(9,
						"Subscriber update status ("
						+ response.sid + ")");

					try
					{
						// Status travels as text; e.g. "6" sets 6 for response.sid, while
						// non-numeric text is logged and the view left unchanged.
						int status = Integer.parseInt(response.data);

						view.setStatus(response.sid, status);
					}
					catch (NumberFormatException ex)
					{
						VideoLog.logError(9,
							"Invalid status ID: " + response.data + ": " +
							ex.toString());
					}

					break;
			}
		}
		finally
		{
			conferenceController.getLock().releaseLock();
		}

		return true;
	}
}
