/*
 * Runs one shared service object that admits remote clients in two steps. First, an HTTP request
 * carrying a session ID is checked against the ClientManager and answered with an index page that
 * registers the session for an incoming connection. Then a child TCP socket for that session is
 * wrapped in a SecureSocket and handed to the native server together with an XML rights document.
 * Hosts that fail either step go into a BlackList, and they are taken out again when a check
 * succeeds. The native server reports events through onCallNative, and the server-state event adds
 * or removes the listeners for the other three event types. initialize must run before
 * performAction, isServerStarted or any client handling can have effect, and close stops the
 * server, unloads the library and closes the dialogs, in that order.
 */
package qnext.external.services.qnextmypc;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;

import org.w3c.dom.Element;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.gui.skinsupport.ComponentLayouts;
import qnext.external.services.common.gui.skinsupport.Marker;
import qnext.external.services.common.gui.skinsupport.SkinScreen;
import qnext.external.services.debug.Debug;
import qnext.external.services.debug.Debug.ErrorLevel;
import qnext.external.services.qnextmypc.dialog.DialogController;
import qnext.external.services.qnextmypc.dialog.DialogFactory;
import qnext.external.services.qnextmypc.dialog.MyPcConnectionDialog;
import qnext.external.services.qnextmypc.jni.ClientInfo;
import qnext.external.services.qnextmypc.jni.ClientRights;
import qnext.external.services.qnextmypc.jni.IdException;
import qnext.external.services.qnextmypc.jni.JavaMyPCLibrary;
import qnext.external.services.qnextmypc.jni.JavaMyPCServer;
import qnext.external.services.qnextmypc.jni.KMyPCNativeOptionPane;
import qnext.external.services.qnextmypc.jni.KMyPCNativeServer;
import qnext.external.services.qnextmypc.jni.KMyPCNativeSocket;
import qnext.external.services.qnextmypc.jni.NativeEventListener;
import qnext.external.services.qnextmypc.jni.ServerStateInfo;
import qnext.external.services.qnextmypc.jni.SharedItemDeleteInfo;
import qnext.external.services.qnextmypc.jni.XmlErrorResponse;
import qnext.external.services.qnextmypc.messages.Account;
import qnext.external.services.qnextmypc.messages.AccountManager;
import qnext.external.services.qnextmypc.messages.AccountManagerConfig;
import qnext.external.services.qnextmypc.messages.AccountName;
import qnext.external.services.qnextmypc.messages.AppList;
import qnext.external.services.qnextmypc.messages.ClientManager;
import qnext.external.services.qnextmypc.messages.ClientSession;
import qnext.external.services.qnextmypc.messages.HostInfo;
import qnext.external.services.qnextmypc.messages.MyPCException;
import qnext.external.services.qnextmypc.messages.MyPCResource;
import qnext.external.services.qnextmypc.messages.RemoteServiceException;
import qnext.external.services.qnextmypc.messages.SharedApplication;
import qnext.external.services.qnextmypc.messages.SharedControl;
import qnext.external.services.qnextmypc.util.CacheDirectory;
import qnext.external.services.qnextmypc.util.HttpSupport;
import qnext.external.services.qnextmypc.util.log.ServiceLog;
import qnext.external.services.qnextmypc.wwwroot.applet.data.ResourceIds;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.net.ProtocolException;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.net.SecureSocket;
import qnext.external.services.core.system.util.ApplicationState;
import qnext.external.services.util.io.text.TextFiles;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.external.services.util.security.item.BlackListEntry;
import qnext.external.services.util.security.list.BlackList;
import qnext.services.api.HTTPAPI;

/**
 * The MyPC class is an incoming service used to manipulate MyPC application.<br>
 */
public final class MyPCManager implements Marker, NativeEventListener {

    /**
     * Passed as the last argument of the Debug.log calls that report error ids and failed native
     * property updates.
     */
    private static final boolean DEBUG_ENABLED = false;
    /**
     * 200 * 1000 = 200000, given to registerIncomingConnection in sendIndexPage when a validated
     * HTTP session is registered for its follow-up TCP connection.
     */
    private static final int INCOMING_TIMEOUT = 200 * 1000;
    /**
     * These three Debug properties, with their defaults (5, and 10 * 60 * 1000 = 600000 for the
     * two times), configure the blackList built further down.
     */
    private static final int maxInvalidSsid = Debug.getIntProperty("MyPCMaxInvalidSSID", 5);
    private static final long blackListTimeout = Debug.getIntProperty("MyPCBlackListTimeOut", 10 * 60 * 1000);
    private static final long blackListDeltaTime = Debug.getIntProperty("MyPCBlackListDeltaTime", 10 * 60 * 1000);
    /**
     * Fallback bases for buildRedirectUrl. The alternate one is chosen only when every listener
     * port lies in 5335..5399, and MYPC_PAGE is appended after a slash.
     */
    private static final String DEFAULT_URL = "http://www.main-portal.example";
    private static final String ALTERNATE_URL = "http://www.alt-portal.example";
    private static final String MYPC_PAGE = "mypc.php";
    /**
     * Compared against client uids and native return codes, where 0 is the success or not-assigned
     * value.
     */
    private static final int ZERO = 0;

    /**
     * Creates the instance lazily. The method is synchronized on the class, so concurrent first
     * calls still produce a single manager.
     */
    public static synchronized MyPCManager getInstance() {
        if (instance == null) {
            instance = new MyPCManager();
        }
        return instance;
    }
    private HTTPAPI httpApi = null;
    /**
     * Set to true only as the last step of initialize. performAction, getConfigurationData,
     * isServerStarted and hideDialog read it to decide whether the managers exist yet.
     */
    private volatile boolean initialized;
    /**
     * config, accountManager and clientManager stay null until initialize builds them, and most
     * methods below dereference them without checks.
     */
    private AccountManagerConfig config = null;
    private final JavaMyPCLibrary nativeLibrary;
    private final KMyPCNativeServer nativeServer;
    /**
     * Guards creation of connectionDialog on the UI thread and the whole of confirmDisconnect,
     * including its modal wait.
     */
    private final Object stateLock = new Object();
    private MyPcConnectionDialog connectionDialog = null;
    private ClientManager clientManager = null;
    private AccountManager accountManager = null;
    /**
     * Raw configuration text kept so getConfigurationData can hand it back unchanged while the
     * service is not initialized.
     */
    private String accountsXml;

    /**
     * Only constructs the library and server objects. Loading happens later in loadNativeLibrary,
     * and the server is started by setServerEnabled.
     */
    private MyPCManager() {
        initialized = false;
        // QnextMyPCServerDll can't be had: its Java stand-in serves in its place
        nativeLibrary = new JavaMyPCLibrary();
        nativeServer = new JavaMyPCServer();
    }

    /**
     * Runs its checks in a fixed order: the server must be running, the host must not be
     * blacklisted, and the request must carry a non-zero session ID that ClientManager accepts.
     * Any failure is thrown to processHttp, which then blacklists the host. On success it records
     * the host as the client IP, clears the host's failures from the blacklist and logs client
     * event 7.
     */
    private ClientSession validateHttpSession(final String host, final HTTPConnect connect) throws RemoteServiceException {
        if (false == isServerStarted()) {
            throw new RemoteServiceException(1014);
        }
        BlackListEntry entry = null;
        // The blacklist is checked before the session ID is parsed, so a listed host is refused
        // without ever reaching the ClientManager.
        if (true == blackList.isBlacklisted(host)) {
            throw new MyPCException(1011,
                    ": " + host);
        }
        final int sessionId = HttpSupport.getSessionId(connect);
        // HttpSupport returns 0 when the request holds no session ID, and that is refused with
        // code 1015.
        if (sessionId == 0) {
            throw new MyPCException(
                    1015,
                    "No client session ID in HTTP request");
        }

        if (true == MyPCTrace.traceAuth) {
            MyPCTrace.trace("HTTPConnect parse: " + sessionId);
        }
        final ClientSession session = clientManager.validateSession(sessionId, 1);

        // A null or empty host leaves the IP unset and the blacklist untouched.
        if (null != host && host.length() > 0) {
            session.getProperties().setIp(host);
            blackList.remove(host);
        }
        ServiceLog.logClientEvent(7, session);

        return session;
    }

    /**
     * Returns the value of clientManager.login on success and a negative code on failure. A
     * RemoteServiceException with a positive code c yields -c, so a stopped server (1014) gives
     * -1014. A zero or negative code is returned as it is. Any other exception gives -3004. Every
     * outcome is traced when auth tracing is on.
     */
    final int serverAuthenticationRequest(final String name, final String password) {
        int result;

        try {
            if (false == isServerStarted()) {
                throw new RemoteServiceException(1014);
            }
            result = clientManager.login(name, password);
            ServiceLog.logMessageTexts(6, name, String.valueOf(result));
        } catch (RemoteServiceException rsEx) {
            int errorId = rsEx.getErrorCode();
            if (errorId > 0) {
                result = -errorId;
            } else {
                Debug.log("Invalid error id: " + errorId, ErrorLevel.INFO, DEBUG_ENABLED);
                result = errorId;
            }
            Debug.logExceptionAt(rsEx, ErrorLevel.WARN);
            ServiceLog.logWarning(rsEx);
        } catch (Exception ex) {
            Debug.logExceptionAt(ex, ErrorLevel.WARN);
            result = -3004;
            ServiceLog.logError(18, ex);
        }
        if (true == MyPCTrace.traceAuth) {
            MyPCTrace.trace("serverAuthenticationRequest return: " + result
                    + " for name: " + name);
        }
        return result;
    }

    /**
     * Returns true only when the index page was sent. errorCode starts at 3004 and is cleared only
     * after sendIndexPage succeeds. Any failure sends the reject page with the error code, closes
     * the HTTP session and, if a session had already been validated, removes it from the
     * ClientManager.
     */
    final boolean processHttp(final HTTPConnect connect) {
        ClientSession session = null;
        int errorCode = 3004;
        final String host = connect.request.getHost();
        try {
            session = validateHttpSession(host, connect);
            session.createHttpSession(connect);
            sendIndexPage(connect, session);
            errorCode = 0;
        } catch (RemoteServiceException rsEx) {
            // Only RemoteServiceException failures put the host in the blacklist. Other exceptions
            // are logged with code 3004 and leave the host unlisted.
            if (null != host) {
                if (true == MyPCTrace.traceAuth) {
                    MyPCTrace.trace("Add host in Black list: " + host);
                }
                blackList.add(host);
            }
            Debug.logExceptionAt(rsEx, ErrorLevel.INFO);
            errorCode = rsEx.getErrorCode();
            ServiceLog.logWarning(rsEx);
        } catch (Exception ex) {
            Debug.logExceptionAt(ex, ErrorLevel.WARN);
            errorCode = 3004;
            ServiceLog.logError(19, ex);
        }

        if (0 != errorCode) {
            // session is non-null only if validation returned, so removal covers failures in
            // createHttpSession or sendIndexPage, keeping a rejected session out of the
            // ClientManager.
            if (null != session) {
                try {
                    clientManager.removeClient(session);
                } catch (Exception ex) {
                    Debug.logExceptionAt(ex, ErrorLevel.WARN);
                }
            }
            sendRejectPage(connect, errorCode);
            connect.closeSession();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds an XML document rooted at a "Rights" element and filled by ClientRights from the
     * session and its uid, then returns it as a string. A uid of 0 is refused. That refusal and
     * any XML failure are both wrapped into a RemoteServiceException with code 3004 that carries
     * the session in its message.
     */
    private static String buildClientRights(
            final ClientSession session) throws RemoteServiceException {
        try {
            final Element element = XmlUtil.createElement("Rights");
            final int uid = session.getUid();
            if (ZERO == uid) {
                throw new IllegalStateException("Invalid CUID: " + session);
            }

            final ClientRights rights = new ClientRights(session, uid);
            rights.appendTo(element);
            return XmlUtil.documentToString(element.getOwnerDocument());
        } catch (Exception ex) {
            Debug.logExceptionAt(ex, ErrorLevel.INFO);
            throw new RemoteServiceException(
                    3004,
                    "Cannot build proper permissions for a client: "
                    + session,
                    ex);
        }
    }

    /**
     * Always answers with the reject page and code 1007 and returns true. Unlike processHttp, it
     * leaves the HTTP session open.
     */
    final boolean processValidationFailure(final HTTPConnect connect) {
        Debug.log("Received processValidationFailure", Debug.ErrorLevel.INFO, true);
        sendRejectPage(connect, 1007);
        return true;
    }

    /**
     * The host is read from the socket before connecting, so a RemoteServiceException or
     * ProtocolException can blacklist the address. ProtocolException is recorded as code 1018. Any
     * other Throwable, including UnsatisfiedLinkError from native code, clears host so the address
     * is not blacklisted. The error code is only logged, and on any failure the socket and HTTP
     * session are closed.
     */
    final void processChildConnection(final HTTPConnect connect, final int connectionUid, final Socket socket) {
        String host = null;
        boolean ok = false;
        int errorCode = 3004;

        try {
            host = socket.getInetAddress().getHostAddress();
            connectTcpClient(host, connect, connectionUid, socket);
            ok = true;
        } catch (RemoteServiceException rsEx) {
            Debug.logExceptionAt(rsEx, ErrorLevel.INFO);
            errorCode = rsEx.getErrorCode();
            ServiceLog.logWarning(rsEx);
        } catch (ProtocolException ex) {
            Debug.logExceptionAt(ex, ErrorLevel.WARN);
            errorCode = 1018;
            ServiceLog.logError(16, ex);
        } catch (Throwable ex) {
            ServiceLog.logError(20, ex);
            Debug.logExceptionAt(ex, ErrorLevel.WARN);
            host = null;
        }

        if (false == ok) {
            if (null != host) {
                blackList.add(host);
            }
            try {
                Debug.log("Error id: " + errorCode, ErrorLevel.INFO, DEBUG_ENABLED);
                socket.close();
                connect.closeSession();
            } catch (Exception ex) {
                Debug.logExceptionAt(ex, ErrorLevel.WARN);
            }
        }
    }

    /**
     * Rebuilds the rights XML for the session and pushes it to native property 13. A non-zero
     * native result is only logged, so callers cannot tell whether the native side took the
     * update.
     */
    private void updateNativeClient(final ClientSession session) throws RemoteServiceException {
        final String permissions = buildClientRights(session);
        logNativeTrace("Update: ", permissions);

        final int serverSetPropertyString = nativeServer.serverSetPropertyString(
                13, permissions);
        if (serverSetPropertyString != 0) {
            Debug.log("serverSetPropertyString failed: "
                    + serverSetPropertyString + " for client: " + session,
                    Debug.ErrorLevel.INFO, DEBUG_ENABLED);
        }
    }

    /**
     * Admits a TCP connection in this order: server running, host not blacklisted, session valid
     * for connectionUid, IP recorded, host cleared from the blacklist. Then the socket is wrapped
     * in a SecureSocket set to mode 1 and a KMyPCNativeSocket, the client is required in
     * ClientManager, and the socket is given to the native server with the rights XML. A non-zero
     * addClient result closes the native socket and throws 3004, which makes
     * processChildConnection close the raw socket and blacklist the host.
     */
    private void connectTcpClient(final String host, final HTTPConnect connect, final int connectionUid, final Socket socket) throws RemoteServiceException, IOException, ProtocolException, UnsatisfiedLinkError {
        if (true == MyPCTrace.traceApi || MyPCTrace.traceAuth) {
            MyPCTrace.trace("MyPC: Process the TCP/IP connection. The uidSessionHttp is:" + connectionUid + " from: " + host);
        }

        if (false == isServerStarted()) {
            throw new RemoteServiceException(
                    1014,
                    "Try to make TCP connection when server is not enabled");
        }

        if (true == blackList.isBlacklisted(host)) {
            throw new MyPCException(1012, "The address " + host + " is blacklisted");
        }

        // Uses validation mode 2 here, where the HTTP path uses 1, for the connection uid the HTTP
        // step registered.
        final ClientSession session = clientManager.validateSession(connectionUid, 2);
        if (null != host && host.length() > 0) {
            session.getProperties().setIp(host);
        }
        blackList.remove(host);

        if (true == MyPCTrace.traceAuth) {
            MyPCTrace.trace("The client session was validated: " + session);
        }

        KMyPCNativeSocket nativeSocket = null;
        SecureSocket secureSocket = null;

        secureSocket = new SecureSocket(socket);
        secureSocket.setMode(1);
        nativeSocket = new KMyPCNativeSocket(secureSocket, connect);

        clientManager.requireClient(connectionUid);

        if (true == MyPCTrace.traceAuth) {
            MyPCTrace.trace("Register Connection UID: " + connectionUid);
        }
        ServiceLog.logClientEvent(8, session);

        final String permissions = buildClientRights(session);

        if (true == MyPCTrace.traceAuth) {
            MyPCTrace.trace("Trying to add new native client: " + session);
        }

        logNativeTrace("Send to native client: " + session + "\n", permissions);
        final int addClient = nativeServer.addClient(nativeSocket, permissions);
        if (ZERO != addClient) {
            nativeSocket.close();
            throw new RemoteServiceException(
                    3004,
                    "Add client to native failed: "
                    + addClient);
        }
        if (true == MyPCTrace.traceAuth) {
            MyPCTrace.trace("The new native client was added.");
        }
    }

    /**
     * Same answer as isServerStarted, so it is false before initialize or while the library is not
     * loaded.
     */
    final boolean isEnabled() {
        return isServerStarted();
    }

    /**
     * Does nothing until initialize has finished. Otherwise it tries to load the native library
     * and shows the dialog controller whether or not the load succeeded. The controller is created
     * once, with a ServiceModel wired to this manager and its account and client managers, and it
     * is reused until hideDialog clears it. Exceptions are printed rather than propagated.
     */
    final void performAction() {
        if (false == initialized) {
            Debug.log("Service is not initialized completely yet", Debug.ErrorLevel.INFO, false);
            return;
        }

        if (true == MyPCTrace.testCommonDlg) {
            KMyPCNativeOptionPane.runSelfTests();
        }

        loadNativeLibrary();

        try {
            if (null == dialogController) {
                dialogController = DialogFactory.createFallbackController(httpApi.skin);
                dialogController.setHost(new ServiceModel(httpApi,
                        this.config, this, this.accountManager,
                        this.clientManager));
            }
            dialogController.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * accountsXml is stored before the api checks, so a rejected call still changes what
     * getConfigurationData returns while initialized stays false. Skin-dependent setup runs first,
     * then the connection dialog is queued for the UI thread. If the XML is absent or does not
     * parse, a default AccountManager is used. When the config asks for launch the server is
     * started, and only after that is initialized set.
     */
    final synchronized void initialize(final String accountsXml, final HTTPAPI api) throws IllegalStateException {
        this.accountsXml = accountsXml;
        if (null == api) {
            throw new IllegalArgumentException("Invalid http api: " + api);
        }
        if (null == api.skin) {
            throw new IllegalArgumentException("Invalid skin api: " + api.skin);
        }
        this.httpApi = api;

        MyPcConnectionDialog.ensureFrameLoaded(this.httpApi.skin, this);

        SkinScreen.initDefaults(httpApi.skin.getUtility());
        KMyPCNativeOptionPane.setSkinAPI(httpApi.skin);

        MyPCResource.init(this.httpApi.skin);

        // Runs later on the UI thread, so connectionDialog can still be null right after
        // initialize returns. stopNativeServer and closeDialogs check for null for that reason.
        ComponentLayouts.invokeLater(new Runnable() {
            public void run() {
                synchronized (stateLock) {
                    if (null == connectionDialog) {
                        connectionDialog = new MyPcConnectionDialog(httpApi.skin);
                    }
                }
            }
        });

        config = new AccountManagerConfig();
        if (null != accountsXml) {
            try {
                accountManager = config.fromXml(accountsXml);
            } catch (Exception ex) {
                Debug.logExceptionAt(ex, ErrorLevel.WARN);
            }
        } else {
            Debug.log("Parse string is null. Default values will be used", Debug.ErrorLevel.INFO, false);
        }
        if (null == accountManager) {
            accountManager = new AccountManager();
        }
        clientManager = new ClientManager(accountManager);

        // At this point no dialog controller can exist, because performAction refuses to run
        // before initialized is set, so the fireDialogChanged inside setServerEnabled does nothing
        // here.
        if (config.isLaunch()) {
            setServerEnabled(true);
        }
        initialized = true;
    }

    /**
     * Before initialization it returns the last string passed to initialize (null if none). After
     * initialization the current accounts are serialized through config.
     */
    final String getConfigurationData() {
        final String xml;
        if (initialized) {
            xml = config.toXml(this.accountManager);
        } else {
            xml = this.accountsXml;
        }
        return xml;
    }

    /**
     * Refuses colour depths other than 8, 16, 24 or 32 bits with message 5 before touching the
     * library. The listener for event 34, which onCallNative routes to handleServerState, is
     * registered only on a fresh load, so repeated calls do not add it twice. Message 8 is shown
     * whenever the library ends up not loaded.
     */
    private synchronized boolean loadNativeLibrary() {
        if (false == isColorDepthSupported()) {
            KMyPCNativeOptionPane.showMessageById(5);
            return false;
        }

        boolean loaded = nativeLibrary.isLoaded();
        if (false == loaded) {
            loaded = nativeLibrary.load();

            if (true == loaded) {
                ServiceLog.logInfo(2);
                try {
                    nativeServer.addListener(34, this);
                } catch (IdException ex) {
                    Debug.logExceptionAt(ex, ErrorLevel.WARN);
                }
            }
        }
        if (false == loaded) {
            KMyPCNativeOptionPane.showMessageById(8);
        }

        return loaded;
    }

    /**
     * No-op when the library is not loaded. Otherwise the event-34 listener is removed before
     * unloading so no server-state callback targets an unloaded library.
     */
    private synchronized void unloadNativeLibrary() {
        if (false == nativeLibrary.isLoaded()) {
            return;
        }

        try {
            nativeServer.removeListener(34, this);
        } catch (IdException ex) {
            Debug.logExceptionAt(ex, ErrorLevel.WARN);
        }

        nativeLibrary.unload();
        ServiceLog.logInfo(3);
    }

    /**
     * Returns 0 when the server starts or is already running, and 16 when the library is not
     * loaded. It returns 11, after showing message 12, when the cache directory cannot be created
     * or the server rejects it. Any other non-zero startServer code is reported and returned. The
     * cache directory is created before the start but sent as property 11 only after it, and the
     * frame-on-dragging setting is then pushed because applyFrameOnDragging reaches the native
     * side only while the server is running.
     */
    private synchronized int startNativeServer() {
        if (false == nativeLibrary.isLoaded()) {
            return 16;
        }

        if (true == nativeServer.isServerStarted()) {
            return 0;
        }
        final String cacheDir = CacheDirectory.createCacheDirectory(this.httpApi.getAccountPath());
        if (null == cacheDir) {
            KMyPCNativeOptionPane.showMessageById(12);
            return 11;
        }

        final int startServer = nativeServer.startServer();
        if (startServer != 0) {
            reportNativeError(startServer);
            return startServer;
        }

        {
            final int result = nativeServer.serverSetPropertyString(
                    11, cacheDir);
            if (ZERO != result) {
                Debug.log("Native server reject cache directory: "
                        + cacheDir + "; error: " + result,
                        Debug.ErrorLevel.WARN, true);
                KMyPCNativeOptionPane.showMessageById(
                        12);
                return 11;
            }
        }
        applyFrameOnDragging(config.isFrameOnDragging());
        return 0;
    }

    /**
     * Returns 16 when the library is not loaded, otherwise closes the connection dialog and calls
     * stopServer up to twice. It returns 1 if the server still reports running after the second
     * attempt, and 0 otherwise.
     */
    private synchronized int stopNativeServer() {
        if (false == nativeLibrary.isLoaded()) {
            return 16;
        }

        if (null != connectionDialog) {
            connectionDialog.requestClose(false);
        }

        if (nativeServer.isServerStarted()) {
            nativeServer.stopServer();
        }
        if (nativeServer.isServerStarted()) {
            Debug.log("Cannot stop server properly first time", Debug.ErrorLevel.WARN, true);
            nativeServer.stopServer();
        }
        if (true == nativeServer.isServerStarted()) {
            Debug.log("Cannot stop server properly second time", Debug.ErrorLevel.WARN, true);
            return 1;
        }
        return 0;
    }

    /**
     * result stays 1 when the library fails to load. A failed start is logged and followed by
     * stopNativeServer to undo a partial start while still returning the start code. For example,
     * a missing cache directory returns 11. A Throwable is swallowed, leaving the last assigned
     * result. The dialog model is notified in every case.
     */
    final synchronized int setServerEnabled(boolean enable) {
        int result = 1;
        try {
            if (true == enable) {
                if (loadNativeLibrary()) {
                    result = startNativeServer();
                    if (result != 0) {
                        ServiceLog.logMessageAt(Level.WARNING, 15, Integer.toString(result));
                        stopNativeServer();
                    }
                }
            } else {
                result = stopNativeServer();
            }
        } catch (Throwable ex) {
            Debug.logExceptionAt(ex, ErrorLevel.WARN);
        }
        fireDialogChanged();
        return result;
    }

    /**
     * False until initialize has completed and the library is loaded, whatever the native server
     * reports.
     */
    final synchronized boolean isServerStarted() {
        if (true == nativeLibrary.isLoaded() && initialized) {
            return nativeServer.isServerStarted();
        } else {
            return false;
        }
    }

    /**
     * Always stores the flag in config so it survives restarts. It is sent to native property 3 as
     * 1 or 0 only while the server is running.
     */
    private void applyFrameOnDragging(final boolean enabled) {
        config.setFrameOnDragging(enabled);
        if (true == nativeServer.isServerStarted()) {
            nativeServer.setProperty(3,
                    enabled ? 1
                    : 0);
        }
    }

    /**
     * Only 8, 16, 24 and 32 pass. A depth of 15, for example, makes loadNativeLibrary refuse to
     * load.
     */
    private boolean isColorDepthSupported() {
        boolean supported;
        final int depth = CacheDirectory.getColorDepth();
        if (8 == depth || 16 == depth || 24 == depth || 32 == depth) {
            supported = true;
        } else {
            supported = false;
        }

        return supported;
    }

    /**
     * A zero code is ignored, so only real failures reach the native option pane.
     */
    private void reportNativeError(final int errorCode) {
        if (0 == errorCode) {
            return;
        }

        KMyPCNativeOptionPane.reportErrorCode(errorCode);
    }

    /**
     * Needs the HTTP session that createHttpSession made, because its ID goes into the page and
     * the incoming-connection registration. If index.htm cannot be read it throws 3005, and a
     * refused registration throws 1017. The session becomes STATE_REDIRECT_AUTHORIZED only after
     * registration succeeds, and then the response is committed and client event 9 logged.
     */
    private void sendIndexPage(final HTTPConnect connect, final ClientSession session) throws RemoteServiceException {
        final int sessionId = session.getHttpSession().getId();

        final String page = httpApi.readHTML(getClass(), "index.htm");
        if (null == page) {
            throw new RemoteServiceException(3005, "main index.htm");
        }
        HttpSupport.sendPage(page, buildRedirectUrl(connect.getListenerPorts()), connect, sessionId);

        if (false == connect.registerIncomingConnection(sessionId, INCOMING_TIMEOUT)) {
            throw new MyPCException(1017);
        }

        if (true == MyPCTrace.traceAuth) {
            MyPCTrace.trace("The autorized client was register for IncomingConnection: " + sessionId);
        }
        session.setState(ClientSession.STATE_REDIRECT_AUTHORIZED);
        connect.response.commit(false);
        ServiceLog.logClientEvent(9, session);
    }

    /**
     * allAlternatePorts is true only for a non-empty array whose every port is in 5335..5399:
     * {5335, 5399} gives true, {5335, 80} gives false, and {} gives false. The configured URLMY
     * wins unless it is null or equals URLUK ignoring case, in which case the matching fallback
     * plus MYPC_PAGE is used. A configured URL that does not match the port kind is only logged
     * and still returned.
     */
    private String buildRedirectUrl(int[] ports) {
        boolean allAlternatePorts;

        allAlternatePorts = ports.length > 0;
        for (int i = 0; i < ports.length; i++) {
            allAlternatePorts = allAlternatePorts && (ports[i] >= 5335 && ports[i] < 5400);
        }
        String url = this.httpApi.getURL("URLMY");
        if (null == url || url.equalsIgnoreCase(this.httpApi.getURL("URLUK"))) {
            Debug.log("Cannot find valid redirect url: " + url,
                    Debug.ErrorLevel.WARN, false);
            url = (allAlternatePorts ? ALTERNATE_URL : DEFAULT_URL) + "/" + MYPC_PAGE;
        } else {
            if (url.startsWith(ALTERNATE_URL) != allAlternatePorts) {
                Debug.log("MyPC ports (" + Debug.formatIntArray(ports) + ") are not for this URL: "
                        + url, Debug.ErrorLevel.INFO, false);
            }
        }
        if (true == MyPCTrace.traceAuth) {
            MyPCTrace.trace("Prepare redirect URL: " + url + "; ports: " + Debug.formatIntArray(ports));
        }
        return url;
    }

    /**
     * Commits the redirect body when HttpSupport builds one from reject.htm, otherwise commits an
     * empty response. Closing the session is left to the caller.
     */
    private void sendRejectPage(final HTTPConnect connect, final int errorCode) {
        final String url = buildRedirectUrl(connect.getListenerPorts());
        final String body = HttpSupport.sendRedirect(httpApi.readHTML(getClass(), "reject.htm"),
                errorCode, url, connect);
        if (null != body) {
            connect.response.commit(body, false);
        } else {
            connect.response.commit(false);
        }
        ServiceLog.logMessageText(10, String.valueOf(errorCode));
    }
    /**
     * Field initializers run before the constructor body wherever they appear, so the blacklist
     * exists before any request arrives and is built from the three Debug-property values read
     * above.
     */
    private BlackList blackList = new BlackList(2,
            blackListTimeout, blackListDeltaTime, maxInvalidSsid);
    /**
     * Read and written only inside the class-synchronized getInstance.
     */
    private static MyPCManager instance;
    /**
     * Created in performAction and cleared by hideDialog. fireDialogChanged copies it into a local
     * before use so a concurrent clear cannot hit it mid-call.
     */
    private DialogController dialogController;

    /**
     * Passes -1 where killClient passes a single client uid.
     */
    final void killAllClients() {
        if (MyPCTrace.traceManage) {
            MyPCTrace.trace("Request kill all clients");
        }
        nativeServer.killClients(-1);
    }

    final void killClient(final int uid) {
        if (MyPCTrace.traceManage) {
            MyPCTrace.trace("Request kill client: " + uid);
        }
        nativeServer.killClients(uid);
    }

    /**
     * Gets application iterator for applications shared by user.<br>
     *
     * @return applications for shared to service applications iterator
     */
    final Iterator getSharedAppIterator() {
        // Parses the XML from native property 22 into an AppList. A null property yields an
        // iterator over an empty list.
        final AppList list = new AppList();
        final String xml = nativeServer.serverGetPropertyString(
                22);
        if (xml != null) {
            list.loadXml(xml);
        }
        return list.iterator();
    }

    /**
     * Apply client and settings properties.
     *
     * @param session client session to be changed
     * @param controls control settings for client
     * @param info host properties for the client
     * @param action the action for client
     */
    final void applyClientAction(
            final ClientSession session,
            final SharedControl controls,
            final HostInfo info,
            int action) {
        // info must be null. Action 5 kills every native client, whatever session is given.
        // Actions 3 and 4 need a session the ClientManager holds, and any other action is refused.
        // A mismatch between uid and state is only logged. Action 3 updates permissions and, for a
        // non-zero uid, pushes the rights natively. Action 4 removes a uid-0 session from the
        // ClientManager or kills the native client.
        if (null != info) {
            throw new IllegalArgumentException("Not implemented properties change");
        }

        if (5 == action) {
            if (null != session) {
                Debug.log("All clients will be disconnected, not only given: "
                        + session, Debug.ErrorLevel.INFO, true);
            }
            killAllClients();
        } else {
            if (action != 4 && action != 3) {
                throw new IllegalArgumentException("Invalid action: " + action);
            }
            if (null == session) {
                throw new IllegalArgumentException(
                        "Cannot perform action:"
                        + action + " for null client");
            }
            if (false == clientManager.containsClient(session)) {
                throw new IllegalArgumentException(
                        "Cannot perform action:"
                        + action + " for not existing client: " + session);
            }
            final int uid = session.getUid();
            final int state = session.getState();
            // 1 for sessions in STATE_HTTP_AUTHORIZED or STATE_ACTIVE and 0 for all others. It is
            // used only for the consistency logs below.
            final int stateValid = (state == ClientSession.STATE_HTTP_AUTHORIZED
                    || state == ClientSession.STATE_ACTIVE)
                    ? 1 : 0;
            if (0 == uid) {
                if (stateValid != 0) {
                    Debug.log("Invalid CUID for valid state: " + session,
                            Debug.ErrorLevel.WARN, true);
                }
            } else {
                if (0 == stateValid) {
                    Debug.log("Invalid state for valid CUID: " + session,
                            Debug.ErrorLevel.INFO, true);
                }
            }

            if (action == 3) {
                try {
                    clientManager.updatePermissions(session, controls, info);
                    if (ZERO != uid) {
                        updateNativeClient(session);
                        {
                            final String permissions = buildClientRights(session);
                            logNativeTrace("Update: ", permissions);
                            final int serverSetPropertyString = nativeServer.serverSetPropertyString(
                                    13, permissions);
                            if (serverSetPropertyString != 0) {
                                Debug.log("serverSetPropertyString failed: "
                                        + serverSetPropertyString + " for client: " + session,
                                        Debug.ErrorLevel.INFO, DEBUG_ENABLED);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Debug.logExceptionAt(ex, ErrorLevel.WARN);
                    // Falling back to action 4 disconnects a client whose permissions could not be
                    // updated, rather than leaving it with its old rights.
                    action = 4;
                }
            }

            if (action == 4) {
                // A uid of 0 means the session never got a native uid, so it can only be dropped
                // from the ClientManager.
                if (ZERO == uid) {
                    clientManager.removeClient(session);
                } else {
                    killClient(uid);
                }
            }
        }
    }

    /**
     * Compares the accounts by identity, so an equal but distinct object still goes through the
     * update. Clients are looked up by the old account ID after the manager is updated. A changed
     * account disconnects its clients, using action 5 when their count equals countClients(null)
     * and action 4 otherwise. Changed controls alone apply action 3 with the new controls. Each
     * client's failure is logged so the rest are still handled.
     */
    final void updateAccount(final Account oldAccount,
            final Account newAccount) {
        if (oldAccount == newAccount) {
            Debug.log("Try to update with equal account: " + oldAccount,
                    Debug.ErrorLevel.INFO, false);
            return;
        }
        accountManager.updateAccount(oldAccount, newAccount);
        final AccountName accountName = oldAccount.getAccountId();
        final Collection collection = clientManager.getClients(accountName);
        if (true == collection.isEmpty()) {
            if (MyPCTrace.traceManage) {
                MyPCTrace.trace("The list of client for changed account is empty: "
                        + clientManager);
            }
            return;
        }
        final boolean accountChanged = !oldAccount.matches(newAccount);
        final SharedControl oldControl = oldAccount.getControls();
        final SharedControl newControl = newAccount.getControls();
        final boolean controlChanged = !oldControl.equals(newControl);

        if (false == accountChanged && false == controlChanged) {
            if (MyPCTrace.traceManage) {
                MyPCTrace.trace("No need clients update. Nothing is changed in the account"
                        + oldAccount);
            }
            return;
        }

        final Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            try {
                final ClientSession session = (ClientSession) iterator.next();
                if (accountChanged) {
                    applyClientAction(session, null, null,
                            (collection.size() == clientManager.countClients(null))
                            ? 5 : 4);
                } else if (true == controlChanged) {
                    applyClientAction(session, newControl, null, 3);
                }
            } catch (Exception ex) {
                Debug.logExceptionAt(ex, ErrorLevel.WARN);
            }
        }
    }

    /**
     * The account is removed first, then its clients are disconnected. A null account ID makes
     * removeClientsByAccount throw after the account is already gone.
     */
    final void removeAccount(final Account account) {
        accountManager.removeAccount(account);
        removeClientsByAccount(account.getAccountId());
    }

    /**
     * The field is cleared before hide so later fireDialogChanged calls see no controller. hide is
     * skipped before initialization.
     */
    private void hideDialog() {
        if (null != dialogController) {
            final DialogController tmp = dialogController;
            dialogController = null;
            if (true == initialized) {
                tmp.hide();
            }
        }
    }

    /**
     * Passes true to requestClose, where stopNativeServer passes false.
     */
    final void closeDialogs() {
        hideDialog();
        if (null != connectionDialog) {
            connectionDialog.requestClose(true);
        }
    }

    /**
     * Applies action 4 to each client of the account, so each one is either dropped from the
     * ClientManager or killed natively, depending on its uid.
     */
    private void removeClientsByAccount(final AccountName accountName) {
        if (null == accountName) {
            throw new IllegalArgumentException("Cannot remove clients by null account ID!");
        }

        final Collection collection = clientManager.getClients(accountName);
        if (true == collection.isEmpty()) {
            return;
        }

        for (final ClientSession session : (Collection<ClientSession>) collection) {
            applyClientAction(session, null, null, 4);
        }
    }

    /**
     * Returns 0 at once when the config accepts connections without asking. Otherwise it shows the
     * account name and IP and waits for a choice: 1 returns 0, 2 also turns on accepting without
     * asking and then returns 0, 3 returns 1005, and anything else returns 1007, with choices
     * other than 0 logged. The wait happens under stateLock, so concurrent native events queue
     * behind an open dialog.
     */
    private int confirmDisconnect(final ClientSession session) {
        int result;

        synchronized (stateLock) {
            if (config.isAcceptNoAsk()) {
                result = 0;
            } else {
                final String text = MessageFormat.format(
                        MyPCResource.getString(MyPCResource.CONNECTION_USER),
                        new String[]{
                            session.getAccount().getName(),
                            session.getProperties().getIp()});
                int choice = connectionDialog.showAndWait(text);
                if (choice == 2) {
                    config.setAcceptNoAsk(true);
                    fireDialogChanged();
                    choice = 1;
                }

                if (1 == choice) {
                    result = 0;
                } else if (3 == choice) {
                    result = 1005;
                } else {
                    if (0 != choice) {
                        Debug.log("Invalid dlg result: " + choice,
                                ErrorLevel.WARN, false);
                    }
                    result = 1007;
                }
            }
        }
        return result;
    }

    /**
     * Response on shared item delete.
     *
     * @param xml information about application window
     * @return the success response
     */
    private XmlErrorResponse handleSharedItemDelete(final String xml) {
        // Always answers with error 0. A SharedApplication carrying only the window ID from the
        // event is applied to every client and every account.
        final XmlErrorResponse response = new XmlErrorResponse(0, null, null);
        final SharedItemDeleteInfo info = new SharedItemDeleteInfo(xml);
        final SharedApplication app = new SharedApplication("", "", "", 0, info.getWindowId(),
                2, 3, 0, 0, 0);
        clientManager.applyToAll(app);
        accountManager.applyToAll(app);

        return response;
    }

    /**
     * Answers the native side with an error id: 4 when the event has uid 0 and 12 when no client
     * matches it. A kill suspends the client, removes it by uid and returns 0. A connect records
     * the IP and asks confirmDisconnect. When ResourceIds.isPositive rejects that result, the
     * rights are pushed and the client becomes STATE_ACTIVE. The code becomes 16 if the push fails
     * and 10 if the client has vanished. Any other confirmation result is returned as it is.
     */
    private XmlErrorResponse handleClientEvent(final String text, final boolean kill) {
        int errorId;
        Element element = null;

        final ClientInfo clientInfo = new ClientInfo(text);
        final int clientId = clientInfo.getUid();
        if (clientId != 0) {
            final ClientSession session = clientManager.findClient(clientId, 3);
            if (null != session) {
                if (true == kill) {
                    if (MyPCTrace.traceManage) {
                        MyPCTrace.trace("Killed client: " + clientId);
                    }
                    session.setState(ClientSession.STATE_SUSPENDED);
                    clientManager.removeByUid(clientId, 3);
                    ServiceLog.logClientEvent(14, session);
                    errorId = 0;
                } else {
                    if (MyPCTrace.traceManage) {
                        MyPCTrace.trace("Native client is connected: " + session);
                    }
                    if (null != session) {
                        session.getProperties().setIp(clientInfo.getIp());

                        errorId = confirmDisconnect(session);
                        if (false == ResourceIds.isPositive(errorId)) {
                            // Look the client up again after the confirmation dialog
                            final ClientSession session2 = clientManager.findClient(
                                    clientId, 3);
                            if (null != session2) {
                                try {
                                    updateNativeClient(session2);
                                    session2.setState(ClientSession.STATE_ACTIVE);
                                    ServiceLog.logClientEvent(13, session2);
                                } catch (RemoteServiceException rsEx) {
                                    errorId = 16;
                                    Debug.logExceptionAt(rsEx, ErrorLevel.WARN);
                                    ServiceLog.logWarning(rsEx);
                                }
                            } else {
                                Debug.log("Client was not found !!! ",
                                        Debug.ErrorLevel.WARN, false);
                                errorId = 10;
                            }
                        }
                    } else {
                        Debug.log("Not allowed access !!! ",
                                Debug.ErrorLevel.WARN, false);
                        errorId = 10;
                    }
                }
            } else {
                Debug.log("Client not found",
                        Debug.ErrorLevel.INFO, false);
                errorId = 12;
            }
        } else {
            Debug.log(" Incorrect native event data",
                    Debug.ErrorLevel.INFO, false);
            errorId = 4;
        }

        return new XmlErrorResponse(errorId, null, null);
    }

    /**
     * State 51 registers this manager for events 31, 32 and 33, and state 52 removes those
     * registrations. Any other state is only logged. A failed registration is traced, and the
     * reply is always error 0.
     */
    private XmlErrorResponse handleServerState(final String text) {
        final ServerStateInfo info = new ServerStateInfo(text);
        final XmlErrorResponse response = new XmlErrorResponse(0, null, null);
        try {
            if (info.getState() == 51) {
                nativeServer.addListener(31, this);
                nativeServer.addListener(32, this);
                nativeServer.addListener(33, this);
                ServiceLog.logInfo(4);
            } else if (info.getState() == 52) {
                nativeServer.removeListener(31, this);
                nativeServer.removeListener(32, this);
                nativeServer.removeListener(33, this);
                ServiceLog.logInfo(5);
            } else {
                Debug.log("Invalid server state: " + text,
                        Debug.ErrorLevel.WARN, false);
            }
        } catch (IdException ex) {
            MyPCTrace.trace("native lisener registration fails!!! see exeption code: " + ex.getId());
            MyPCTrace.logException(ex);
        }
        return response;
    }

    /**
     * Dispatches native events: 31 and 32 are client events, with 32 meaning kill, 33 is a
     * shared-item deletion and 34 a server-state change. An unknown type or any Throwable leaves
     * response null, so null is returned and the dialog model is not notified. Every handled event
     * refreshes the dialog model.
     */
    public String onCallNative(final int eventType, final String text) {
        String result = null;
        XmlErrorResponse response = null;

        try {
            logNativeTrace("notify: " + eventType, text);
            if (eventType == 31
                    || eventType == 32) {
                response = handleClientEvent(text, eventType == 32);
            } else if (eventType == 33) {
                // Re-encodes the text through the platform default charset before parsing.
                response = handleSharedItemDelete(new String(text.getBytes()));
            } else if (eventType == 34) {
                response = handleServerState(text);
            } else {
                Debug.log("Invalid event type: " + eventType, Debug.ErrorLevel.INFO, false);
            }
        } catch (Throwable ex) {
            Debug.logExceptionAt(ex, ErrorLevel.WARN);
        } finally {
            if (null != response) {
                result = response.toXmlString();
                fireDialogChanged();
            } else {
                Debug.log("Returned object is not initialized", ErrorLevel.WARN, false);
            }
        }
        return result;
    }

    /**
     * Delegates to accountManager, which is null before initialize.
     */
    boolean hasAccount(final AccountName accountName) {
        return accountManager.hasAccount(accountName);
    }

    Collection getAccounts() {
        return accountManager.getAccounts();
    }

    /**
     * Writes nothing unless the MyPCJniTrace property names a file. Otherwise it appends a block
     * headed by the current time in milliseconds and the prefix, followed by the text.
     */
    private void logNativeTrace(final String prefix, final String text) {
        final String path = Debug.getProperty("MyPCJniTrace", null);
        if (null != path) {
            TextFiles.appendText(
                    "--- " + System.currentTimeMillis() + " --- " + prefix
                    + ApplicationState.NEWLINE + text + ApplicationState.NEWLINE,
                    new File(path), true);
        }
    }

    /**
     * Works on a local copy because hideDialog can clear the field. The cast relies on
     * performAction having set a ServiceModel as the controller's host.
     */
    private void fireDialogChanged() {
        final DialogController controller = dialogController;
        if (null != controller) {
            ((ServiceModel) controller.getHost()).fireChanged(
                    1, null);
        }
    }

    /**
     * Stopping first also closes the connection dialog. Unloading then removes the event-34
     * listener, and closeDialogs hides the controller and closes the connection dialog.
     */
    synchronized void close() {
        setServerEnabled(false);
        unloadNativeLibrary();
        closeDialogs();
    }

    /**
     * Relies on the managers' own toString output and prints null for them before initialize.
     */
    public String toString() {
        String s = "Manager clients: " + clientManager;
        s += "\nManager accounts: " + accountManager;
        return s;
    }
}
