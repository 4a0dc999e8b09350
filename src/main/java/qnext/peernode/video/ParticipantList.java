/*
 * Holds the call's participants in a synchronized list plus an array snapshot, and sends
 * CallResponse messages to them. Every change to the list happens under the list's monitor and is
 * followed by a fresh snapshot. This lets code elsewhere iterate getSnapshot() without locking,
 * while the sending methods here iterate it under the lock. Adding is keyed by uid: a uid already
 * present is refused, and a node whose constructor throws MediaException is not added.
 */
package qnext.peernode.video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.services.api.BroadcastNode;
import qnext.services.api.BroadcastNodeListener;

public final class ParticipantList {

    private final List participantList = Collections.synchronizedList(new ArrayList());


	/**
	 * Replaced with a new array after each change rather than edited in place, and volatile so
	 * other threads see the newest array. Null until the first change.
	 */
	private volatile Participant [] snapshot = null;

	protected int size() { return participantList.size(); }

	/**
	 * Leaves the snapshot as an empty array, not null.
	 */
	protected void clearParticipants() {
		synchronized (participantList) {
			participantList.clear();
			snapshot = copySnapshot();
		}
	}

	protected void removeParticipant(Participant participant) {
		synchronized (participantList) {
			participantList.remove(participant);
			snapshot = copySnapshot();
		}
	}

	/**
	 * Any index outside 0 to size-1 yields null.
	 */
	protected Participant getParticipant (int index) {
		synchronized (participantList) {
			return (index >= 0 && index < participantList.size()) ? (Participant) participantList.get(index) : null;
		}
	}

	protected Participant[] getSnapshot() { return snapshot; }

	/**
	 * Callers hold the list monitor, so the size and the copied contents agree.
	 */
	private Participant[] copySnapshot() {
		Participant [] copy = new Participant[participantList.size()];
		participantList.toArray(copy);
		return copy;
	}

	protected void sendToAll(CallResponse message) {
		synchronized (participantList) {
			for (int j=0; j < snapshot.length; ++j) {
				AvcXmlHandler.broadcast(snapshot[j].getBroadcastNode(), message);
			}
		}
	}

	/**
	 * Skips each participant whose broadcast node has the sender's active thread ID, comparing IDs
	 * rather than node objects.
	 */
	protected void sendToOthers(CallResponse message, BroadcastNode sender) {
		synchronized (participantList) {
			for (int j=0; j < snapshot.length; ++j) {
				if (snapshot[j].getBroadcastNode().getActiveThreadID() != sender.getActiveThreadID()) {
					AvcXmlHandler.broadcast(snapshot[j].getBroadcastNode(), message);
				}
			}
		}
	}

	/**
	 * Two phases under one lock. First every participant in the snapshot gets a type-10 message
	 * naming the newcomer, and the newcomer gets it too if already added. Then the newcomer
	 * receives one such message per other participant. Example: with uids 1, 2 and newcomer 3 in
	 * the snapshot, 1, 2 and 3 each hear about 3, and 3 also hears about 1 and 2.
	 */
	protected void announceJoin( BroadcastNode broadcastNode, int termination ) {
		synchronized (participantList) {
			sendToAll(
				new CallResponse(10, true, termination, broadcastNode.getActiveThreadID(), 0, broadcastNode.getActiveThreadName()) );

			// now tell new guy about everybody
			for (int j = 0; j < snapshot.length; ++j) {
				if ( snapshot[j].getUid() != broadcastNode.getActiveThreadID() ) {
					AvcXmlHandler.broadcast(broadcastNode,
						new CallResponse(10, true, termination, snapshot[j].getUid(), 0,  snapshot[j].getBroadcastNode().getActiveThreadName()));
				}
			}
		}
	}

	/**
	 * Every message goes to the from node, one per other participant, each carrying that
	 * participant's uid and the state as text.
	 */
	protected void sendToOthersStatus(BroadcastNode from, int which, int state) {
		synchronized (participantList) {
			for (int j = 0; j < snapshot.length; ++j) {
				if ( snapshot[j].getUid() != from.getActiveThreadID() ) {
					AvcXmlHandler.broadcast(from, new CallResponse(13, true, which, snapshot[j].getUid(), 0, String.valueOf(state)));
				}
			}
		}
	}

	/**
	 * Everyone, the sender included, is told the sender's own state.
	 */
	protected void sendSelfStatus( BroadcastNode from, int which, int state) {
		synchronized (participantList) {
			sendToAll (
				new CallResponse(13, true, which, from.getActiveThreadID(), 0, String.valueOf(state)));
		}
	}

	/**
	 * Same message as sendSelfStatus, but the sender is left out.
	 */
	protected void broadcastStatus( BroadcastNode from, int which, int state ) {
		synchronized (participantList) {
			sendToOthers (
				new CallResponse(13, true, which, from.getActiveThreadID(), 0, String.valueOf(state)),
				from
			);
		}
	}

	protected Participant findParticipant( int uid ) {
		synchronized (participantList) {
			for (int j=0; j < participantList.size(); j++) {
				Participant localNode = (Participant)participantList.get(j);
				if ( localNode.getUid() == uid) return localNode;
			}
			return null;
		}
	}

	/**
	 * A duplicate uid returns false at once. A MediaException is printed and returns false,
	 * leaving the list and snapshot unchanged.
	 */
	protected boolean addTransmitterNode( int uid, BroadcastNodeListener conf ) {
		synchronized (participantList) {
			if ( findParticipant( uid ) != null ) {
				return false;
			}
			try {
				participantList.add( new MediaSession( uid, conf ) );
				snapshot = copySnapshot();
				return true;
			}
			catch (MediaException ex) {
				ex.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Same rules as addTransmitterNode, but creates a VideoUdpNode.
	 */
	protected boolean addVideoNode( int uid, BroadcastNodeListener conf ) {
		synchronized (participantList) {
			if ( findParticipant( uid ) != null ) {
				return false;
			}
			try {
				participantList.add( new VideoUdpNode( uid, conf ) );
				snapshot = copySnapshot();
				return true;
			}
			catch (MediaException ex) {
				ex.printStackTrace();
			}
			return false;
		}
	}
}
