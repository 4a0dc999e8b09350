package com.bravirel.net;

import com.bravirel.logging.ListenerEvent;
import com.bravirel.logging.ListenerList;
import com.bravirel.net.client.channel.Channel;
import com.bravirel.net.client.channel.ChannelConfig;
import com.bravirel.net.client.channel.ChannelRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SessionClient extends BaseSession {

    private Protocol protocol;

    final InboundHandler   inboundHandler;
    final OutboundHandler  outboundHandler;
    final SenderHandler    senderHandler;
    final MessageHandler   messageHandler;
    final KeepAliveHandler keepAliveHandler;
    final RetryHandler     retryHandler;

    protected final SessionListener listeners;

    final SessionState sessionState = createSnapshot();

    private SessionSnapshot sessionSnapshot = new SessionSnapshot();

    private boolean recovering = false;

    private String host, clientId;
    private byte[] keyBytes;

    private ListenerList listenerSet;

    private Capability[] markers;
    private Limits limitsB, limitsA;

    private FallbackRoute fallbackRoute;
    private PrimaryRoute primaryRoute;

    private boolean connectedFlag = false;

    private Map pendingMap = new HashMap();

    private boolean secureMode;

    private byte[] sessionKey = new byte[4];

    private ClientListener listener;

    static Class ownerClass;

    private static String[] strings;

    private static final SecureRandom idRandom = new SecureRandom();

    static {
        String[] encoded = { "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        // each character is XORed with a five-step rolling mask
        for ( int n = 0; n < encoded.length; n++ ) {
            char[] chars = encoded[n].toCharArray();
            for ( int i = 0; i < chars.length; i++ ) {
                int mask;
                switch ( i % 5 ) {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 7;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 96;
                        break;
                    default:
                        mask = 55;
                        break;
                }
                chars[i] = ( char ) ( chars[i] ^ mask );
            }
            decoded[n] = new String( chars ).intern();
        }
        strings = decoded;
    }

    public static String normalizeKey( String key ) {
        return StringCodec.hash( key );
    }

    public SessionClient( String host, String key ) {
        this.host = host;
        clientId = StringCodec.hash( host );
        try {
            keyBytes = key.getBytes( strings[6] );
        }
        catch ( UnsupportedEncodingException ignored ) {
        }
        listenerSet = new ListenerList( ownerClass != null ? ownerClass : ( ownerClass = loadClass( strings[5] ) ) );
        listeners = ( SessionListener ) listenerSet.getProxy();
        inboundHandler   = new InboundHandler( this, newReader() );
        outboundHandler  = new OutboundHandler( this, newWriter() );
        senderHandler    = new SenderHandler( this, newCodec() );
        messageHandler   = new MessageHandler( this, newKeepAlive() );
        keepAliveHandler = new KeepAliveHandler( this, newRetryPolicy() );
        retryHandler     = new RetryHandler( this, newStore() );
        addListener( new SessionMonitor( this ) );
    }

    public Protocol getProtocol() throws IOException {
        synchronized ( this ) {
            if ( protocol == null ) {
                protocol = new Protocol( this );
            }
        }
        synchronized ( protocol ) {
            if ( !protocol.isConfigured() ) {
                ChannelConfig cfg = link.getChannelConfig( 13 );
                protocol.configure( cfg );
                protocol.start();
            }
            return protocol;
        }
    }

    public ChannelSession open( ChannelRequest target ) throws IOException {
        Channel channel = getProtocol().getChannelFactory().open( target );
        return new ChannelSession( this, channel );
    }

    public ChannelSession open( int signal, String extra ) throws IOException {
        Channel channel = getProtocol().getChannelFactory().open( signal, extra );
        return new ChannelSession( this, channel );
    }

    public FallbackRoute getFallbackRoute() {
        return fallbackRoute;
    }

    public PrimaryRoute getPrimaryRoute() {
        return primaryRoute;
    }

    public synchronized void setRoutes( PrimaryRoute primary, FallbackRoute fallback ) {
        primaryRoute = primary;
        fallbackRoute = fallback;
        if ( connected ) {
            link.setRoutes( primary, fallback );
            return;
        }
        connectedFlag = true;
    }

    public void setPrimaryRoute( PrimaryRoute route ) {
        this.setRoutes( route, fallbackRoute );
    }

    public void setFallbackRoute( FallbackRoute route ) {
        this.setRoutes( primaryRoute, route );
    }

    public void setListener( ClientListener listener ) {
        this.listener = listener;
    }

    public ClientListener getListener() {
        return listener;
    }

    public SessionLink getLogger() {
        return link;
    }

    public String getHost() {
        return host;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    Transport newTransport() {
        return new DefaultTransport( this );
    }

    SessionReader newReader() {
        return new DefaultSessionReader( this );
    }

    SessionWriter newWriter() {
        return new DefaultSessionWriter( this );
    }

    SessionCodec newCodec() {
        return new DefaultSessionCodec( this );
    }

    KeepAlive newKeepAlive() {
        return new DefaultKeepAlive( this );
    }

    RetryPolicy newRetryPolicy() {
        return new DefaultRetryPolicy( this );
    }

    SessionStore newStore() {
        return new DefaultSessionStore( this );
    }

    public void sendPing() throws NotConnectedException {
        ensureConnected();
        link.sendCommand( 7 );
    }

    public void subscribe( String name ) throws NotConnectedException {
        ensureConnected();
        senderHandler.subscribe( name );
    }

    public void unsubscribe( String name ) throws NotConnectedException {
        ensureConnected();
        senderHandler.unsubscribe( name );
    }

    public void publish( String name ) throws NotConnectedException {
        ensureConnected();
        senderHandler.publish( name );
    }

    public void setPriority( int priority ) throws NotConnectedException {
        ensureConnected();
        link.setPriority( priority );
    }

    public void flush() throws NotConnectedException {
        ensureConnected();
        synchronized ( sessionState ) {
            if ( keepAliveHandler.isBusy() ) {
                recovering = true;
                return;
            }
            SessionSnapshot prevSnapshot = sessionSnapshot;
            sessionSnapshot = new SessionSnapshot( sessionState.getSubscriptions() );
            SnapshotEntry[][] diff = sessionSnapshot.diff( prevSnapshot );
            SnapshotEntry[] sub = diff[0];
            SnapshotEntry[] unsub = diff[1];
            SnapshotEntry[] update = diff[2];
            int i = update.length;
            while ( --i >= 0 ) {
                update[i].getSubscription().refresh();
            }
            keepAliveHandler.submit( sub, unsub, update );
        }
    }

    public boolean tryCommit() {
        synchronized ( sessionState ) {
            if ( keepAliveHandler.isBusy() ) {
                return false;
            }
            sessionState.restore( sessionSnapshot );
            return true;
        }
    }

    SessionState createSnapshot() {
        return new SessionState();
    }

    public SessionState getSnapshot() throws NotConnectedException {
        ensureConnected();
        return sessionState;
    }

    public synchronized boolean isRunning() {
        return super.isRunning();
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public void addListener( SessionListener listener ) {
        listenerSet.add( listener );
    }

    public void removeListener( SessionListener listener ) {
        listenerSet.remove( listener );
    }

    public synchronized void connect( String host, int port ) throws IOException {
        secureMode = false;
        super.connect( host, port, buildHandshake() );
    }

    public synchronized void connectTls( String host, int port ) throws IOException {
        secureMode = true;
        super.connect( host, port, new Handshake( this ) );
    }

    void onStateChanged( int state ) {
        if ( secureMode ) {
            retryHandler.reconnect( host );
        }
    }

    public synchronized void disconnect() {
        if ( isRunning() ) {
            super.disconnect();
            connected = false;
        }
    }

    public void send( String host, OutboundMessage msgOut ) throws NotConnectedException {
        send( host, msgOut, new DeliveryInfo() );
    }

    public synchronized void send( String host, OutboundMessage msgOut, DeliveryInfo fragmentInfo )
            throws NotConnectedException {
        ensureConnected();
        messageHandler.send( host, msgOut, fragmentInfo );
    }

    public synchronized void sendMessage( String recipient, TransferMessage message, DeliveryInfo info )
            throws NotConnectedException {
        ensureConnected();
        messageHandler.sendMessage( recipient, message, info );
    }

    public synchronized void sendFrame( String recipient, OutboundFrame frame )
            throws NotConnectedException {
        ensureConnected();
        messageHandler.sendFrame( recipient, frame );
    }

    public synchronized void setOptions( Limits limitsA, Limits limitsB, Capability[] markers ) {
        if ( connected ) {
            senderHandler.setOptions( limitsA, limitsB, markers );
            return;
        }
        if ( limitsA != null ) {
            this.limitsA = limitsA;
        }
        if ( limitsB != null ) {
            this.limitsB = limitsB;
        }
        if ( markers != null ) {
            this.markers = markers;
        }
    }

    public void setLimitsA( Limits pair ) {
        setOptions( pair, null, null );
    }

    public void setLimitsB( Limits pair ) {
        setOptions( null, pair, null );
    }

    public void setMarkers( Capability[] markers ) {
        setOptions( null, null, markers );
    }

    public synchronized void ensureConnected() throws NotConnectedException {
        if ( !isConnected() ) {
            throw new NotConnectedException( clientId );
        }
    }

    synchronized void setHost( String host ) {
        this.host = host;
    }

    SessionSetting createConfig( int cfg ) {
        if ( cfg == 1 ) {
            SessionSetting config = new SessionSetting( cfg );
            config.setWindowSize( 11 );
            config.setMaxRetries( 999 );
            config.setTimeout( 8000 );
            config.setMaxPending( 999 );
            config.setDelay( 0 );
            return config;
        }
        if ( cfg == 2 ) {
            SessionSetting config = new SessionSetting( cfg );
            config.setWindowSize( 3 );
            config.setMaxRetries( 999 );
            config.setTimeout( 8000 );
            config.setMaxPending( 999 );
            config.setDelay( 0 );
            return config;
        }
        return null;
    }

    private Handshake buildHandshake() {
        Handshake handshake = new Handshake( this );
        handshake.setClientId( clientId );
        handshake.addCredential( StringCodec.encode( keyBytes ) );
        handshake.addCredential( strings[1] );
        handshake.setResource( strings[0] );
        handshake.setListener( listener );
        return handshake;
    }

    synchronized void resetSession() {
        keepAliveHandler.resume();
        if ( connectedFlag ) {
            link.setRoutes( primaryRoute, fallbackRoute );
            connectedFlag = false;
        }
        senderHandler.setOptions( limitsA, limitsB, markers );
        limitsA = limitsB = null;
        markers = null;
        sendSetting( 1 );
        sendSetting( 2 );
        sendSetting( 4 );
        startReader();
        setActive( true );
        listeners.sessionStarted( this );
    }

    synchronized void applyReply( Packet reply ) {
        host = reply.getSender();
        byte[] key = reply.getKey();
        if ( key != null ) {
            this.sessionKey = key;
        }
        FallbackRoute fallback = reply.getRoute();
        if ( fallback != null ) {
            fallback.setType( 4 );
            fallback.setVersion( 9 );
            this.fallbackRoute = fallback;
        }
    }

    private void sendSetting( int id ) {
        SessionSetting config = createConfig( id );
        if ( config != null ) {
            messageHandler.sendSetting( config );
        }
    }

    public String toString() {
        return strings[4] + host + "";
    }

    void onError( IOException ex ) {
        setActive( false );
        listeners.sessionFailed( this, ex );
    }

    void shutdown() throws IOException {
        link.close();
        keepAliveHandler.stop();
        keepAliveHandler.clear();
        senderHandler.close();
        outboundHandler.close();
        messageHandler.close();
        inboundHandler.close();
    }

    void dispatch( InboundMessage msgIn ) throws IOException {
        listeners.messageReceived( this, msgIn );
    }

    void dispatch( InboundFrame frameIn ) throws IOException {
        listeners.frameReceived( this, frameIn );
    }

    public Transfer newEntry( String command, Capability op ) {
        return new Transfer( this, getHost(), command, op, true );
    }

    protected void onExpired( Transfer op ) throws IOException {
        synchronized ( pendingMap ) {
            if ( op.isConnectable() ) {
                op.startTransfer();
                return;
            }
            TransferMessage msgOut = new TransferMessage( 2, op.getStreamType() );
            msgOut.setId( op.getId() );
            DeliveryInfo info = new DeliveryInfo();
            info.setMessageId( op.getId() );
            String to = op.getTarget();
            TransferKey key = new TransferKey( to, op.getId() );
            pendingMap.remove( key );
            sendMessage( to, msgOut, info );
        }
    }

    protected void onRetry( Transfer op ) throws IOException {
        synchronized ( pendingMap ) {
            long opId = op.getId();
            String to = op.getInitiator();
            TransferKey key = new TransferKey( to, opId );
            pendingMap.remove( key );
            TransferMessage msgOut = new TransferMessage( 1, op.getStreamType() );
            msgOut.setReason( 1 );
            msgOut.setId( opId );
            DeliveryInfo info = new DeliveryInfo();
            info.setMessageId( opId );
            sendMessage( to, msgOut, info );
        }
    }

    protected void onCancel( Transfer op ) throws IOException {
        synchronized ( pendingMap ) {
            long opId = op.getId();
            String to = op.getTarget();
            TransferKey key = new TransferKey( to, opId );
            pendingMap.remove( key );
        }
    }

    protected void onReply( Transfer op ) throws IOException {
        TransferMessage msgOut = new TransferMessage( 2, op.getStreamType() );
        msgOut.setId( op.getId() );
        DeliveryInfo info = new DeliveryInfo();
        info.setMessageId( op.getId() );
        String to = op.isInitiator() ? op.getTarget() : op.getInitiator();
        TransferKey key = new TransferKey( to, op.getId() );
        synchronized ( pendingMap ) {
            pendingMap.remove( key );
        }
        sendMessage( to, msgOut, info );
    }

    protected void onDelete( Transfer op ) throws IOException {
        synchronized ( pendingMap ) {
            if ( op.isInitiator() ) {
                op.cancelTimeout();
                op.begin();
                return;
            }
            String to = op.getInitiator();
            TransferKey key = new TransferKey( to, op.getId() );
            pendingMap.remove( key );
        }
    }

    protected void onFailure( Transfer op ) throws IOException {
        synchronized ( pendingMap ) {
            long opId = op.getId();
            String to = op.getTarget();
            TransferKey key = new TransferKey( to, opId );
            pendingMap.remove( key );
            if ( this instanceof PeerSessionClient ) {
                ( ( PeerSessionClient ) this ).notifyTransfer( opId, 2, to, 1 );
            }
        }
    }

    protected void onPrepare( Transfer op ) throws IOException {
        op.setProxied( true );
        synchronized ( pendingMap ) {
            String to = op.getInitiator();
            TransferKey key = allocateKey( to );
            op.setId( key.getId() );
            if ( op.isConnectable() ) {
                op.begin();
            }
            else {
                TransferMessage msgOut = new TransferMessage( 0, op.getStreamType() );
                msgOut.setId( op.getId() );
                DeliveryInfo info = new DeliveryInfo();
                info.setMessageId( op.getId() );
                msgOut.setStage( 1 );
                msgOut.setRequest( true );
                msgOut.setName( op.getName() );
                msgOut.setSize( op.getSize() );
                msgOut.setDescription( op.getDescription() );
                sendMessage( to, msgOut, info );
            }
            storePending( key, op );
        }
    }

    protected void onRequest( Transfer op ) throws IOException {
        TransferMessage msgOut = new TransferMessage( 0, op.getStreamType() );
        msgOut.setId( op.getId() );
        String to = null;
        DeliveryInfo info = new DeliveryInfo();
        info.setMessageId( op.getId() );
        if ( op.hasRelay() ) {
            msgOut.setAddress( op.getRelayAddress() );
            msgOut.setPort( op.getRelayPort() );
            msgOut.setRelayed( true );
        }
        else {
            msgOut.setLocalAddress( InetAddress.getLocalHost().getAddress() );
            msgOut.setAddress( InetAddress.getLocalHost().getAddress() );
            msgOut.setPort( op.getLocalPort() );
        }
        if ( op.isResponder() ) {
            to = op.getInitiator();
            msgOut.setStage( 1 );
            msgOut.setRequest( true );
            msgOut.setName( op.getName() );
            msgOut.setSize( op.getSize() );
            msgOut.setDescription( op.getDescription() );
        }
        else {
            to = op.getTarget();
            msgOut.setStage( 2 );
        }
        sendMessage( to, msgOut, info );
    }

    protected void onEvent( long id, int event, String data, int status ) {
        if ( event == 2 ) {
            synchronized ( pendingMap ) {
                TransferKey key = new TransferKey( data, id );
                Transfer op = findPending( key );
                if (op != null && op.isResponder()) {
                    pendingMap.remove( key );
                    op.abort();
                }
            }
        }
    }

    private void storePending( TransferKey key, Transfer op ) {
        synchronized ( pendingMap ) {
            pendingMap.put( key, new WeakReference( op ) );
        }
    }

    // packs 15 random nibbles above a zero low nibble
    protected long generateId() {
        long id = 0L;
        int i = 0;
        while (i < 14) {
            id = ( id | idRandom.nextInt( 16 ) ) << 4;
            ++i;
        }
        return id << 4;
    }

    private TransferKey allocateKey( String to ) {
        synchronized ( pendingMap ) {
            TransferKey key;
            do {
                key = new TransferKey( to, generateId() );
            }
            while ( pendingMap.containsKey( key ) );
            return key;
        }
    }

    private Transfer findPending( TransferKey key ) {
        synchronized ( pendingMap ) {
            Reference ref = ( Reference ) pendingMap.get( key );
            return ( Transfer ) (
                    ref == null ? null : ref.get() );
        }
    }

    private List snapshotPending() {
        List copy = new LinkedList();
        synchronized ( pendingMap ) {
            for ( Reference ref : ( Collection<Reference> ) pendingMap.values() ) {
                Transfer op = ( Transfer ) ref.get();
                if (op == null) continue;
                copy.add( op );
            }
            return copy;
        }
    }

    private void handleMessage( Packet frm, TransferMessage msg, DeliveryInfo ack ) {
        String from = frm.getSender();
        TransferKey key = new TransferKey( from, msg.getId() );
        synchronized ( pendingMap ) {
            Transfer op;
            switch ( msg.getType() ) {
                case 0: {
                    switch ( msg.getAction() ) {
                        case 1: {
                            if ( !pendingMap.containsKey( key ) ) {
                                Transfer op1 = new Transfer( this, from, getHost(), msg.getCapability(), false );
                                op1.setId( msg.getId() );
                                op1.setName( msg.getName() );
                                op1.setSize( msg.getSize() );
                                op1.setDescription( msg.getDescription() );
                                op1.setConnectable( false );
                                if ( msg.isRelayed() ) {
                                    byte[] trusted = msg.getRelayAddress();
                                    if ( trusted != null ) {
                                        op1.setConnectable( true );
                                        op1.setRelayed( true );
                                        op1.setRelayAddress( trusted );
                                        op1.setRelayPort( msg.getPort() );
                                    }
                                }
                                else {
                                    byte[] key2 = msg.getAddress();
                                    if ( key2 != null ) {
                                        op1.setConnectable( true );
                                        int algo = msg.getPort();
                                        op1.addCandidate( StringCodec.decodeText( key2 ), algo );
                                        key2 = msg.getLocalAddress();
                                        if ( key2 != null ) {
                                            op1.addCandidate( StringCodec.decodeText( key2 ), algo );
                                        }
                                        if ( msg.getRelayAddress() != null && !StringCodec.decodeText( msg.getRelayAddress() ).equals( strings[3] ) ) {
                                            op1.setProxied( true );
                                        }
                                    }
                                }
                                storePending( key, op1 );
                                ListenerEvent ev = new ListenerEvent( this );
                                ev.put( strings[2], op1 );
                                listeners.eventReceived( ev );
                            }
                            break;
                        }
                        case 2: {
                            op = findPending( key );
                            if ( op != null && op.isResponder() && op.isWaiting() ) {
                                if ( msg.isRelayed() ) {
                                    op.setRelayed( true );
                                    op.setRelayAddress( msg.getRelayAddress() );
                                    op.setRelayPort( msg.getPort() );
                                }
                                else {
                                    byte[] one = msg.getAddress();
                                    int two = msg.getPort();
                                    byte[] three = msg.getLocalAddress();
                                    op.addCandidate( StringCodec.decodeText( one ), two );
                                    op.addCandidate( StringCodec.decodeText( three ), two );
                                }
                                op.stopListening();
                                op.cancelTimeout();
                                try {
                                    op.connect();
                                    op.startTransfer();
                                }
                                catch ( IOException ignored ) {
                                    pendingMap.remove( key );
                                    op.cancel();
                                    op.notifyCancelled();
                                }
                            }
                            break;
                        }
                        case 3: {
                            op = findPending( key );
                            if ( op == null || !op.isInitiator() || !op.isStarted() || op.isClosed() || op.isFailed() )
                                break;
                            if ( msg.isRelayed() ) {
                                op.setRelayed( true );
                                op.setRelayAddress( msg.getRelayAddress() );
                                op.setRelayPort( msg.getPort() );
                            }
                            else {
                                byte[] one = msg.getAddress();
                                int two = msg.getPort();
                                byte[] three = msg.getLocalAddress();
                                op.addCandidate( StringCodec.decodeText( one ), two );
                                op.addCandidate( StringCodec.decodeText( three ), two );
                            }
                            op.cancelTimeout();
                            try {
                                op.connect();
                                op.startTransfer();
                            }
                            catch ( IOException ignored ) {
                                pendingMap.remove( key );
                                op.cancel();
                                op.notifyCancelled();
                            }
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    op = findPending( key );
                    if ( op == null || !op.isInitiator() )
                        break;
                    pendingMap.remove( key );
                    op.accept();
                    break;
                }
                case 2: {
                    op = findPending( key );
                    if ( op == null )
                        break;
                    if ( op.isConnectable() && !isRunning() ) {
                        break;
                    }
                    if ( op.isResponder() ) {
                        op.stopListening();
                    }
                    pendingMap.remove( key );
                    op.cancel();
                    op.notifyCancelled();
                    break;
                }
            }
        }
    }

    static Class loadClass( String name ) {
        try {
            return Class.forName( name );
        }
        catch ( ClassNotFoundException ex ) {
            throw new NoClassDefFoundError( ex.getMessage() );
        }
    }

    static void handleMessage( SessionClient client, Packet frm, TransferMessage msg, DeliveryInfo ack ) {
        client.handleMessage( frm, msg, ack );
    }

    static SessionSnapshot getSessionSnapshot( SessionClient client ) {
        return client.sessionSnapshot;
    }

    static boolean isRecovering( SessionClient client ) {
        return client.recovering;
    }

    static boolean setRecovering( SessionClient client, boolean recovering ) {
        client.recovering = recovering;
        return recovering;
    }

    static Handshake buildHandshake( SessionClient client ) {
        return client.buildHandshake();
    }

    static byte[] getKeyBytes( SessionClient client ) {
        return client.keyBytes;
    }

    static boolean setSecureMode( SessionClient client, boolean secureMode ) {
        client.secureMode = secureMode;
        return secureMode;
    }

    static Map getPendingMap( SessionClient client ) {
        return client.pendingMap;
    }

    static List snapshotPending( SessionClient client ) {
        return client.snapshotPending();
    }

}
