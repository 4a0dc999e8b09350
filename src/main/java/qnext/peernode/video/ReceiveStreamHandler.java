/*
 * Listens on one RTP session for incoming streams and hands each one to the current call's media
 * session for playback. createSession builds a socket connector over the peer's UDP manager for
 * the control and data ids, registers both input streams with the owning SessionRegistry under
 * those ids, and opens an RTP session with this object as its listener; closeSession disposes of
 * it. update handles new-stream events by building and realizing a player, and stream-mapped
 * events by tying a stream to a participant id parsed from the sender's CNAME.
 */
package qnext.peernode.video;

import com.sun.media.rtp.RTPSessionMgr;

import javax.media.bean.playerbean.MediaPlayer;
import javax.media.protocol.DataSource;
import javax.media.rtp.Participant;
import javax.media.rtp.ReceiveStream;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.event.NewReceiveStreamEvent;
import javax.media.rtp.event.ReceiveStreamEvent;
import javax.media.rtp.event.StreamMappedEvent;

import qnext.peernode.video.stream.QueuedSourceStream;
import qnext.peernode.video.stream.RtpSocketConnector;
import qnext.services.api.UDPAPI;

public class ReceiveStreamHandler implements ReceiveStreamListener {

    private RTPSessionMgr sessionManager = null;
    private int csId; // Corresponds to rt control port
    private int dsId; // Corresponds to rt data port
    private String label;
    private SessionRegistry owner;

    public ReceiveStreamHandler(
        SessionRegistry owner,
        String label,
        int csId,
        int dsId
    ) {

        this.owner = owner;
        this.label = label;
        this.csId = csId;
        this.dsId = dsId;

    }

    /**
     * Always returns true; a second call finds no manager and does nothing.
     */
    protected boolean closeSession() {
        boolean isOK = true;
        if (sessionManager != null) {
            // Have a session manager. Close it.
            sessionManager.dispose();
            sessionManager = null;
        }
        return isOK;
    }
    private String logPrefix() {
        return "Listener ";
    }


    protected boolean createSession() {
    	try {
    	    UDPAPI udpManager = VideoManager.getInstance().getPeerMenu().getUDPManager();
            RtpSocketConnector socketConnector = new RtpSocketConnector(udpManager,csId, dsId, null);

            // The streams are registered before the RTP session exists; both casts expect the
            // connector's streams to be QueuedSourceStream.
            owner.putSession(csId,(QueuedSourceStream) socketConnector.getControlInputStream());
            owner.putSession(dsId,(QueuedSourceStream) socketConnector.getDataInputStream());


            // On a null session the error is logged as an audio session failure whatever the
            // label, and false is returned.
            sessionManager = MediaFactory.createRtpSession(
                socketConnector,
                this
            );
            if (sessionManager == null) {
                VideoLog.logError(5,
                    logPrefix() + " : Failed to create audio " +
                    "session manager (" + label + ")"
                );
                return false;
            }
            VideoLog.logInfo(5,
                logPrefix() + ": " +
                "dsID[" + dsId + "]" +
                " csID[" + csId + "]" +
                " Created (" + label + ")"
            );
            return true;


        } catch (Exception x) {
            x.printStackTrace();
        }
        return false;
    }
    public void update(ReceiveStreamEvent evt) {

        if (evt instanceof NewReceiveStreamEvent) {

            // A player is built from the stream's data source; when none can be made, the stream
            // is ignored.
            ReceiveStream rs = evt.getReceiveStream();
            DataSource ds = rs.getDataSource();

            MediaPlayer player = MediaFactory.createPlayer(ds);
            if (player==null) {
                // Couldn't create player
                VideoLog.logError(5,"Create media player failed");
                return;
            }
            PlayerControl playerControl = new PlayerControl(player,rs.getDataSource());

            MediaSession mediaSession = VideoManager.getInstance().getCallManager().getTransmitter();
            // With no transmitter the call has ended, so the new player is closed instead of being
            // kept.
            if (null==mediaSession) {
                // Call ended during creation. Clean up
                player.close();
                return;
            }

            mediaSession.addMediaSource(playerControl);

            PlayerEventListener pel = new PlayerEventListener(playerControl);

            playerControl.addListener(pel);

            // The player is realized before the stream is matched to a pending participant, and
            // isVisualMissing is read only after realizeAndWait returns.
            pel.realizeAndWait();

            mediaSession.identifyFromPending(rs, playerControl);

            if (playerControl.isVisualMissing()) {
                VideoLog.logInfo(5,logPrefix()+": Incoming audio stream detected");
            } else {
                VideoLog.logInfo(5,logPrefix()+": Incoming video stream detected");
            }
        } else if (evt instanceof StreamMappedEvent) {
            ReceiveStream rs=evt.getReceiveStream();
            try {
                Participant participant = rs.getParticipant();
                String cname = participant.getCNAME();

                // The text after the first dot of the CNAME is parsed as the participant id, for
                // example "host.17" gives 17; with no dot the whole CNAME is parsed. A non-numeric
                // id or a missing participant throws, and the catch below prints it.
                cname = cname.substring(cname.indexOf(".")+1);
                int id = Integer.parseInt(cname);
                MediaSession mediaSession = VideoManager.getInstance().getCallManager().getTransmitter();
                if (null==mediaSession) {
                    // Call ended, so nothing to do now
                    return;
                }
                mediaSession.identifyStream(id,rs);
            } catch (Throwable x) {
                x.printStackTrace();
            }
        }
    }

}
