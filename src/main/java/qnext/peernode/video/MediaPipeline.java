package qnext.peernode.video;

import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Format;
import javax.media.Manager;
import javax.media.Processor;
import javax.media.control.TrackControl;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;

/**
 * Runs a capture data source through a processor into RTP and hands it to
 * the rtp sender
 * 
 */
public final class MediaPipeline
        implements ControllerListener
{
    
    private Processor processor= null;
    private CaptureThread owner;
    private DataSource sourceData;
    private String label;
    private boolean transmitFlag;
    
    private DataSource processorOutput = null;
    
    private RtpSender transmitter = null;

    /** State variables when the processor can be created, realized, closed etc */
    private final int STATE_IDLE = -1;
    /**
     * The state moves IDLE -> STARTING -> RUNNING, or to CLOSING and then CLOSED through close. It
     * is guarded by stateLock.
     */
    private final int STATE_STARTING = 0;
    private final int STATE_RUNNING = 1;
    private final int STATE_CLOSING = 2;
    private final int STATE_CLOSED = 3;

    private int state;
    private final Object stateLock = new Object();
    /**
     * The startup thread waits on this monitor in waitForState, and controllerUpdate notifies it
     * on every event.
     */
    private Integer stateMonitor = new Integer( 0 );
    /**
     * Set by a ControllerClosedEvent. It makes waitForState give up and return false.
     */
    private boolean closedFlag = false;
    
    protected MediaPipeline( CaptureThread owner, DataSource ds,
            boolean audioFlag, String label )
    {

        this.owner = owner;
        this.sourceData = ds;
        // This flag is reported with every onCaptureResult and passed as transmitVideo to
        // createRtpSessions.
        this.transmitFlag = audioFlag;
        this.label = label;
        this.state = STATE_IDLE;
    }
    
    /**
     * Synchronized with start and close, so pausing waits for startup or teardown to finish.
     */
    protected synchronized void setPaused( boolean paused )
    {
        if( processor != null )
        {
            if( paused )
            {
                processor.stop();
            }
            else
            {
                processor.start();
            }
        }
    }

    protected void stopTransmitter()
    {
        if( transmitter != null )
        {
            transmitter.requestStop();
        }
    }

    protected void close()
    {
        synchronized( stateLock )
        {
            // CLOSING is set first, so a start still in progress fails at createTransmitter
            // instead of building new senders.
            state = STATE_CLOSING;
        }

        if( transmitter != null )
        {
            VideoLog.logInfo( 6, "Closing transmitter (" + label + ")" );
            // requestStop is called before locking this object. A createRtpSessions loop still
            // polling for ids can then exit and let start release the lock.
            transmitter.requestStop();
            transmitter.closeManagers();
        }

        VideoLog.logInfo( 6, "Stopping datasource (" + label + ")" );
        synchronized( this )
        {
            try
            {
                sourceData.stop();
            }
            catch( Throwable t )
            {
                t.printStackTrace();
            }
            if( processor != null )
            {
                // stop is called only once the processor has reached Started, but close runs
                // either way.
                if( processor.getState() >= Controller.Started )
                {
                    VideoLog.logInfo( 6, "Stoping processor (" + label + ")" );
                    processor.stop();
                }
                VideoLog.logInfo( 6, "Closing processor (" + label + ")" );
                processor.close();
                VideoLog.logInfo( 6, "Processor destroyed (" + label + ")" );
                processor = null;
            }
            VideoLog.logInfo( 6, "Disconnecting datasource (" + label + ")" );
            sourceData.disconnect();
            // closed
            owner.onCaptureResult( 14,
                    transmitFlag );
        }

        synchronized( stateLock )
        {
            state = STATE_CLOSED;
        }
    }

    /**
     * Runs the startup steps in order:
     * 
     * <pre>
     *     createProcessor 
     *     wait until configured
     *     configureProcessor 
     *     wait until realized
     *     realizeProcessor 
     *     createTransmitter 
     * </pre>
     * 
     * If any step fails, the owner is told about the error. Otherwise the
     * processor is started unless capture is paused.
     */
    protected synchronized void start()
    {
        synchronized( stateLock )
        {
            // Only an IDLE pipeline starts, so a second call or a call after close does nothing.
            if( state != STATE_IDLE )
            {
                return;
            }
            state = STATE_STARTING;
        }
        // Each step runs only if the previous one succeeded. The configure and realize calls are
        // issued inside waitForState. start holds this object's lock throughout.
        if( !createProcessor() || !waitForState( processor, Processor.Configured )
                || !configureProcessor()
                || !waitForState( processor, Processor.Realized )
                || !realizeProcessor() || !createTransmitter()
        )
        {
            // error
            owner.onCaptureResult( 13,
                    transmitFlag );
        }
        else
        {
            // When capture is paused, the processor is left realized but not started.
            // setPaused(false) starts it later.
            if( !VideoManager.getInstance().getConfig().isLocked() )
            {
                processor.start();
            }
            synchronized( stateLock )
            {
                // close may have moved the state on meanwhile, and only STARTING is promoted.
                if( state == STATE_STARTING )
                {
                    state = STATE_RUNNING;
                }
            }
        }
    }

    /**
     * creates the transmitter 
     * @return true if the rtp sessions were created, otherwise false
     */
    private boolean createTransmitter()
    {
        synchronized( stateLock )
        {
            // Checked under stateLock so that a close begun during startup stops here, before any
            // sender exists.
            if( state != STATE_STARTING )
            {
                return false;
            }
            this.transmitter = new RtpSender( processorOutput, label );
        }

        // create the rtp streams
        return transmitter.createRtpSessions( transmitFlag );
            
    }

    /**
     * Creates the processor, which manages MediaSource.
     * 
     * @return true A Processor for the source data source is created
     */
    private boolean createProcessor()
    {

        // Try to create a processor to take care of the data source.
        try
        {

            // Any Throwable, including the lack of a processor for this source, counts as failure.
            processor= Manager.createProcessor( sourceData );
            // created
            owner.onCaptureResult( 10,
                    transmitFlag );

            return true;
        }
        catch( Throwable e )
        {
            VideoLog.logError( 6, "Create processor failed (" + label + ")" );
            return false;
        }
    }

    /**
     * Takes the processor output as the data to transmit
     * @return true
     * 
     */
    private boolean realizeProcessor()
    {

        VideoLog.logInfo( 6, "Realizing processor ("+label+")" );
        // This output is what RtpSender transmits. It must be a PushBufferDataSource, or
        // createRtpSessions fails.
        processorOutput = processor.getDataOutput();
        // realized
        owner.onCaptureResult( 12,
                transmitFlag );
            
        return true;
    }


    /**
     * configure prepares the processor
     * @return true if the processor is loaded with an RTP format, 
     * otherwise false
     */
    private boolean configureProcessor( )
    {
        /**
         * The processor must be given list of the streams and choose a desired
         * output format. Sets the required RTP format for each of the streams
         * (audio and video):
         */
        VideoLog.logInfo( 6, "Configuring processor (" + this.label + ")" );
        TrackControl[] tc= processor.getTrackControls();
        if( tc== null|| tc.length< 1 )
        {
            VideoLog.logError( 6,
                    "Couldn't find tracks in processor (" + this.label + ")" );
            return false;
        }
 
        ContentDescriptor cd= new ContentDescriptor(
                ContentDescriptor.RAW_RTP );

        // Set before the supported formats are queried, because the formats offered depend on the
        // output content type.
        processor.setContentDescriptor( cd );
        boolean setAtLeastOneTrack= false;
        for( int i= 0; i< tc.length; ++i )
        {
            Format format= tc[i].getFormat();
            
            if( tc[i].isEnabled() )
            {
                Format[] supported= tc[i].getSupportedFormats();

                if( supported.length> 0 )
                {

                    // The configured index must lie within VideoManager.videoFormats. Otherwise
                    // this throws out of start.
                    int choice= VideoManager.getInstance().getConfig().getEncode();
                    EncodingFormat vf= VideoManager.videoFormats[choice];
                    // first supported format unless one matches the codec
                    int useMe= 0;
                    if( format instanceof AudioFormat )
                    {
                        for( int itIs= 0; itIs< supported.length; ++itIs )
                        {
                            if( supported[itIs] instanceof AudioFormat )
                            {
                                AudioFormat af= (AudioFormat) supported[itIs];
                                if( af.isSameEncoding( vf.audioCodec ) )
                                {
                                    useMe= itIs;
                                    break;
                                }
                            }
                        }
                    }
                    if( format instanceof VideoFormat )
                    {
                        for( int itIs= 0; itIs< supported.length; ++itIs )
                        {
                            if( supported[itIs] instanceof VideoFormat )
                            {
                                VideoFormat af= (VideoFormat) supported[itIs];
                                if( af.isSameEncoding( vf.videoCodec ) )
                                {
                                    useMe= itIs;
                                    break;
                                }
                            }
                        }
                    }

                    VideoLog.logInfo( 6, "(" + this.label + ") set to "
                            + supported[useMe] );
                    tc[i].setFormat( supported[useMe] );
                    setAtLeastOneTrack= true;
                
                }
                else
                {
                    // An enabled track with no supported format is disabled rather than failing
                    // the whole setup.
                    tc[i].setEnabled( false );
                }
            } // tc.enabled

        } // for each track
        // Fails only if no enabled track got a format. Disabled tracks alone do not count.
        if( !setAtLeastOneTrack )
        {
            VideoLog.logError( 6,
                    "Couldn't set any track to valid RTP format (" + this.label
                            + ")" );
            return false;
        }
        // configured
        owner.onCaptureResult( 11,
                transmitFlag );

        return true;
    }

    // helper functions through interface
    Integer getStateMonitor()
    {
        return stateMonitor;
    }
    
    void markClosed()
    {
        this.closedFlag = true;
    }

    /** waits the processor to transfer from idle to ready for connection */
    private boolean waitForState( Processor p, int state )
    {
        // The listener is added before configure or realize is called, so events from that call
        // reach controllerUpdate.
        p.addControllerListener( this );
        // Cleared before each transition, so only a close during this wait ends it.
        closedFlag = false;
        // Call the required method on the processor
        if( state == Processor.Configured )
        {
            p.configure();
        }
        else if( state == Processor.Realized )
        {
            p.realize();
        }

        // Wait until we get an event that confirms the
        // success of the method, or a failure event. The state is checked while holding the
        // monitor, so an event that arrives between the check and the wait is not lost.
        synchronized( getStateMonitor() )
        {

            while( p.getState() < state
                    && !closedFlag )
            {
                try
                {
                    getStateMonitor().wait();
                }
                catch( InterruptedException ie )
                {
                    // Interruption is treated as failure of the step.
                    return false;
                }
            }
        }

        p.removeControllerListener( this );
        // Returns false if the processor closed before reaching the requested state.
        return !closedFlag;
    }

    // ControllerListener implementation pass on notifications to
    // the interface
    public void controllerUpdate( ControllerEvent evt )
    {

        if( evt instanceof ControllerClosedEvent )
        {
            markClosed();
        }

        // All controller events, send a notification to the
        // waiting thread in waitForState method.
        if( evt instanceof ControllerEvent )
        {
            synchronized( getStateMonitor() )
            {
                // Every event wakes the waiter, which then rechecks the processor state and
                // closedFlag.
                getStateMonitor().notifyAll();
            }
        }

    }

}
