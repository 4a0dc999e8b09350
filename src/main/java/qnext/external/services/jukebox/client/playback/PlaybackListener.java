package qnext.external.services.jukebox.client.playback;

/**
 * Callback for BufferedNetworkInputStream instances.
 */

public interface PlaybackListener
{

    /**
     * onBufferLevel receives fill percentages from BufferedNetworkInputStream, not these status
     * codes.
     */
    int STATUS_NONE = 0;
    int STATUS_READY = 1;
    int STATUS_WAITING = 2;
    int STATUS_DONE = 3;

    /**
     * Fires when buffer is ready
     * @param percentage percentage of buffer ready
     */ 
    void onBufferReady(int percentage);

    /**
     * Fires when buffer reached level
     * @param percentage level
     */ 
    void onBufferLevel(int percentage);

}
