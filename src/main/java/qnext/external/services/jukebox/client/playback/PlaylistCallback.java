package qnext.external.services.jukebox.client.playback;

import java.util.Collection;

/**
 * Callback through which a chunk stream asks for, or cancels, the chunks of the playing song
 */
public interface PlaylistCallback
{

    /**
     * Asks for the chunks, or cancels their requests
     * @param chunks  the ids of the chunks
     * @param request true to request them, false to cancel
     */ 
    void sendRequest(Collection chunks, boolean request);

}
