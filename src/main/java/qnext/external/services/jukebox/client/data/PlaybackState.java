/*
 * Closed set of playback states in the typesafe-enum style: the private constructor means only the
 * three static instances exist, so states can be compared with ==, and toString gives each one's
 * display label.
 */
package qnext.external.services.jukebox.client.data;

public class PlaybackState
{
    // --- Construction -----------------------------------------------------

    private PlaybackState( String text )
    {
        label = text;
    }


    // --- Operations -------------------------------------------------------

    @Override
    public String toString()
    {
        return label;
    }


    // --- Instances --------------------------------------------------------

    public static final PlaybackState stopped = new PlaybackState( "Stopped" );
    public static final PlaybackState paused = new PlaybackState( "Paused" );
    public static final PlaybackState started = new PlaybackState( "Started" );
    private String label;
}
