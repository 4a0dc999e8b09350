/*
 * Plays a network-fed input stream through the base player and reacts to buffer levels and
 * playback state changes. The caller sets the stream with setInputStream before calling play(),
 * which opens the stream and starts playback, recording a failure status instead of throwing. The
 * inner handler receives fill levels from BufferedNetworkInputStream. A level of 0 while the
 * status is 0 pauses playback, and onBufferReady resumes or restarts playback unless the user
 * paused it. A gain or volume value can be parked with setPending and is applied when the line is
 * initialised or before a buffer-driven resume.
 */
package qnext.external.services.jukebox.client.playback;

import java.io.InputStream;

import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.ErrorLevel;
import qnext.external.services.jukebox.client.data.PlaybackState;
import qnext.external.services.jukebox.common.trace.DebugSettings;
import qnext.external.services.lib.audio.AudioStatus;
import qnext.external.services.lib.audio.KBasicPlayer;
import javazoom.jlgui.basicplayer.BasicPlayerException;

/**
 * Class to handle jukebox players through network.
 */
public class JukeboxPlayer extends KBasicPlayer
{

    public JukeboxPlayer()
    {
        super(7);
    }

    @Override
    protected void initLine() throws LineUnavailableException
    {
        // The base line must exist before applyPending can set gain or volume on it, so a value
        // parked before the line opened takes effect here.
        super.initLine();
        applyPending();
    }

    /**
     * Opens the input stream and starts playback.
     */
    @Override
    public void play()
    {
        // Any failure from open returns early, so super.play() only runs on a stream that opened.
        try
        {
            open(inputStream);
        } catch (BasicPlayerException e)
        {
            // These two causes set their own status. Any other failure sets the playback error
            // status.
            if (e.getCause() instanceof UnsupportedAudioFileException)
                setStatus(AudioStatus.UNSUPPORTED_FORMAT);
            else if (e.getCause() instanceof LineUnavailableException)
            {
                setStatus(AudioStatus.LINE_UNAVAILABLE);
                DebugLog.log("Can't init audio line!", DebugLog.ErrorLevel.WARN, false);
            }
            else
            {
                setStatus(AudioStatus.PLAYBACK_ERROR);
                DebugLog.log("Error opening stream!", ErrorLevel.WARN, false);
            }
            return;
        }
        // Failures after a successful open only set the status and log, so the method never
        // throws.
        try
        {
            super.play();
        } catch (BasicPlayerException e)
        {
            setStatus(AudioStatus.PLAYBACK_ERROR);
            DebugLog.log("Error during playback!", ErrorLevel.WARN, false);
        }
    }

    /**
     * Pass this to the stream through getListener so that buffer events drive this player.
     */
    private PlaybackListener listener = new BufferPlaybackHandler();

    /**
     * @return listener reacting on buffer fill levels
     */
    public PlaybackListener getListener()
    {
        return listener;
    }

    //
    // PLAYBACK HANDLER:
    //

    class BufferPlaybackHandler implements PlaybackListener
    {
        /**
         * Never reset, so each handler starts play() from onBufferReady at most once.
         */
        private boolean resumeRequested = false;

        @Override
        public void onBufferLevel(int level)
        {
            // Only status 0 reacts. A level of 0 pauses playback and flushes the line so queued
            // audio is dropped, and any other level is ignored.
            if (0 == getStatus())
            {
                if (0 == level)
                {
                    try
                    {
                        pause();
                        if (DebugSettings.startupMessage != null)
                            DebugLog.printToNamedStreamDefault(DebugSettings.startupMessage,
                                "========= Player Paused =========");
                        line.flush();
                    } catch (BasicPlayerException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        }

        @Override
        public void onBufferReady(int level)
        {
            int state = getStatus();
            if (1 == state && false == pausedByUser)
            {
                // Pending gain or volume is applied before resume so the restored sound already
                // uses it.
                applyPending();
                try
                {
                    resume();
                } catch (BasicPlayerException e)
                {
                    DebugLog.logThrowableWithMessage(e,
                        "KBasicPlayerException when resume is performed");
                }
            }
            if ((-1 == state) || (2 == state))
            {
                // A user pause blocks both the automatic resume above and this restart.
                if ((false == resumeRequested) && (false == pausedByUser))
                {
                    resumeRequested = true;
                    play();
                }
            }
        }

    }

    /**
     * Set by onPlaybackStateChanged and stays true until a started state arrives.
     */
    private boolean pausedByUser;

    /**
     * @param state new playback state
     */
    public void onPlaybackStateChanged(PlaybackState state)
    {
        // The state must not be null, since equals is called on it. The checks are separate, so
        // each state acts on its own.
        if (state.equals(PlaybackState.stopped))
            try
            {
                stop();
            } catch (BasicPlayerException e)
            {
                e.printStackTrace();
            }
        if (state.equals(PlaybackState.paused))
        {
            // Set before pausing, so a buffer-ready event that arrives meanwhile does not resume.
            pausedByUser = true;
            try
            {
                pause();
            } catch (BasicPlayerException e)
            {
                e.printStackTrace();
            }
        }
        if (state.equals(PlaybackState.started))
        {
            pausedByUser = false;
            int g = getStatus();

            // Status 1 resumes and -1 or 2 starts a fresh play(). Any other status does nothing.
            if (1 == g)
                try
                {
                    resume();
                } catch (BasicPlayerException e)
                {
                    e.printStackTrace();
                }
            else if ((-1 == g) || (2 == g))
                play();
        }
    }

    private InputStream inputStream;

    /**
     * @param stream
     *            stream to play
     */
    public void setInputStream(InputStream stream)
    {
        inputStream = stream;
    }

    /**
     * Helper for pause
     */
    public Float pauseAndGetPosition()
    {
        // The current gain value is captured and then gain is set to 0.0. A NaN result means there
        // is no gain control or setGain failed, so callers should test the result with
        // Float.isNaN.
        if (super.hasGainControl())
        {
            Float position = new Float(super.getGainValue());
            try
            {
                super.setGain(0.0);
            } catch (BasicPlayerException e)
            {
                DebugLog.logMessage("KBasicPlayerException when try to set silence before seek");
                return new Float(Float.NaN);
            }
            return position;
        }
        return new Float(Float.NaN);
    }

    private Float pendingPosition = null;
    private boolean pendingSeek = false;

    /**
     * @param position
     *            value to apply once the line is ready
     * @param isSeek
     *            how the value is applied
     */
    public void setPending(Float position, boolean isSeek)
    {
        // A later call overwrites any pending value that has not been applied yet.
        pendingPosition = position;
        pendingSeek = isSeek;
    }

    /**
     * Apply pending position.
     */
    void applyPending()
    {
        // When isSeek is true, the value goes through setGain, and otherwise through setVolume. It
        // is cleared after one attempt, even when setGain fails and the failure is only logged.
        if (null != pendingPosition)
        {
            if (pendingSeek)
                try
                {
                    setGain(pendingPosition.doubleValue());
                } catch (BasicPlayerException e)
                {
                    DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.WARN);
                }
            else
                setVolume(pendingPosition.floatValue());
            pendingPosition = null;
        }
    }
}
