package qnext.external.services.jukebox.client.data;

/**
 * @stereotype Enumeration
 */
public class TimeoutReason
{
    // --- Construction -----------------------------------------------------
    
    private TimeoutReason( String message )
    {
        // The constructor is private, so the constants declared here are the only reasons.
        // toString returns the message.
        this.message = message;
    }


    // --- Operations -------------------------------------------------------
    
    @Override
    public String toString()
    {
        return message;
    }


    // --- Instances --------------------------------------------------------
    
    // No server data on client for 30 sec - maybe there is some problem
    public static final TimeoutReason noServerData = new TimeoutReason( "No server data for long time (30 sec)" );
    
    private String message;
}
