package qnext.external.services.qnextmypc.jni;

/**
 * The Java side of the native server. Listener registration treats a native result of 0 as
 * success.
 */
public class KMyPCNativeServer {
    public final static int PROP_ID_REMOTE_KBD_PTR      = 1;
    public final static int PROP_ID_LOCAL_KBD_PTR      = 2;
    public final static int PROP_ID_FRAME_ON_DRAG      = 3;


    public final static int SET_ID_STR_CACHE_DIR        = 11;
    public final static int SET_ID_KILL_CLIENT_BY_NAME  = 12;

    public final static int SET_ID_CLIENT_PERMISSION    = 13;

    public final static int GET_ID_AUTH_CLIENT_COUNT    = 21;
    public final static int GET_ID_APP_MANAGER          = 22;

    public final static int EVENT_ID_NEW_CLIENT             = 31;
    public final static int EVENT_ID_REMOVE_CLIENT          = 32;
    public final static int EVENT_ID_DELETE_SHARED_ITEM     = 33;
    public final static int EVENT_ID_SERVER_CHANGE_STATE    = 34;

    public final static int SERVER_STATE_START          = 51;
    public final static int SERVER_STATE_STOP           = 52;
    public final static int SERVER_STATE_UNDEFINED      = 53;

    // Client ID that corresponds to all clients
    public final static int ID_ALL_CLIENTS = -1;


    public final static String FILE_EXT_CACHE = ".qn";
/**
 * 
 * @param clientSocket at accepted incoming connection
 * @param guiName client identifier string
 * @return an error code
 */
    public native int addClient( KMyPCNativeSocket clientSocket,
                                   String guiName );

    public native int startServer();

    public native void stopServer();
    
    /**
     * 
     * @return returns true if server is started or false otherwise.
     */
    public native boolean isServerStarted();

    public native int getProperty( int id );
    public native int setProperty( int id, int value );
    
    public native void killClients( int reason );
    
/**
 * 
 * @param id property string identifier
 * @param value non null string to set
 * @return Error code.
 */
    public native int serverSetPropertyString( int id, String value );

/**
 * 
 * @param id property string identifier
 * @return String value or NULL on Error
 */
    public native String serverGetPropertyString( int id );

    /**
     * Private: callers go through addListener and removeListener, which check the id first.
     */
    private native int registerNativeListener( int eventId, 
                                               NativeEventListener listener);
    private native int unRegisterNativeListener( int eventId, 
                                                 NativeEventListener listener);
    private native int[] getPosibleEvents();
    
    /**
     * Removes a native listener.
     * 
     * @param id - The id of the event to remove the listener for. 
     * @param listener A non-null reference to the listener to remove. 
     * @throws IdException if it was not possible to remove the listener
     */
    public void removeListener( int id, NativeEventListener listener ) throws IdException{
        // An unsupported id throws before native code is asked to remove anything.
        chekForNativeEvent( id );
        
        int ret = unRegisterNativeListener( id, listener );

        if( ret != 0 ){
            // Any non-zero native result is passed on inside the IdException.
            throw new IdException( ret );
        }
    }
    
    public void chekForNativeEvent( int id ) throws IdException{
        // The list is fetched from native code on every check. A null list means no id is
        // supported.
        int eventIDs[] = getPosibleEvents();
        
        boolean idIsSupported = false;
        
        if( null != eventIDs ){
            for( int i = 0; i < eventIDs.length; i++ ){
                if( id == eventIDs[i] ){
                    idIsSupported = true;
                    break;
                }
            }
        }
        
        if( !idIsSupported ){
            // Every unsupported id, including one checked against a null list, is reported with
            // code 12.
            throw new IdException( 12 );
            
        }
    }
    
    /**
     * Adds a native listener.
     * 
     * @param id - The id of the event to add the listener for.  
     * @param listener A non-null reference to the listener to add. 
     * @throws IdException if it was not possible to add listener.
     */
    public void addListener( int id, NativeEventListener listener ) throws IdException{
        // The id is checked first, so an unsupported id never reaches registerNativeListener.
        chekForNativeEvent( id );
        int ret = registerNativeListener( id, listener );

        if( ret != 0 ){
            throw new IdException( ret );
        }
        
    }
}
