/*
 * Runs one UDP data session with a peer, coordinated through negotiation messages on the peer's
 * control thread. This thread drains a send queue onto a datagram socket or, once an owning TCP
 * bridge is attached, onto that peer thread. A ReceivePump thread hands queued incoming payloads,
 * one at a time, to the UDPInterface found for the peer name. startReceiveTest launches a
 * ReceiveTester that waits for confirmReceive; on timeout or forced TCP it opens a separate peer
 * connection to act as the bridge. close runs its teardown once, and both threads stop on the
 * closed flag.
 */
package qnext.client.server;

import com.zalrelix.utility.Toolbox;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.services.api.UDPInterface;

public class UDPSession extends Thread implements PeerThread.ShutdownCallback {
  private PeerThread parentThread = null;
  /**
   * Set once in close under the session lock; every loop and wait in this class checks it so it
   * can exit.
   */
  private boolean closed = false;
  private UDPInterface udpInterface = null;
  private UDPManager context = null;
  private QNextServer environment = null;
  private String peerName = "";
  /**
   * The responder constructor stores the negated negotiation id.
   */
  private int sessionId = 0;
  private boolean initiator = true;
  private DatagramSocket socket = null;
  /**
   * DatagramPackets added by sendPacket and taken by nextSendPacket, both under the session lock.
   */
  private List sendQueue = Collections.synchronizedList(new ArrayList());
  /**
   * Payloads guarded by the ReceivePump's monitor, not by the session's.
   */
  private List receiveQueue = Collections.synchronizedList(new ArrayList());
  private ReceivePump receivePump = null;
  private InetAddress remoteAddress = null;
  /**
   * Until activateReceive sets this, incoming data is not queued; queueReceived answers with a
   * type-4 negotiation instead.
   */
  private boolean receiveActive = false;
  private ReceiveTester receiveTester = null;
  /**
   * When set, run sends packet data over this peer thread instead of the socket, and
   * setSendBufferSize applies to it.
   */
  private PeerThread tcpBridge = null;
  private boolean forceTCP = false;
  /**
   * Zero means no endpoint is known yet, and sendPacket drops data until a port is set.
   */
  private int remotePort = 0;

  private class ReceiveTester extends Thread implements ServerRequest.RequestCallback {
    private boolean passed = false;
    private boolean awaiting = true; // must always be set to false before notifying completion

    public ReceiveTester() {
      super(context.sessionGroup, "UDP Receive Test - " + peerName);
    }

    /**
     * On success, under the session lock, the new thread is renamed, sent a type-19 wrapper
     * carrying the negated session id, and attached as the owning bridge; if the session closed in
     * the meantime, the thread is marked done instead. On failure the whole session is closed.
     */
    public void connectCallback(ServerRequest request, boolean success) {
      if (success) synchronized (UDPSession.this) {
        if (closed) {
          request.getThread().markDone();
          return;
        }

        String desc = Toolbox.replaceAll(environment.skin.findStringTableEntry("status.udp.tcp.bridge"), "%1", peerName);

        request.getThread().setName(desc);
        request.getThread().sendObject(new PeerWrapper(19, Integer.toString(-getSessionId()), request.getThread().channel));
        attachTcpBridge(request.getThread(), true);
      }
      else {
        if (environment.isDebugToken("udp")) System.out.println("UDP spawn for simulated connect " + getSessionId() + ": failed");

        context.closeSession(getSessionId());
      }
    }

    /**
     * Only the first call counts, so a confirmation arriving after the timeout, or the timeout's
     * false arriving after a confirmation, cannot change the recorded outcome.
     */
    public synchronized void setResult(boolean result) {
      if (awaiting) {
        awaiting = false;
        passed = result;
        notifyAll();
      }
    }

    /**
     * Holds the tester lock while waiting; wait releases it so setResult can run from
     * confirmReceive. With forceTCP there is no wait, so the result is false straight away.
     */
    public synchronized void run() {
      boolean verified = false;

      if (!forceTCP) {
        try {
          wait(3500); // wait 3.5 seconds for reply
        }
        catch (InterruptedException ex) {
        }
      }

      setResult(false); // records a failure unless a result has already been set
      verified = passed;

      if (!verified && !closed) {
        if (environment.isDebugToken("udp")) {
          if (forceTCP) System.out.println("UDP packets originating from " + getSessionId() + ": TCP enforced due to request");
          else System.out.println("UDP packets originating from " + getSessionId() + ": failed");
        }

        ClientTreeNode node = environment.getAccounts().getCurrentUser().getPeerTree().findFirstNode(parentThread.getNodeId());

        // Because of the nested if, node becomes null when it cannot have children. Otherwise a
        // request is registered whose callback is connectCallback, and a peer connection is
        // started with that request id.
        if (node != null) if (node.canHaveChildren()) {
          ServerRequest request = environment.getThreadRegistry().createRequest(3);

          request.setCallback(this);
          environment.startPeerConnection((PeerNodeClient) node, 4, request.getId(), true);
        }
        else node = null;

        // Covers both a node missing from the tree and one that cannot have children: the session
        // is closed.
        if (node == null) {
          if (environment.isDebugToken("udp")) System.out.println("UDP spawn for simulated connect " + getSessionId() + ": failed");

          context.closeSession(getSessionId());
        }
      }
    }
  }

  private class ReceivePump extends Thread {
    public ReceivePump() {
      super(context.sessionGroup, "UDP Receive Pump - " + peerName);
    }

    private void enqueue(byte[] data) {
      // closed is read outside the lock, and data arriving after close is dropped.
      if (!closed) synchronized (this) {
        receiveQueue.add(data);
        notifyAll();
      }
    }

    private synchronized void wakeUp() {
      notifyAll();
    }

    /**
     * Blocks until a payload is queued. It returns null once the session is closed and the queue
     * is empty; close calls wakeUp so this wait ends.
     */
    private synchronized byte[] dequeue() {
      byte[] result = null;

      while (receiveQueue.size() == 0) {
        if (closed) return null;

        try {
          wait();
        }
        catch (InterruptedException ex) {
        }
      }

      result = (byte[]) receiveQueue.get(0);
      receiveQueue.remove(0);

      return result;
    }

    public void run() {
      if (environment.isDebugToken("udp")) System.out.println("UDP Session receive queue pump started: " + getSessionId());

      while (!closed) {
        byte[] data = dequeue();

        // Payloads reach the interface in arrival order, always on this single thread.
        if (data != null) udpInterface.parseUDPData(getSessionId(), data);
      }
    }
  }

  /**
   * Initiator side: keeps the given id and forceTCP, while remotePort stays zero until
   * setRemotePort. Both constructors register the session as a shutdown callback, so the parent
   * thread's shutdown closes it.
   */
  public UDPSession(UDPManager context, PeerThread parentThread, String peerName, int sessionId, boolean forceTCP) throws SocketException {
    super(context.sessionGroup, "UDP Sesssion - " + peerName);

    if (context.getServer().isDebugToken("udp")) System.out.println("Attaching UDP (initiator) session:" + sessionId + " on " + parentThread);

    this.context = context;
    this.environment = context.getServer();
    this.parentThread = parentThread;
    this.peerName = peerName;
    udpInterface = context.findInterface(peerName);
    this.sessionId = sessionId;
    this.forceTCP = forceTCP;
    receivePump = new ReceivePump();

    createSocket();
    parentThread.addShutdownCallback(this);
  }

  /**
   * Responder side: the negated id, the forceTCP flag and the remote port all come from the
   * negotiation.
   */
  public UDPSession(UDPManager context, UDPNegotiate udpNegotiate, PeerThread parentThread) throws SocketException {
    super(context.sessionGroup, "UDP Responder Sesssion - " + udpNegotiate.getClient());

    if (context.getServer().isDebugToken("udp")) System.out.println("Attaching UDP (responder) session:" + -udpNegotiate.getID() + " on " + parentThread);

    this.context = context;
    this.environment = context.getServer();
    this.parentThread = parentThread;
    this.peerName = udpNegotiate.getClient();
    udpInterface = context.findInterface(peerName);
    this.sessionId = -udpNegotiate.getID();
    initiator = false;
    forceTCP = udpNegotiate.getForceTCP();
    this.remotePort = udpNegotiate.getRemotePort();
    receivePump = new ReceivePump();

    createSocket();
    parentThread.addShutdownCallback(this);
  }

  private void createSocket() throws SocketException {
    socket = new DatagramSocket();

    try {
      // Errors setting the type-of-service value are ignored, leaving the socket at its default.
      socket.setTrafficClass(16); // IPTOS_LOWDELAY
    }
    catch (Exception ex) {
    }
  }

  protected void setRemotePort(int port) {
    remotePort = port;
  }

  public void setThreadPriority(int priority) {
    setPriority(priority);
    receivePump.setPriority(priority);
  }

  public int getSessionId() {
    return sessionId;
  }

  protected UDPInterface getUdpInterface() {
    return udpInterface;
  }

  protected void setUdpInterface(UDPInterface udpInterface) {
    this.udpInterface = udpInterface;
  }

  protected PeerThread getParentThread() {
    return parentThread;
  }

  protected boolean isInitiator() {
    return initiator;
  }

  protected String getPeerName() {
    return peerName;
  }

  public void threadShutDownCallback(PeerThread thread) {
    if (!closed) close();
  }

  public boolean isOpen() {
    return !closed;
  }

  /**
   * The flag is set under the lock, so only one caller gets past it; the teardown runs outside the
   * lock. It releases the bridge, manager entry, callbacks, queues and socket, tells the
   * interface, then wakes the pump.
   */
  public void close() {
    synchronized (this) {
      if (closed) return;

      closed = true;
    }

    if (tcpBridge != null) tcpBridge.markDone();

    if (environment.isDebugToken("udp")) System.out.println("Closing UDP Session ID:" + sessionId + " on " + parentThread);

    context.removeSession(this);
    parentThread.removeShutdownCallback(this);
    sendQueue.clear();
    receiveQueue.clear();
    socket.close();
    udpInterface.sessionClosed(getSessionId());
    receivePump.wakeUp();

    // Releases run waiting in nextSendPacket and any caller blocked in a synchronous sendPacket.
    synchronized (this) {
      notifyAll();
    }
  }

  public synchronized void setSendBufferSize(int size) {
    try {
      if (tcpBridge != null) tcpBridge.setSendBufferSize(size);
      else socket.setSendBufferSize(size);
    }
    catch (Exception ex) {
    }
  }

  protected synchronized void activateReceive() {
    receiveActive = true;

    if (environment.isDebugToken("udp")) System.out.println("UDP session receive has been activatated " + getSessionId());

    getParentThread().sendObject(new UDPNegotiate(getPeerName(), getSessionId(), 6));
  }

  /**
   * Records success through setResult, which ignores it if the tester already timed out. The
   * type-5 message is still sent whenever a tester exists.
   */
  protected void confirmReceive() {
    if (receiveTester != null) {
      receiveTester.setResult(true);

      synchronized (this) {
        if (environment.isDebugToken("udp")) System.out.println("UDP packets originating from " + getSessionId() + ": passed");

        getParentThread().sendObject(new UDPNegotiate(getPeerName(), getSessionId(), 5));
      }
    }
  }

  /**
   * Runs once per session. The initiator tells the peer with type 3, then the tester starts.
   * Unless TCP is forced, an empty payload goes out through the manager as the probe.
   */
  protected synchronized void startReceiveTest() {
    if (receiveTester == null) if (!closed) {
      if (environment.isDebugToken("udp")) System.out.println("Session: " + getSessionId() + " testing receiver ability of endpoint at port: " + remotePort);

      if (isInitiator()) getParentThread().sendObject(new UDPNegotiate(getPeerName(), getSessionId(), 3));

      receiveTester = new ReceiveTester();
      receiveTester.start();

      if (!forceTCP) context.sendData(getSessionId(), new byte[0]); // broadcast test
    }
  }

  /**
   * Uses the local host when the parent thread's node is the local node, and otherwise resolves
   * the parent's remote address. On failure remoteAddress stays null, so sendPacket drops the data
   * and tries resolving again on its next call.
   */
  private void resolveRemoteAddress() {
    try {
      if (environment.getAccounts().getLocalNodeId() == parentThread.getNodeId()) remoteAddress = environment.networkHosts.localHost();
      else remoteAddress = InetAddress.getByName(parentThread.getRemoteAddress());

      if (environment.isDebugToken("udp")) System.out.println("Resolving session: " + getSessionId() + " to IP -> " + remoteAddress.getHostAddress());
    }
    catch (Exception ex) {
    }
  }

  // synchronous version
  protected synchronized void sendPacket(byte[] data, boolean synchronous) {
    // With synchronous set, the caller waits until nextSendPacket finds the queue empty and
    // notifies, or until close notifies. wait releases the session lock so run can dequeue in the
    // meantime.
    if (!closed) {
      if (remotePort == 0) return; // not connected

      if (remoteAddress == null) resolveRemoteAddress();

      if (remoteAddress != null) {
        DatagramPacket dg = new DatagramPacket(data, data.length, remoteAddress, remotePort);

        sendQueue.add(dg);
        notifyAll();

        if (synchronous) {
          try {
            wait();
          }
          catch (InterruptedException ex) {
          }
        }
      }
    }
  }

  protected void queueReceived(byte[] data) {
    // Because of the nested if, open but not-yet-activated sessions discard the data and tell the
    // peer with type 4 that its broadcast arrived.
    if (!closed) if (receiveActive) receivePump.enqueue(data); // synchronous queuing
    else {
      // inform the peer that its broadcast has been received
      if (environment.isDebugToken("udp")) System.out.println(getSessionId() + " is broadcasting received");

      getParentThread().sendObject(new UDPNegotiate(getPeerName(), getSessionId(), 4));
    }
  }

  private synchronized DatagramPacket nextSendPacket() {
    DatagramPacket dg = null;

    // The notifyAll on each empty pass wakes synchronous senders once their packet has been taken.
    while (sendQueue.size() == 0) {
      notifyAll();

      if (closed) return null;

      try {
        wait();
      }
      catch (InterruptedException ex) {
      }
    }

    dg = (DatagramPacket) sendQueue.get(0);
    sendQueue.remove(0);

    return dg;
  }

  public void attach(PeerThread thread, boolean owner) { attachTcpBridge(thread, owner); }

  /**
   * Disables ordinary sending on the thread and registers a ThreadBridge, given this session, as a
   * shutdown callback. When the parser is a DefaultPeerParser the ThreadBridge is also registered
   * as an extension, so the parser offers incoming objects to it. The session also closes when
   * that thread shuts down. Only an owner becomes tcpBridge and sends type 5.
   */
  public synchronized void attachTcpBridge(PeerThread thread, boolean owner) {
    if (environment.isDebugToken("udp")) System.out.println("UDP Simulation: " + getSessionId() + " owner=" + owner + " " + thread);

    thread.setName(Toolbox.replaceAll(environment.skin.findStringTableEntry("status.udp.tcp.bridge"), "%1", peerName));
    thread.setSendEnabled(false);

    ThreadBridge bridge = new ThreadBridge();

    thread.addShutdownCallback(bridge);
    bridge.setSession(this);
    if (thread.getParser() instanceof DefaultPeerParser) ((DefaultPeerParser) thread.getParser()).registerExtension(bridge);

    thread.addShutdownCallback(this);

    if (owner) {
      tcpBridge = thread;

      getParentThread().sendObject(new UDPNegotiate(getPeerName(), getSessionId(), 5));
    }
  }

  public void run() {
    // Starts the pump. An initiator then announces its session id, the forceTCP flag and the
    // manager's port over the parent thread.
    receivePump.start();

    if (initiator) {
      if (environment.isDebugToken("udp")) System.out.println("Broadcasting UDP Port Negotiation: " + sessionId);

      parentThread.sendObject(new UDPNegotiate(peerName, sessionId, 0, forceTCP, context.getPort()));
    }

    while (!closed) {
      DatagramPacket dg = nextSendPacket();

      if (dg != null) {
        try {
          // Over the bridge the first four bytes are skipped; for example, a 20-byte packet sends
          // bytes 4 through 19, which is 16 bytes.
          if (tcpBridge != null) tcpBridge.sendBytesDefault(dg.getData(), 4, dg.getLength() - 4);
          else socket.send(dg);
        }
        catch (Exception ex) {
          // Any send error closes the session before reporting -1 to the interface, and close
          // setting the flag ends this loop.
          if (environment.isDebugToken("udp")) System.out.println("UDP Host connection reset");

          close();
          udpInterface.sessionCallback(getSessionId(), -1);
        }
      }
    }
  }
}
