/*
 * Sets up one RTP send stream for each stream of a push-buffer data source, carried over UDP slots
 * taken from the current transmit media session. createRtpSessions first polls the session's slot
 * list until it has both a non-zero control slot index and a non-zero data slot index. It gives up
 * if requestStop is called during that wait. Each stream then gets its own RTPManager, bound to a
 * new RtpSocketConnector whose input streams are registered under those two indices. closeManagers
 * removes targets from every manager created and disposes them, while requestStop by itself only
 * ends the polling loop.
 */
package qnext.peernode.video;

import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.media.rtp.RTPManager;
import javax.media.rtp.SendStream;
import javax.media.rtp.rtcp.SourceDescription;

import qnext.peernode.video.stream.QueuedSourceStream;
import qnext.peernode.video.stream.RtpSocketConnector;
import qnext.services.api.UDPAPI;

/**
 * Manages creating rtpManagers for sending data
 * 
 */
public final class RtpSender
{
    
    /**
     * Holds one manager per stream; a failure partway through creation leaves later entries null,
     * and closeManagers skips those.
     */
    private RTPManager[] managers = null;
    
    private DataSource dataSource;
    
    private String sessionLabel;
    
    /**
     * Read only by the slot polling loop in createRtpSessions.
     */
    private boolean stopRequested = false;
    
    public RtpSender( DataSource dataOutput, String sessionLabel )
    {
        this.dataSource = dataOutput;
        this.sessionLabel = sessionLabel;
    }
    
    protected void requestStop()
    {
        stopRequested = true;
    }
    
    protected synchronized void closeManagers()
    {
        VideoLog.logInfo( 10, "Closing RTPManager(s) ("
                + sessionLabel + ")..." );
        if( managers != null )
        {
            for( int i = 0; i < managers.length; i++ )
            {
                if( managers[i] != null )
                {
                    managers[i].removeTargets( "Session ended." );
                    managers[i].dispose();
                }
            }
            // Nulling the array means a second call only logs.
            managers = null;
        }
        VideoLog.logInfo( 10, "Closed (" + sessionLabel + ")..." );
    }
    
    /**
     * Create the session for this transmission
     * 
     * @param transmitVideo selects the video session slots when true
     */
    protected synchronized boolean createRtpSessions(
            boolean transmitVideo )
    {
        // With no transmit session there is nothing to take slots from, so setup fails at once.
        MediaSession mediaSession = VideoManager.getInstance().getCallManager().getTransmitter();
        if (mediaSession == null) {
            return false;
        }

        if( !( dataSource instanceof PushBufferDataSource ) )
        {
            VideoLog.logWarning( 10,
                    "dataOutput does not implement PushBufferDataSource" );
            return false;
        }
        PushBufferDataSource pbds =
            (PushBufferDataSource)dataSource;
        PushBufferStream[] pbss = pbds.getStreams();
        
        managers = new RTPManager[pbss.length];
        int dataSessionId = 0;
        int controlSessionId = 0;
        while ( !stopRequested )
        {
            // attempting to allocate a pair to send data (each is a 
            // separate session) 
            controlSessionId = mediaSession.getChannels().getSlotIndexForSession(
                    transmitVideo ? 3 : 1 );
            // Video asks for session ids 3 (control) and 2 (data), audio for 1 and 0. Each lookup
            // answers 0 until an entry holding that session id exists.
            dataSessionId = mediaSession.getChannels().getSlotIndexForSession(
                    transmitVideo ? 2 : 0 );
            if( controlSessionId != 0 && dataSessionId != 0 )
            {
                // acquired a pair
                break;
            }
            try
            {
                // wait releases this object's monitor for up to 100 ms, so closeManagers can run
                // on another thread meanwhile. An interrupt is swallowed and the loop simply
                // checks again.
                this.wait( 100 );
            }
            catch( InterruptedException ume )
            {
            }
        }
        
        // The loop exits any other way only with both indices non-zero, so this branch means a
        // stop was requested first.
        if( controlSessionId == 0 || dataSessionId == 0 )
        {
            // stop requested before a pair was acquired
            return false;
        }

        // Create the RTPManagers and RtpSockets
        SourceDescription[] sourceDescriptions = new SourceDescription[2];
        sourceDescriptions[0] = new SourceDescription( 
                1,
                sessionLabel, 1, false );
        sourceDescriptions[1] = new SourceDescription(
                SourceDescription.SOURCE_DESC_TOOL,
                "Qnext RTP Transmitter", 1, false );
        
        UDPAPI udpManager = VideoManager.getInstance().getPeerMenu().getUDPManager();       
        // Every stream uses the same slot pair, so each pass builds a fresh connector and
        // registers its input streams under the same two indices again.
        for( int i = 0; i < pbss.length; i++ )
        {
            RtpSocketConnector rs = null; 
            try
            {
                rs = new RtpSocketConnector(
                        udpManager, controlSessionId, dataSessionId, mediaSession );
                SessionRegistry registry = mediaSession.getStats();
                registry.putSession( controlSessionId, (QueuedSourceStream) rs.getControlInputStream() );
                registry.putSession( dataSessionId, (QueuedSourceStream) rs.getDataInputStream() );
                
                managers[i] = RTPManager.newInstance();
                managers[i].initialize( rs );
                
                VideoLog.logInfo( 10,
                        "dsID[" + dataSessionId + "] csID[" + controlSessionId + "] Created (" + sessionLabel + ")" );
                // Stream index i of the shared data source goes to manager i, keeping managers and
                // streams aligned.
                SendStream sendStream =
                    managers[i].createSendStream( dataSource, i );

                sendStream.setSourceDescription( sourceDescriptions );

                sendStream.start();

            }
            catch( Exception ex )
            {
                ex.printStackTrace();
                // Managers built before the failure stay in the array, where closeManagers can
                // still dispose them.
                return false;
            }
        }
        VideoLog.logInfo( 10, "Initialized (" + sessionLabel + ")" );
        return true;
    }
}
