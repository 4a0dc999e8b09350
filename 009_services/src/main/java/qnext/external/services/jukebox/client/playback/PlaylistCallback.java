package qnext.external.services.jukebox.client.playback;

import java.util.Collection;

/**
 * Specific callback for getting the whole playlist
 */
public interface PlaylistCallback
{

    /**
     * Fires when the playlist is available
     * @param songs  the actual playlist
     * @param refresh whether a refresh is going to occur
     */ 
    void onPlaylist(Collection songs, boolean refresh);

}
