package qnext.peernode.video;

import java.util.Hashtable;

import qnext.services.api.PeerMenuAPI;
import qnext.services.api.UDPInterface;

/**
 * SessionManager - registers with the peer menu to handle the UDP peer to
 * peer sessions. Keeps information about who is handling each UDP peer to peer session.
 * 
 */
public final class UdpSessionManager implements UDPInterface
{
    /** client name to use when initializing UDP sessions */
    protected static final String CLIENT_NAME = "Qnext Video Conference";
    /** peer menu handle used to reach the UDP manager */
    private PeerMenuAPI peerMenuApi;
    /** Records of the targets that handle a session */
    private Hashtable sessionTargets = new Hashtable();
        
    /**
     * Initialize must be call once PeerMenuAPI is available to register the 
     * with the UDP support 
     * 
     * @param param peer menu access
     */
    protected void initialize( PeerMenuAPI param )
    {
        // Must run before openSession or closeSession, since both use peerMenuApi.
        this.peerMenuApi = param;
        // This one object is registered as the UDP client, and all callbacks are routed through
        // the map below.
        param.getUDPManager().registerClient( CLIENT_NAME, this );
    }

    /**
     * Set up the current UDP session.
     * 
     * @param handler handles incoming events for the session
     * @param streamType
     * @return newly created session id
     */
    protected int openSession( UDPInterface handler, 
            int streamType )
    {
            int sessionId = peerMenuApi.getUDPManager().initializeSession(
                    streamType, 
                    CLIENT_NAME, false );
            // A callback for this id that arrives before this put finds no handler and takes the
            // media-session path in sessionCallback.
            sessionTargets.put( new Integer( sessionId ), handler );
            return sessionId;
    }

    /**
     * Cleans up the udp session.
     * @param id the id to close
     */
    protected void closeSession( int id )
    {
        // Closes the session on the UDP manager before dropping the mapping.
        peerMenuApi.getUDPManager().closeSession( id );
        sessionTargets.remove( new Integer ( id ) );
    }
    
    /**
     * from UDPInterface acceptUser
     * @params allowAnyone to connect
     * @return true as connected
     */
    public boolean acceptUser(boolean allowAnyone)
    {
        // Every user is accepted, whatever allowAnyone says.
        return true;
    }

    /**
     * from UDPInterface sessionCallBack
     * @params id - 
     * @params result -
     */
    public void sessionCallback(int id, int result)
    {
        // lookup the handler
        UDPInterface handler = (UDPInterface)sessionTargets.get(
                new Integer( id ) );
        if ( handler != null )
            handler.sessionCallback( id, result );
        else
        {
            // Unknown ids are adopted by the current media session, so later data and close events
            // for the id reach it. With no media session, the callback is dropped.
            MediaSession session =
                VideoManager.getInstance().getCallManager().getTransmitter();
            if ( session != null )
            {
                // the session ID must have come initially from the other user
                // add it to the lookup table
                sessionTargets.put( new Integer( id ), session );
                session.registerSession ( id );
                session.sessionCallback(id, result);
            }
        }
    }
    
    /**
     * from UDPInterface parseUDPData
     */
    public void parseUDPData( int sessionId, byte [] data )
    {
        UDPInterface handler = (UDPInterface)sessionTargets.get(
                new Integer( sessionId ) );
        // Data for an unregistered id is dropped silently.
        if ( handler != null )
            handler.parseUDPData( sessionId, data );
    }
    
    /**
     * from UDPInterface sessionClosed
     */
    public void sessionClosed(int id ) {
        UDPInterface handler = (UDPInterface)sessionTargets.get(
                new Integer( id ) );
        // The mapping is kept after a close event. Only closeSession removes it.
        if ( handler != null )
            handler.sessionClosed( id );
    }
}
