/*
 * Tracks one receiving participant's media setup. UDP sessions are registered and identified, and
 * once the count of identified sessions equals the count required, audio and video
 * ReceiveStreamHandlers are created. Incoming packets are mapped from session id to a stream slot
 * and queued into the stream that getStats() holds for that slot. Receive streams are matched to
 * PlayerControls by data source identity, and unmatched streams wait in pendingStreams until
 * identifyFromPending supplies the player. All counters and lists are guarded by the instance
 * monitor, and closeChannels resets them and returns the status to 0, from which tryStart can move
 * it to RINGING.
 */
package qnext.peernode.video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.media.protocol.DataSource;
import javax.media.rtp.ReceiveStream;

import qnext.client.user.NodeEvent;
import qnext.peernode.video.stream.PacketListener;
import qnext.peernode.video.stream.QueuedSourceStream;
import qnext.services.api.BroadcastNodeListener;

public class MediaSession extends Participant implements PacketListener {

    /**
     * Status value set by tryStart; statusName gives it its own label.
     */
    protected static final int RINGING = 100;
    private RequestHeader controller = null;
    private NodeEvent event = null;
    /**
     * Holds {sid, uid} pairs for sessions that were identified before registerSession created
     * their channel entry.
     */
    private ArrayList pendingSessions = new ArrayList();
    /**
     * identifySession raises identifiedCount and requiredCount, and checkReady copies
     * requiredCount into expectedCount. Example: two required sessions are identified, so
     * identified is 2, required is 2 and expected is still 0; checkReady then sets expected to 2,
     * which matches and starts the sessions.
     */
    private int identifiedCount = 0, expectedCount = 0, requiredCount = 0;
    /**
     * Slot 0 holds the audio handler and slot 1 the video handler; either may stay null.
     */
    private ReceiveStreamHandler[] sessions = new ReceiveStreamHandler[2];
    private ArrayList mediaSources = new ArrayList();
    /**
     * Maps a ReceiveStream to its Integer uid while no PlayerControl with the same data source is
     * known.
     */
    private Map pendingStreams = new HashMap();

    protected MediaSession(int id, BroadcastNodeListener parent) throws qnext.peernode.video.MediaException {
        super(id, parent);
        VideoLog.logInfo(VideoLog.CATEGORY_SUBSCRIBER_PARTICIPANT, "( " + getBroadcastNode().getActiveThreadID() + " ) created");
    }

    protected void setController(RequestHeader c) {
        controller = c;
    }

    protected RequestHeader getController() {
        return controller;
    }

    protected NodeEvent getEvent() {
        return event;
    }

    protected void setEvent(NodeEvent e) {
        event = e;
    }

    protected void addMediaSource(PlayerControl source) {
        synchronized(this) {
            mediaSources.add(source);
        }
    }

    /**
     * Looks for a registered player whose data source is the same object as the stream's. The
     * first match gets the uid and a layout pass. A null source or no match stores the uid under
     * the stream, replacing any earlier uid for that stream.
     */
    protected void identifyStream(int uid, ReceiveStream stream) {
        DataSource src = stream.getDataSource();
        synchronized(this) {
            if (src != null) {
                for (int i = 0; i < mediaSources.size(); i++) {
                    PlayerControl p = (PlayerControl) mediaSources.get(i);
                    if (p.getSource() == src) {
                        VideoLog.logInfo(VideoLog.CATEGORY_SUBSCRIBER_PARTICIPANT, "( " + uid + " : " + (p.isVisualMissing() ? "audio" : "video") + " ) identified");
                        p.setUid(uid);
                        VideoManager.getInstance().getActiveWindow().applyLayout(p);
                        return;
                    }
                }
            }
            VideoLog.logWarning(VideoLog.CATEGORY_SUBSCRIBER_PARTICIPANT, "( " + uid + " ) media datasource not found, added to pending: " + src);
            pendingStreams.put(stream, new Integer(uid));
        }
    }

    /**
     * Removing the entry means each pending stream is identified at most once. Calls with a null
     * stream, a null player or a player without a source return without touching the map.
     */
    protected void identifyFromPending(ReceiveStream stream, PlayerControl p) {
        if (stream == null || p == null || p.getSource() == null) {
            return;
        }
        synchronized(this) {
            if (pendingStreams.size() > 0) {
                Integer uid = (Integer) pendingStreams.remove(stream);
                if (uid != null) {
                    p.setUid(uid.intValue());
                    VideoManager.getInstance().getActiveWindow().applyLayout(p);
                    VideoLog.logInfo(VideoLog.CATEGORY_SUBSCRIBER_PARTICIPANT, "( " + uid.intValue() + " : " + (p.isVisualMissing() ? "audio" : "video") + " ) identified from pending");
                }
            }
        }
    }

    /**
     * The check and the set happen under one lock, so only one caller can move the status from 0
     * to RINGING. Any other status returns false.
     */
    protected boolean tryStart() {
        synchronized(this) {
            if (getStatus()!=0) {
                return false;
            }
            setStatus(RINGING);
        }
        return true;
    }

    /**
     * Callers run this while holding the instance lock. The audio handler is built only if the
     * active window is active, and the video handler only if it has focus. Each handler is given
     * the slot indices for sessions 7 and 6 (audio) or 5 and 4 (video). Any Throwable is printed
     * and not rethrown.
     */
    private void startSessions() {
        try {
            setStatus(2);
            VideoLog.logInfo(VideoLog.CATEGORY_SUBSCRIBER_PARTICIPANT, "( " + getBroadcastNode().getActiveThreadID() + " ) UDP Sessions all report ready");
            // With thread id 12 this yields session names "audio.12" and "video.12".
            String prefix = "." + getBroadcastNode().getActiveThreadID();
            if (VideoManager.getInstance().getActiveWindow().isActive()) {
                sessions[0] = new ReceiveStreamHandler(this.getStats(), "audio" + prefix, getChannels().getSlotIndexForSession(7),
                        getChannels().getSlotIndexForSession(6));
                sessions[0].createSession();
            }
            if (VideoManager.getInstance().getActiveWindow().hasFocus()) {
                sessions[1] = new ReceiveStreamHandler(this.getStats(), "video" + prefix, getChannels().getSlotIndexForSession(5),
                        getChannels().getSlotIndexForSession(4));
                sessions[1].createSession();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected void checkReady() {
        synchronized(this) {
            expectedCount = requiredCount;
            if (expectedCount == identifiedCount) {
                startSessions();
            }
        }
    }

    /**
     * A required session is counted even when its channel entry does not exist yet. Replays from
     * registerSession pass false, so they are not counted twice.
     */
    protected void identifySession(int sid, int uid, boolean required) {
        synchronized(this) {
            if (required) {
                ++requiredCount;
            }
            if (getChannels().findEntry(sid) == null) {
                int[] values = {sid, uid};
                pendingSessions.add(values);
            } else {
                getChannels().setSessionId(sid, uid);
                ++identifiedCount;
                VideoLog.logInfo(VideoLog.CATEGORY_SUBSCRIBER_PARTICIPANT, "( " + getBroadcastNode().getActiveThreadID() + " ) UDP Session " + sid + " identified as use: " + uid);
                // Identification can finish after checkReady has run, so this also starts the
                // sessions once the counts meet.
                if (expectedCount == identifiedCount) {
                    startSessions();
                }
            }
        }
    }

    /**
     * Adds the channel entry, then replays any queued identification for this id. The lock is
     * reentrant, so the nested identifySession may start the sessions from here.
     */
    protected void registerSession(int id) {
        synchronized(this) {
            getChannels().addEntry(id);
            VideoLog.logInfo(VideoLog.CATEGORY_SUBSCRIBER_PARTICIPANT, "( " + getBroadcastNode().getActiveThreadID() + " ) UDP Session " + id + " registered");
            for (int i = 0; i < pendingSessions.size(); ++i) {
                int[] values = (int[]) pendingSessions.get(i);
                if (values[0] == id) {
                    // The pair is removed before the replay so that identifySession finds the new
                    // entry and does not queue it again.
                    pendingSessions.remove(values);
                    identifySession(values[0], values[1], false);
                }
            }
        }
    }

    @Override
    protected void closeChannels() {
        // Status 3 is set before teardown so that sessionClosed callbacks raised while the
        // handlers close do not end the call.
        setStatus(3);
        synchronized(this) {
            VideoManager.getInstance().getActiveWindow().clear();
            for (int i = 0; i < sessions.length; ++i) {
                if (sessions[i] != null) {
                    sessions[i].closeSession();
                    sessions[i] = null;
                }
            }
            // Always takes index 0, stopping and closing each player until the list is empty.
            while (mediaSources.size() > 0) {
                PlayerControl p = (PlayerControl) mediaSources.get(0);
                p.stop();
                p.close();
                mediaSources.remove(p);
            }
            pendingStreams.clear();
            pendingSessions.clear();
            identifiedCount = 0;
            expectedCount = 0;
            requiredCount = 0;
        }
        super.closeChannels();
        VideoManager.getInstance().getActiveWindow().setSendingEnabled(false);
        VideoManager.getInstance().getActiveWindow().setFullScreen(false);
        // Back to 0 so that tryStart accepts a new call.
        setStatus(0);
    }

    /**
     * State 0 is ignored, state 1 marks the channel active, and any other state ends the call.
     */
    public void sessionCallback(int id, int state) {
        switch (state) {
            case 0:
                break;
            case 1:
                VideoLog.logInfo(VideoLog.CATEGORY_SUBSCRIBER_PARTICIPANT, "( " + getBroadcastNode().getActiveThreadID() + " ) UDP Session " + id + " reports ready");
                // mark the specific stream as ready
                this.getChannels().setActive(id, true);
                break;
            default:
                VideoManager.getInstance().getCallManager().endCall(CallResponse.END_CALL);
                break;
        }
    }

    /**
     * Session ids resolving to index 0 to 3 feed the slot registered for session index+4, and a
     * slot of 0 drops the packet. Example: start 12 and len 100 in a 1500-byte buffer copy out a
     * new 100-byte array, so the queued chunk does not share the caller's buffer.
     */
    public void onPacket(int id, byte[] data, int start, int len) {
        int index = getChannels().getSessionId(id);
        if (index >= 0 && index < 4) {
            int streamId = getChannels().getSlotIndexForSession(index + 4);
            if (streamId == 0) {
                return;
            }
            byte[] resized = data;
            if (start != 0 || len != data.length) {
                resized = new byte[len];
                System.arraycopy(data, start, resized, 0, len);
            }
            parseUDPData(streamId, resized);
        }

    }

    /**
     * Hands a received chunk to the stream registered under the given id.
     *
     * @param iStreamID
     * @param chunk
     */
    public void parseUDPData(int iStreamID, byte[] chunk) {
        // A chunk for an id with no registered stream is dropped.
        QueuedSourceStream stream = this.getStats().getSession(iStreamID);
        if (stream != null) {
            stream.addChunk(chunk);
        }
    }

    /**
     * Returns the confirmation flag unchanged.
     */
    public boolean acceptUser(boolean conferenceConfirmed) {
        return conferenceConfirmed;
    }


    public void sessionClosed(int id) {
        VideoLog.logInfo(VideoLog.CATEGORY_SUBSCRIBER_PARTICIPANT, "( " + getBroadcastNode().getActiveThreadID() + " ) UDP Session " + id + " reports session closed");
        // A close that is reported outside status 3 ends the whole call.
        if (getStatus() != 3) {
            VideoManager.getInstance().getCallManager().endCall(CallResponse.END_CALL);
        }
    }

    @Override
    protected String statusName(int status) {
        if (status == RINGING) {
            return "Ringing [" + status + "]";
        }
        return super.statusName(status);
    }
}
