/*
 * Runs one thread per peer socket and owns the whole lifetime of that connection. run() creates a
 * PeerStream and reads messages with a 500 ms socket timeout. The first message picks a
 * PeerDataParser, and every later message goes to that parser. Each timeout acts as an idle tick
 * that expires pending searches and drives the ping keep-alive. connectToNode binds the thread to
 * a node in the current account's peer tree, and becomeMainPipe can then promote it. shutdown runs
 * at most once because of the closing flag: it answers pending searches, unregisters the thread,
 * runs shutdown callbacks, releases the socket and parser, and may start a reconnect. Sends
 * succeed only after run() has created the stream and before closing is set.
 */
package qnext.client.server;

import com.zalrelix.utility.Toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.internal.PeerDataParser;
import qnext.client.search.ContentSearch;
import qnext.client.search.SearchRequest;
import qnext.client.search.SearchResponse;
import qnext.client.server.parser.PeerData;
import qnext.client.user.Account;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;
import qnext.client.user.Zone;
import qnext.gui.contacts.PeerDescription;
import qnext.gui.contacts.PeerDescriptionCache;

public final class PeerThread extends Thread {

    /**
     * Holds this thread as its user object, so the tree shows toString(); notifyTreeChanged fires
     * nodeChanged on this node after flags or the name change.
     */
    private DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(this);
    private ThreadManager server = null;
    private Socket socket = null;
    private PeerStream streamHandler = null;
    private boolean proxy = false;
    /**
     * Set by attachProxy. When non-null, run hands the stream to runProxy, and shutdown skips node
     * cleanup, scrubbing and reconnecting.
     */
    private PeerThread proxyThread = null;
    private String peerId = null;
    /**
     * wasInitiator keeps the constructor value for good; setInitiator changes only initiator,
     * which connectToNode, becomeMainPipe and scrubbing read.
     */
    private boolean initiator, wasInitiator;
    /**
     * Set only by becomeMainPipe, which refuses to set it twice.
     */
    private boolean main = false;
    private int connectIndex = 0;
    /**
     * closed ends the run loop at its next check. closing is set first thing in shutdown and from
     * then on makes every send and read return false or null.
     */
    private boolean closed = false;
    private boolean paused = false;
    private PeerDataParser parser = null;
    private boolean awaitingPong = false;
    private boolean pingEnabled = true;
    private long lastPingTime = 0;
    private boolean active = true;
    private int uid;
    /**
     * Zero means no node is attached; connectToNode sets it and detachFromNode resets it to zero.
     */
    private int nodeId = 0;
    private int serviceId = 0;
    private boolean cService = false;
    private boolean sService = false;
    private boolean zone = false;
    /**
     * A synchronized list because removeShutdownCallback modifies it without the thread's own
     * lock; shutdown holds the list's lock while it calls each callback.
     */
    private List shutdownCallbacks = Collections.synchronizedList(new ArrayList());
    private Object privateKey = null;
    private ClassLoader classLoader = null;
    /**
     * pendingRequests (key from ContentSearch.requestKey to request) and pendingSearches (timing
     * records) are kept in step by addSearch, completeSearch and expireSearches.
     */
    private Hashtable pendingRequests = new Hashtable();
    private ArrayList pendingSearches = new ArrayList();
    private boolean closing = false;
    public CryptoSession channel = null;
    private boolean bridged = false;
    private int version = 0;
    private long connectedAt = 0;
    private long startedAt = 0;
    private boolean sendEnabled = true;
    /**
     * Starts at 2 and is replaced in connectToNode by getPeerLocation once a target node is found.
     */
    private int priority = 2;
    /**
     * Counts idle read timeouts since the last ping; see handleIdle.
     */
    private int pingCounter = 0;
    /**
     * Only read in connectToNode's local-address branch, where they change whether the connection
     * is selected or a message is sent.
     */
    private boolean forceProxy = false, forcePrivate = false;


    /**
     * Timing record for one outstanding search request, used by expireSearches to answer it once
     * its deadline passes.
     */
    private class PendingSearch {
       private long startedAt = 0;
       private long timeoutMillis = 0;    // 60 seconds (max)
       private SearchRequest request = null;

       public PendingSearch(SearchRequest v) {
           request = v;
           startedAt = System.currentTimeMillis();
           // Each hop in the search path cuts 6 s from a 60 s budget, with a floor of 20 s. For
           // example, a path of length 3 gives 42000 ms, and a path of length 7 gives 18000, which
           // is raised to 20000.
           timeoutMillis = Math.max(60000L - 6000L * request.getSearchPath().length, 20000L);
       }
    }

    /**
     * Callers register through addShutdownCallback; shutdown calls every registered callback once,
     * in order, passing this thread.
     */
    public interface ShutdownCallback {

        public void threadShutDownCallback(PeerThread that);

    }

    public PeerThread(ThreadManager server, Socket connection, boolean initiator, int uid, qnext.client.server.Zone channelThread, boolean proxy, int sid) {

        // The thread runs in the app's socket thread group; the empty name is replaced a few lines
        // below with the private-connection label.
        super(server.getServer().socketThreads, "");

        this.server = server;
        socket = connection;
        this.initiator = initiator;
        wasInitiator = initiator;
        this.uid = uid;
        this.proxy = proxy;
        serviceId = sid;
        setName(getPrivateConnectionLabel());

        // If the service id resolves, the service is bound to this thread; getService looks it up
        // again by serviceId later, so removing it from the registry makes getService return null.
        ServerRequest v = getAppContext().getThreadRegistry().findService(sid);
        if (v != null)
            v.setThread(this);
        try {
            // The 500 ms read timeout makes readMessage throw InterruptedIOException when no data
            // arrives, and run uses that as its idle tick. A failure to set the timeout is
            // ignored.
            connection.setSoTimeout(500);
        } catch ( SocketException e ) {

        }
        // Each thread gets its own CryptoSession, which is passed to the PeerWrapper messages it
        // builds; resetChannel replaces it.
        channel = new CryptoSession(this);
    }
    private String getPrivateConnectionLabel() {
        return getAppContext().skin.findStringTableEntry("status.private.connection");
    }
    /**
     * becomeMainPipe and attachProxy rename the thread, so a name other than the private label, or
     * an attached proxy, marks the connection as shared.
     */
    protected boolean isShared() {

        if (getProxyThread() != null)
            return(true);

        return !getName().equals(getPrivateConnectionLabel());
    }
    /**
     * Builds the tree label: the host alone until a node is attached, then host:nodeId followed by
     * a tag for each flag that is set, e.g. host:nodeId:Main:Zone.
     */
    public String toString() {

        if (socket == null) {
            return "No Socket";
        } else if (nodeId == 0) {
            return socket.getInetAddress().getHostAddress();
        } else {
            String str = socket.getInetAddress().getHostAddress() + ":" + nodeId;
            if (main) {
                str += ":Main";
            }
            if (proxy) {
                str += ":Proxy:" + uid;
            }
            if (zone) {
               str += ":Zone";
            }
            if (cService) {
               str += ":C-Service";
               if (privateKey != null)
                  str += ":Private";
            }
            if (sService) {
               str += ":S-Service";
            }
            return str;
        }
    }

    public void resetChannel() {
        channel = new CryptoSession(this);
    }
    public String getRemoteAddress() {
        if ( socket == null)
            return "0.0.0.0";
        else
            return socket.getInetAddress().getHostAddress();
    }
    public boolean isClosed() {
        return(closed);
    }
    public boolean isClosing() {
        return(closing);
    }
    protected long getConnectedTime() {
        return connectedAt;
    }
    protected long getStartTime() {
        return startedAt;
    }
    /**
     * Clears an outstanding ping whenever the state actually changes, so a stale lastPingTime
     * cannot cause a ping-out after reactivation.
     */
    public void setActive(boolean newState) {
        if (this.active != newState) {
            setAwaitingPong(false);
            this.active = newState;
        }
    }
    public boolean isActive() {
        return(active);
    }
    protected void setPingEnabled(boolean newState) {
        pingEnabled = newState;
    }
    protected boolean shouldPing() {
        return (pingEnabled && isActive());
    }
    private boolean isAwaitingPong() {
        return(awaitingPong);
    }
    public void setAwaitingPong(boolean newState) {
        awaitingPong = newState;
    }
    /**
     * True only when pinging is allowed, a ping is outstanding, and more than 60000 ms have passed
     * since it was sent.
     */
    private boolean pingTimedOut() {

        if (!shouldPing()) return false;

        if (isAwaitingPong())
           return (System.currentTimeMillis() - lastPingTime) > 60000;
        else
           return false;
    }
    /**
     * Records the send time that pingTimedOut measures from; callers must check that parser is
     * non-null first.
     */
    private void pingRemote() {

        if ( !isActive())
           return;

        awaitingPong = true;
        lastPingTime = System.currentTimeMillis();
        parser.sendPing();
    }
    public void setSendEnabled(boolean newState) {
        sendEnabled = newState;
    }
    public boolean isSendEnabled() {
        return sendEnabled;
    }
    /**
     * The four buffer-size methods return -1 or false when there is no socket or when the socket
     * rejects the call.
     */
    public synchronized int getSendBufferSize() {
        int result = -1;
        if (socket != null) {
            try {
               result = socket.getSendBufferSize();
            } catch ( SocketException e ) {
            }
        }
        return result;
    }
    public synchronized boolean setSendBufferSize (int sizeInBytes) {
        boolean cc = false;
        if (socket != null)  {
            try {
                socket.setSendBufferSize(sizeInBytes);
                cc = true;
            } catch ( SocketException e ) {
            }
        }
        return cc;
    }
    public synchronized int getReceiveBufferSize() {

        int result = -1;

        if (socket != null) {
            try {
               result = socket.getReceiveBufferSize();
            } catch ( SocketException e ) {
            }
        }

        return result;
    }
    public synchronized boolean setReceiveBufferSize (int sizeInBytes) {

        boolean cc = false;

        if (socket != null)  {
           try {
              socket.setReceiveBufferSize(sizeInBytes);
              cc = true;
            } catch ( SocketException e ) {
            }
        }

        return cc;
    }
    public void setVersionFrom(PeerWrapper ex) {
        version = ex.version;
    }
    public int getVersion() {
        return(version);
    }
    public void recordMessage(PeerWrapper ex) { setVersionFrom(ex); }
    public boolean setShutdownCallback(ShutdownCallback cb) { return addShutdownCallback(cb); }
    public void clearConnection() { detachFromNode(); }
    /**
     * Always true for this thread type.
     */
    public boolean isThrottleAllowed() { return true; }
    /**
     * Repaints only the first peer-tree node for nodeId, and only when a node is attached.
     */
    public void refreshNodeUi() {
       if (nodeId > 0) {
           PeerTreeModel model = getAppContext().getAccounts().getCurrentAccount().getPeerTree();
           ClientTreeNode node = model.findFirstNode(nodeId);
           if (node != null) {
               model.getTreeModel().nodeChanged(node.getTreeNode());
           }
       }
    }
    /**
     * Returns false for a null callback, or once closing or closed is set. Because shutdown is
     * synchronized on this thread and sets closing first, a callback cannot join after the
     * callback pass has begun. Duplicates are not added again but still return true.
     */
    public boolean addShutdownCallback(ShutdownCallback cb) {
        boolean result = false;
        if (cb != null) {
            synchronized(this) {
                if ( isClosed() || isClosing()) {
                    // Thread is terminating. We cannot perform a shutdown callback.
                } else {
                    if (!shutdownCallbacks.contains(cb)) {
                        shutdownCallbacks.add(cb);
                    }
                    result = true;
                }
             }
        }
        return result;
    }
    public void removeShutdownCallback(ShutdownCallback cb) {
        if (cb != null) {
            shutdownCallbacks.remove(cb);
        }
    }
    public boolean wasInitiatorFlag() {
        return(wasInitiator);
    }
    public boolean isInitiator() {
        return(initiator);
    }
    public void setInitiator(boolean value) {
        initiator = value;
    }
    public Object getPrivateKey() {
        return(privateKey);
    }
    /**
     * The app tree model is locked so that nodeChanged does not interleave with other changes to
     * that model made under the same lock.
     */
    private void notifyTreeChanged() {
        synchronized(getAppContext().getTreeModel()) {
            getAppContext().getTreeModel().nodeChanged(treeNode);
        }
    }
    public void setPrivateKey(Object key) {
        privateKey = key;
        notifyTreeChanged();
    }
    /**
     * Sends the local profile's cached description. When supressedState is false, the avatar is
     * dropped and ignoreAvatar is set on the returned copy, so only the outgoing message loses it.
     */
    public void sendAvatar(boolean supressedState ) {

        PeerDescription disc = PeerDescriptionCache.getDescription(getAppContext().getAccounts().getLocalProfile());
        if (disc != null) {

            PeerDescription copy = PeerDescriptionCache.copyDescription(disc);

            if (!supressedState) {
               copy.ignoreAvatar = true;
               copy.avatar = null;
            }

             PeerWrapper wrp = new PeerWrapper(33, copy, channel);
             sendObject(wrp);
        }
    }
    public boolean isCService() {
        return cService;
    }
    public void setCService(boolean value) {
        cService = value;
        notifyTreeChanged();
    }
    public boolean isZone() {
        return zone;
    }
    public void setZone(boolean value) {
        zone = value;
        notifyTreeChanged();
    }
    public void setPaused(boolean value) {
         paused = value;
    }
    public boolean isPaused() {
         return(paused);
    }
    public boolean isBridged() {
        return(bridged);
    }
    public void setBridged(boolean value) {
        bridged = value;
    }
    public boolean isSService() {
        return sService;
    }
    public void setSService(boolean value) {
        sService = value;
        notifyTreeChanged();
    }
    public ClassLoader getClassLoader() {
        return(classLoader);
    }
    public void setClassLoader(ClassLoader value) {
        classLoader = value;
    }
    public synchronized int getUid() {
        return uid;
    }
    public synchronized void setUid(int uid) {
        this.uid = uid;
    }
    public synchronized String getPeerId() {
        return peerId;
    }
    public synchronized void setPeerId(String value) {
        peerId = value;
    }
    public boolean isMainPipe() {
        return main;
    }
    /**
     * Returns false if this thread is already main, or if the node has a main pipe whose owner uid
     * is above the active uid. It also returns false when the node is the local uid and one of the
     * node's other threads already has the same initiator flag. If the node is not found, the thread
     * still becomes main. On success the status is sent to the peer.
     */
    public boolean becomeMainPipe() {

        boolean result = true;
        // A second promotion is reported as an error and refused without touching the node.
        if (main) {
            Toolbox.reportException("Attempt to set a main pipe that has been previously marked");
            result = false;
        } else {

            ClientTreeNode node = getAppContext().getAccounts().getCurrentAccount().getPeerTree().findFirstNode(nodeId);
            if (node != null) {

                // Do not override main pipe unless we have a higher UID.
                if ( node.presence.getMainPipe() != null ) {
                   if ( node.getOwnerUid() > getAppContext().getActiveUid()) {
                      result = false;
                   }
                }
                if ( result ) {
                   if ( nodeId == getAppContext().getActiveUid()) {
                      ArrayList peers = node.presence.getAvailableThreads();
                      for (int i=0;i<peers.size();i++) {
                          PeerThread peer = (PeerThread) peers.get(i);
                          if ( peer != this && peer.isInitiator() == this.isInitiator()) {
                              // Prevent duplicate identifiers from connecting...
                              result = false;
                              break;
                          }
                      }
                   }
                }
            }
            if (result) {
               this.main = true;
               // The name becomes the main-connection label with %1 replaced by the node id, which
               // also makes isShared return true.
               this.setName(Toolbox.replaceAll(getAppContext().skin.findStringTableEntry("status.main.connection"), "%1", Integer.toString(getNodeId())));
               notifyTreeChanged();
               refreshNodeUi();
               // Status goes out after main is set and the tree is repainted; then the items the
               // pending manager holds for this node are delivered.
               sendConnectionInfo();
               getAppContext().pendingManager.deliver(nodeId);
            }
        }
        return(result);
    }
    public boolean isProxy() {
        return proxy;
    }
    /**
     * Clears only the flag; uid and node registration are left as they are.
     */
    public synchronized void stopProxy() {
        proxy = false;
        notifyTreeChanged();
        refreshNodeUi();
    }
    public synchronized ServerRequest getService() {
        return getAppContext().getThreadRegistry().findService(serviceId);
    }
    /**
     * serviceId changes only when the new id resolves to a service, which is then bound to this
     * thread; returns whether it was found.
     */
    public synchronized boolean setService(int nID) {
        ServerRequest v = getAppContext().getThreadRegistry().findService(nID);
        if ( v != null ) {
           serviceId = nID;
           v.setThread(this);
        }
        return v != null;
    }
    /**
     * Takes the proxied uid and drops this thread from its node's presence but keeps nodeId, so
     * toString still shows the node with a Proxy tag.
     */
    public synchronized void joinProxy(int newUid) {
        proxy = true;
        uid = newUid;
        PeerTreeModel model = getAppContext().getAccounts().getCurrentAccount().getPeerTree();
        model.unregisterThread(nodeId, this);
        notifyTreeChanged();
        refreshNodeUi();
    }
    public int getNodeId() {
        return nodeId;
    }
    public int getConnectIndex() {
        return(connectIndex);
    }
    /**
     * The check passes even when nodeId is already 0. The membership level is set to 0, the thread
     * is unregistered from the node, and nodeId is reset.
     */
    public synchronized void detachFromNode() {
        if (nodeId >= 0) {
            this.getServer().getOwner().getMembership().setThreadLevel(this.getServer().getOwner(), this, 0);

            PeerTreeModel model = getAppContext().getAccounts().getCurrentAccount().getPeerTree();
            model.unregisterThread(nodeId, this);
            nodeId = 0;
            notifyTreeChanged();
            refreshNodeUi();
        }
    }
    public int getConnectionPriority() {
        return priority;
    }
    public void setForceProxy(boolean value) {
        forceProxy = value;
    }
    public void setForcePrivate(boolean value) {
        forcePrivate = value;
    }
    /**
     * Returns false only for a banned uid; otherwise it always binds to remoteUid and returns
     * true. The address is treated as local when classifyAddress returns 1 and no peer id is set
     * yet, and the peer manager records local or remote before any selection.
     */
    public synchronized boolean connectToNode(int remoteUid, boolean skipPresence, int connectionInstanceIndex) {

        boolean isLocalAddress = false;
        if (getAppContext().getAccounts().getCurrentAccount().getBanList().getBan(remoteUid) != null) {

           if ( getAppContext().isDebug("connect") ) {
              System.out.println("{" + this.toString() + "} Thread (set) UID ban detected for - " + remoteUid);
           }

           return false; // banned outright
        }

        if (getAppContext().classifyAddress(getRemoteAddress()) == 1 && getPeerId() == null) {
            isLocalAddress = true;
        }

        if (isLocalAddress) {
            getAppContext().getPeerManager().markLocal(remoteUid);
        } else {
            getAppContext().getPeerManager().markRemote(remoteUid);
        }

        boolean select = false;
        boolean showPresence = true;
        // Local connections are selected with presence hidden when a connection to the node
        // already exists: for an initiator only if forcePrivate is set, for a receiver only if
        // forceProxy is not set. A receiver with forceProxy and no existing connection instead
        // sends message 31.
        if (isLocalAddress) {
            // Ignore initiator address if there is an existing, non-local address for this node...
            ClientTreeNode remote;
            remote = getAppContext().getPeerManager().getNode(remoteUid);
            if (isInitiator()) {
                if (remote.getActiveConnection() != null) {
                    if (forcePrivate) {
                        select = true;
                        showPresence = false;
                    }
                }
            } else if ( forceProxy == false ) {
               if (remote.getActiveConnection() != null) {
                   select = true;
                   showPresence = false;
               }
            } else {
               if (remote.getActiveConnection() == null) {
                   PeerWrapper ex = new PeerWrapper (31);
                   sendObject(ex);
               }
            }
        }
        nodeId = remoteUid;
        connectIndex = connectionInstanceIndex;
        // Proxy threads never join node presence; skipPresence lets a caller bind the node id
        // without registering.
        if (!isProxy()) {
            if (!skipPresence) {
               getAppContext().getAccounts().getCurrentAccount().getPeerTree().registerThread(nodeId, this, showPresence, select);
            }
        }

        if (nodeId > 0) {

           PeerTreeModel model = getAppContext().getAccounts().getCurrentAccount().getPeerTree();
           ClientTreeNode target = model.findFirstNode(nodeId);
           if (target != null) {
               // An enabled target gets level 1 and any other target gets 2; both are below 100,
               // so setConnectionLevel leaves the zone flag false.
               int level = 2;
               if (target.isEnabled())
                   level = 1;
               setConnectionLevel(level);

               refreshNodeUi();

               priority = getAppContext().getPeerLocation(this, (PeerNodeClient) target);
           }
        }

        notifyTreeChanged();
        connectedAt = System.currentTimeMillis();
        return true;
    }
    private void sendConnectionInfo() {
        Account current = getAppContext().getAccounts().getCurrentAccount();
        sendStatus(current.getStatus(), current.getCurrentStatusText());
    }
    /**
     * The status is clamped, and status and text are packed with PeerData.encodeFields into a type
     * 29 message. szText must be non-null, since its length is read.
     */
    public void sendStatus(int sts, String szText) {
        // This method is called also when a main pipe is created:
        Object args[] = {new Integer(Account.clampStatus(sts)), szText};
        if (szText.length() == 0) {
            String appStatus = " ";
        }
        String appStatus = PeerData.encodeFields(args);
        PeerWrapper test = new PeerWrapper (29, appStatus, channel);
        sendObject(test);
    }
    public PeerThread getProxyThread() {
        return proxyThread;
    }
    /**
     * The name is filled from the proxy label, with %1 as this node and %2 as the proxy's node.
     * The proxy is registered in the thread table, and shutdown unregisters it.
     */
    public synchronized void attachProxy(PeerThread proxyThread) {
        this.setName(
             Toolbox.replaceAll(
                Toolbox.replaceAll( getAppContext().skin.findStringTableEntry("status.proxy"), "%1", Integer.toString(getNodeId())),
                          "%2", Integer.toString( proxyThread.getNodeId() ) )
        );
        this.proxyThread = proxyThread;
        getAppContext().threadTable.registerProxy(this);
    }
    public synchronized void setServer(ThreadManager value) {
       server = value;
    }
    public synchronized ThreadManager getServer() {
       return server;
    }
    /**
     * Marks the thread as an S-Service even when the zone is not found. Returns false if the
     * owner's zone id has no entry in the current account's zone list.
     */
    public synchronized boolean joinChannel(int nQueryID) {
       boolean result = false;
       this.setSService(true);

       int nID = getServer().getOwner().getZoneId();

       Account proposedZone = getAppContext().getAccounts().getCurrentAccount();
       Zone data = proposedZone.getZoneList().getZoneById(nID);
       if (data != null) {
           result = data.addThreadToService(this, nQueryID);
       }

       return(result);
    }
    /**
     * Levels of 100 or more mark the thread as a zone connection. For example, 100 sets zone to
     * true and 2 sets it to false, and either change repaints the tree.
     */
    public synchronized void setConnectionLevel(int value) {
      this.getServer().getOwner().getMembership().setThreadLevel(this.getServer().getOwner(), this, value);
      setZone(value >= 100);
    }
    /**
    * Updates the label and key of every node of this connection.
    * @param adjustedName String
    */
    public synchronized void updateNodeLabels(String adjustedName) {
       if (nodeId > 0) {
           ArrayList nodes = getAppContext().getAccounts().getCurrentAccount().getPeerTree().getNodesOfType(nodeId);
           for (int i = 0, max = nodes.size(); i < max; i += 1) {
             ClientTreeNode test = (ClientTreeNode) nodes.get(i);
             // Only disabled nodes are renamed; every node of the connection gets the new key.
             if ( !test.isEnabled() ) // Only change presence object
                test.setName(adjustedName);
             test.setKey(adjustedName);
           }
       }
    }
    public Socket getSocket() {
        return socket;
    }
    public QNextServer getAppContext() {
        return server.getServer();
    }
    public DefaultMutableTreeNode getTreeNode() {
        return treeNode;
    }
    /**
     * Only sets closed, so the thread's run loop stops at its next iteration without closing the
     * socket itself; shutdown uses this on a proxy partner.
     */
    public void markDone() {
        closed = true;
    }
    /**
     * notifyAll wakes any thread that is waiting on this thread's monitor for the close.
     */
    protected synchronized void closeSocket() {
        closed = true;

        try {
            if (socket != null) {
                if ( socket.isConnected())
                    socket.close();
            }
        } catch ( Exception e ) {

        }

        notifyAll();
    }
    /**
     * Every send variant returns false once shutdown has begun or before run has created
     * streamHandler, so sends made before start() are dropped.
     */
    public boolean sendObject(Object data) {
        if (closing) {
            return false;
        } else if (streamHandler == null) {
            return false;
        } else {
            return streamHandler.writeObject(data);
        }
    }
    public boolean sendStream(ByteArrayOutputStream pData, boolean flushFirst) {
        if (closing) {
            return false;
        } else if (streamHandler == null) {
            return false;
        } else {
            return streamHandler.writeStream(pData, flushFirst);
        }
    }
    public boolean sendStreamDefault(ByteArrayOutputStream pData) {
       return(sendStream(pData, true));
    }
    public boolean sendBytes(byte[] data, int startOffset, int maxLength, boolean flushFirst) {
        if (closing) {
            return false;
        } else if (streamHandler == null) {
            return false;
        } else {
            return streamHandler.writeRaw(data, startOffset, maxLength, flushFirst);
        }
    }
    public boolean sendBytesDefault(byte[] data, int startOffset, int maxLength) {
      return(sendBytes(data, startOffset, maxLength, true));
    }
    public boolean sendText(String data, boolean clear, boolean lockChannel) {
        if (closing) {
            return false;
        } else if (streamHandler == null) {
            return false;
        } else {
            return streamHandler.writeMessage(data, clear, lockChannel);
        }
    }
    public boolean sendTextDefault(String data) {
        return(sendText(data, true, false));
    }
    public boolean sendPrefixedText(String data, String sequence) {
       return(sendText(sequence + data, true, false));
    }
    /**
     * Returns null when closing, when there is no stream, or on any read failure (after printing
     * it).
     */
    public byte[] readBytes(int expectedLength) {

        if (closing) {
            return null;
        } else if (streamHandler == null) {
            return null;
        }

        try {
            return streamHandler.readRaw(expectedLength);
        } catch ( Exception e ){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Walks backwards so that removing an entry does not skip the next one. For example, a 42000
     * ms search started 45000 ms ago has -3000 left, so it is dropped from both collections and
     * answered with a closed response counting one peer.
     */
    private synchronized void expireSearches() {

        for (int i = pendingSearches.size() - 1; i >= 0; i--) {

            PendingSearch search = (PendingSearch) pendingSearches.get(i);

            long delta = search.timeoutMillis - (System.currentTimeMillis() - search.startedAt);
            if ( delta <= 0 ) {
                pendingSearches.remove(search);
                pendingRequests.remove(ContentSearch.requestKey(search.request));
                SearchResponse early = new SearchResponse(search.request, true);
                early.incrementPeer();
                getAppContext().searchEngine.handleResponse(early, this);
            }
        }
    }
    /**
     * Refuses a request whose key is already pending. It is recorded only after sendObject
     * succeeds, so a failed send leaves nothing to expire.
     */
    public synchronized boolean addSearch(SearchRequest rc) {
       boolean result = false;
       Long key = ContentSearch.requestKey(rc);
       if ( pendingRequests.containsKey(key))
          result = false;
       else {
           if ( sendObject(rc) ) {
               pendingRequests.put(key, rc);
               pendingSearches.add( new PendingSearch(rc) );
               result = true;
           }
       }
       return(result);
    }
    /**
     * Only closed responses finish a search. The pending timing record is matched by identity with
     * the stored request and removed, so later timeouts ignore it.
     */
    public synchronized boolean completeSearch(SearchResponse rc) {
        boolean result = false;
        if ( rc.isClosed() ) {
           Long key = ContentSearch.responseKey(rc);
           SearchRequest request = (SearchRequest) pendingRequests.get(key);
           if ( request != null ) {
              result = true;
              pendingRequests.remove(key);

              for ( int i = 0; i < pendingSearches.size(); i += 1 ) {
                  PendingSearch test = (PendingSearch) pendingSearches.get(i);
                  if ( test.request == request ) {
                     pendingSearches.remove(test);
                     break;
                  }
              }
           }
        }

        return(result);
    }
    public PeerDataParser getParser() {
        return(parser);
    }
    /**
     * The previous parser is closed before it is returned. The new one gets this thread as its
     * parent, is initialized, and starts with no outstanding ping.
     */
    public synchronized PeerDataParser setParser(PeerDataParser instance) {

        PeerDataParser old = this.parser;
        if (parser != null) {
            parser.close();
        }
        parser = instance;
        if (parser != null) {
            parser.setParent(this);
            parser.initialize();
            setAwaitingPong(false);
        }
        return old;
    }
    /**
     * Passing true keeps the stream, socket and parser open at the transport level (only the
     * references are dropped) and skips the IP scrub.
     */
    public void disconnect() {
        shutdown(true);
    }
    /**
     * Runs for a non-proxy initiator, or whenever ignoreInitiateFlag is set. It blanks the address
     * and sequence of every node for getUid(). Any exception is swallowed, and the result is true
     * if at least one node was changed.
     */
    public boolean scrubInitiatorIps(int uid, boolean ignoreInitiateFlag) {

       boolean result = false;
       try {
        if ((isInitiator() && isProxy() == false) || ignoreInitiateFlag) {
            PeerTreeModel tree = getAppContext().getAccounts().getCurrentAccount().getPeerTree();
            ArrayList all = tree.getNodesOfType(getUid());
            for (int i = 0; i < all.size(); i++) {
                PeerNodeClient nc = (PeerNodeClient) all.get(i);
                if (nc != null) {
                    nc.setAddress("0.0.0.0-0:0.0.0.0-0");
                    nc.setSequence(0);
                    result = true;
                }
            }

            if (getAppContext().isDebug("connect")) {
                System.out.println("PeerData Initiator IP scrub on UID: " + getUid() + " nodes = " + all.size());
            }
        }
        } catch (Exception invalidValue) {

        }

        return(result);
    }
    /**
     * Returns false only on a ping timeout, which makes run leave its loop.
     */
    private boolean handleIdle() {

        boolean result = false;

        if (!shouldPing()) {
            // No ping - don't disconnect
            result = true;
        } else {
            if (pingTimedOut()) {
                // Ping timed out, disconnect
                if (getAppContext().isDebug("connect")) {
                    System.out.println("{" + this.toString() + "} Client pinged out");
                }
            } else if (!isAwaitingPong()) {
                // Not waiting... see if we can ping
                if (pingCounter++ >= 240) {
                    pingCounter = 0;
                    if (parser != null) {
                        pingRemote();
                    }
                }
                result = true;
            } else {
                // Ping sent, still waiting. Don't disconnect yet.
                result = true;
            }
        }

        return(result);
    }
    /**
     * The closing check runs under the thread's lock, so a second call returns at once and the
     * teardown below runs exactly once.
     */
    private synchronized void shutdown(boolean keepSocket) {

        if (closing) {
            return;
        } else {
            closing = true;
        }

        // Dispose of all searches...
        SearchRequest search;
        // Every request still pending is answered with a closed response counting one peer, so the
        // search engine does not wait on this connection.
        SearchResponse response;
        for (Enumeration e = pendingRequests.elements(); e.hasMoreElements();) {
            search = (SearchRequest) e.nextElement();
            response = new SearchResponse(search, true);
            response.incrementPeer();
            getAppContext().searchEngine.handleResponse(response, this);
        }

        PeerThread proxyThread = getProxyThread();
        if (proxyThread != null) {
            getAppContext().threadTable.unregisterProxy(this);
        }

        // The IP scrub runs only on a full close of a non-proxy thread that was not already marked
        // closed. The thread must be a main pipe or have no node, its parser must be PeerData or
        // absent, and the session tracker must agree.
        if ((!keepSocket) && (!closed) && (proxyThread == null)) {

            if (isMainPipe() || (getNodeId() == 0)) {
                if ((getParser() instanceof PeerData) || (getParser() == null)) {
                    if (getAppContext().sessionTracker.shouldScrub(this, initiator)) {
                        scrubInitiatorIps(getUid(), false);
                    }
                }
            }
        }

        // The bound service is removed from the registry and its callback is told false.
        ServerRequest testService = getService();
        if (testService != null) {
            // Remove the service and notify its callback.
            getAppContext().getThreadRegistry().removeService(testService);
            testService.notifyCallback(false);
        }

        synchronized (shutdownCallbacks) {
            for (int i = 0; i < shutdownCallbacks.size(); i++) {
                ShutdownCallback cb = (ShutdownCallback) shutdownCallbacks.get(i);
                cb.threadShutDownCallback(this);
            }
        }

        // A proxy partner is only marked done. Otherwise, when a main pipe leaves an expanded or
        // active node that can have children and no main pipe remains, the proxy for that node's
        // address is removed before the thread is bound and then unregistered.
        if (proxyThread != null) {
            if (!proxyThread.isClosed()) {
                proxyThread.markDone();
            }
        } else if (nodeId != 0) {
           if (socket != null) {
               ClientTreeNode potentialProxy = getAppContext().getAccounts().getCurrentAccount().getPeerTree().findFirstNode(nodeId);
               if (potentialProxy != null) {
                  if ( potentialProxy.isExpandedOrActive() && potentialProxy.canHaveChildren() && isMainPipe() ) {
                      if (potentialProxy.presence.getMainPipe() == null) {
                          getAppContext().removeProxy(((PeerNodeClient) potentialProxy).getAddress());
                      }
                  }
              }
           }
           getAppContext().getAccounts().getCurrentAccount().getPeerTree().bindThread(nodeId, this);
           getAppContext().getAccounts().getCurrentAccount().getPeerTree().unregisterThread(nodeId, this);
        }

        // Remove from thread server...
        server.removeThread(this);

        // The stream and socket are closed only on a full close; the references are cleared in
        // both cases.
        try {
            if (keepSocket == false) {
                if (streamHandler != null) {
                    streamHandler.close();
                }
                if (socket != null) {
                    if ( socket.isConnected() )
                       socket.close();
                }
            }
            streamHandler = null;
            socket = null;
        } catch (IOException e) {
        }

        if (parser != null) {
            if (keepSocket == false) {
                parser.close();
            }
            parser = null;
        }

        // Non-proxy threads that had a node or uid try to reconnect when not paused and the
        // session is ready, first to nodeId and then to uid if it differs.
        if ((proxyThread == null) && ((nodeId != 0) || (uid != 0))) {
            if (!isPaused()) {
               if ( getAppContext().isSessionReady(getAppContext().getConfigStore().getSessionState())) {
                  getAppContext().connectPeer(nodeId, false);
                  if (uid != nodeId) {
                     getAppContext().connectPeer(uid, false);
                  }
               }
            }
        }
    }
    /**
     * Reads and dispatches messages until the loop ends, then tears the connection down.
     */
    public void run() {

        try {

            // A banned connection returns at once but still passes through the finally block, so
            // it is shut down in full. An initiator also has its node addresses scrubbed.
            if (getAppContext().sessionTracker.isBanned(this)) {
                if (isInitiator()) {
                    System.err.println("Attempt to initiate connection on banned ip: " + this.toString());
                    scrubInitiatorIps(getUid(), true);
                }
                if ( getAppContext().isDebug("connect") ) {
                   System.out.println("{"  + this.toString() + "} Connection monitor returned banned status");
                }
                return;
            }

            streamHandler = new PeerStream(this);
            startedAt = System.currentTimeMillis();

            // Emit protocol decl...
            if (initiator) {
                // Inform remote of text encoding type
                sendTextDefault("QN-I:UTF-16");
            }

            // The ping setting follows the active flag on every pass, so deactivating the thread
            // stops both pinging and ping timeouts.
            while (!closed) {
                Object inputObject = null;
                setPingEnabled(isActive());
                try {
                    // Once a proxy is attached, runProxy takes over the stream and run returns
                    // straight into the finally block.
                    if (getProxyThread() != null) {
                        // Already proxying...
                        streamHandler.runProxy();
                        return;
                    } else {
                        inputObject = streamHandler.readMessage();
                    }
                } catch (InterruptedIOException e) {
                    // No data...
                    expireSearches();
                    // An idle tick keeps the loop going unless a ping has timed out; proxied
                    // threads never time out here.
                    if (getProxyThread() != null || handleIdle()) {
                        continue;
                    } else {
                        break;
                    }
                }

                // A null message means the remote end closed the stream.
                if (inputObject == null) {
                    // Socket closed...
                    if ( getAppContext().isDebug("connect") ) {
                        System.out.println("{"  + this.toString() + "} inputObject=null : Data stream terminated");
                    }
                    break;
                }

                // The first message must be a String: createDataParser picks the protocol from it,
                // and a null result or a failed cast ends the connection.
                if (parser == null) {
                    PeerDataParser instance = getAppContext().createDataParser(this, (String) inputObject);
                    if (instance == null) {
                        // Protocol error, disconnect...
                        if ( getAppContext().isDebug("connect") ) {
                           System.out.println("{"  + this.toString() + "} No parser available for protocol");
                        }
                        break;
                    }
                    setParser(instance);
                }

                // The parser returns false when it is done with the connection, which ends the
                // loop.
                if (!parser.parseData(inputObject)) {
                    // Parser is finished with tunnel...
                    if ((!closing) && ( getAppContext().isDebug("connect") )) {
                        System.out.println("{"  + this.toString() + "} Parser ordered shutdown: " + parser);
                    }
                    break;
                }

            }
        } catch (IOException e) {
            if (!closing) {
                if ( getAppContext().isDebug("connect") ) {
                   System.out.println("{"  + this.toString() + "} Connection reset by peer");
                }
            }
        } catch (Exception e) {
            if (!closing) {
                e.printStackTrace();
                if ( getAppContext().isDebug("connect") ) {
                   System.out.println("{"  + this.toString() + "} Host connection reset");
                }
            }
        } finally {

            // Searches that are past their deadline are answered before shutdown answers whatever
            // is still pending.
            expireSearches();  // Shutdown effectively expired all pending searches

            if (!closing) {
               shutdown(false);
            }
        }
    }
}
