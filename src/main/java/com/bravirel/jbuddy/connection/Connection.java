package com.bravirel.jbuddy.connection;

import com.bravirel.jbuddy.core.Session;
import com.bravirel.jbuddy.core.connection.event.ConnectionEvent;
import com.bravirel.jbuddy.core.connection.event.ConnectionListener;
import com.bravirel.logging.EventMulticaster;
import com.bravirel.logging.Logger;
import com.bravirel.logging.SocketConnector;
import com.bravirel.logging.TextUtil;
import com.bravirel.net.PortMappedSockets;
import com.bravirel.net.Protocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;

/**
 * A Connection object provides information and functionality
 * about a single connection to a remote peer. The methods of this
 * class are used to host connections and accept incoming
 * connections, manage the connection life-cycle, and send and
 * receive data over a connection.
 *
 * @see ConnectionManager
 * @see com.bravirel.jbuddy.core.Session
 */

public abstract class Connection {

  // Constants
  private static final int CONNECT_TIMEOUT = 10000;
  private static final int MIN_PORT = 1;
  private static final int MAX_PORT = 65535;
  static final int STATE_NEW = 0;
  static final int STATE_CONNECTED = 1;
  static final int STATE_LISTENING = 2;
  static final int STATE_PENDING = 3;
  static final int STATE_CLOSED = -1;
  // State
  private int state = STATE_NEW;
  // Resources
  protected InputStream input;
  protected OutputStream output;
  // Event handling
  private EventMulticaster listenerRegistry =
      new EventMulticaster(listenerClass == null
		      ? (listenerClass =
		      loadClass(encodedStrings[13]))
		      : listenerClass);
  private ConnectionListener listener =
      (ConnectionListener) listenerRegistry.getProxy();
  // Properties
  private PeerAddress primaryAddress;
  private PeerAddress secondaryAddress;
  private Peer peer;
  private ConnectionManager owner;
  private ServerSocket serverSocket;
  private Socket socket;
  private String sessionToken = "";
  private String name = "";
  private String identifier;
  private Thread connectThread;
  private Thread acceptThread;
  private boolean portMapping;
  private int minPort = 1425;
  private int maxPort = 14250;

  public Connection(ConnectionManager owner, String identifier) {
    this.owner = owner;
    this.identifier = TextUtil.normalize(identifier);
    setPortMapping(true);
  }// constructor

  public Session getSession() {
    return owner.getSession();
  }// getSession

  public synchronized boolean isConnected() {
    return socket != null;
  }// isConnected

  public Peer getPeer() {
    return peer;
  }// getPeer

  public String getName() {
    return name;
  }// getName

  /**
   * Sets the range of ports to search for an available port to bind to
   * when hosting a connection.
   */
  public synchronized void setPortRange(int minPort, int maxPort) {
    if (minPort > -1 && maxPort >= minPort) {
      this.minPort = minPort;
      this.maxPort = maxPort;
    }
  }// setPortRange

  public String getIdentifier() {
    return identifier;
  }// getIdentifier

  public ConnectionManager getOwner() {
    return owner;
  }// getOwner

  public abstract Protocol getProtocol();

  public abstract String getHostName();

  public abstract boolean isInitiator();

  public boolean isReceiver() {
    return !isInitiator();
  }// isReceiver

  public boolean isPortMapping() {
    return portMapping;
  }// isPortMapping

  public void setPortMapping(boolean portMapping) {
    // Only changed when the required class can be loaded
    try {
      Class.forName(encodedStrings[20]);
      this.portMapping = portMapping;
    } catch (Exception e) {
    }
  }// setPortMapping

  /**
   * Attempts to connect to the remote peer.
   *
   * @throws java.io.IOException
   */
  public synchronized void connect() throws IOException {
    if (isReceiver()) {
      // The receiver connects to the peer's address
      if (state != STATE_NEW)
        throw new IOException(encodedStrings[1]);
      if (primaryAddress != null) {
        state = STATE_LISTENING;
        connectThread = new ConnectorThread(this);
        connectThread.start();
        if (!fallThroughFlag)
          return;
      }
      // Cannot connect to peer directly, try to
      // request a reconnect request
      requestReconnect();
    } else
      throw new IOException(encodedStrings[18]);
  }// connect

  /**
   * Rejects an incoming connection request.
   *
   * @throws java.io.IOException
   */
  public synchronized void reject(String reason)
      throws IOException {
    if (isReceiver()) {
      if (state != STATE_NEW)
        throw new IOException(encodedStrings[1]);
      closeResources();
      ConnectionMessage message = new ConnectionMessage();
      message.setText(reason);
      getSession()
	  .send(this, encodedStrings[23], message);
      state = STATE_CLOSED;
    } else
      throw new IOException(encodedStrings[18]);
  }// reject

  /**
   * Adds a connection event listener.
   */
  public void addListener(ConnectionListener listener) {
    listenerRegistry.add(listener);
  }// addListener

  /**
   * Removes a connection event listener.
   */
  public void removeListener(ConnectionListener listener) {
    listenerRegistry.remove(listener);
  }// removeListener

  /**
   * Ensures that the connection is connected to the peer.
   *
   * @throws java.io.IOException
   */
  public synchronized void ensureConnected() throws IOException {
    if (!isConnected())
      throw new IOException(encodedStrings[0]);
  }// ensureConnected

  public synchronized void closeResources() {
    // Stop the associated threads
    if (connectThread != null) {
      connectThread.interrupt();
      connectThread = null;
    }
    if (acceptThread != null) {
      acceptThread.interrupt();
      acceptThread = null;
    }
    // Close the server socket
    if (serverSocket != null) {
      try {
        serverSocket.close();
      } catch (Exception e) { // Ignore
      }
      serverSocket = null;
    }
    // Close the active socket
    if (socket != null) {
      try {
        socket.close();
      } catch (Exception e) { // Ignore
      }
      socket = null;
    }
    getOwner().removeConnection(this); // Remove the connection
  }// closeResources

  /**
   * Hosts an outgoing connection request.
   *
   * @throws java.io.IOException
   */
  public synchronized void host(String description)
      throws IOException {
    if (isInitiator()) {
      if (state != STATE_NEW)
        throw new IOException(encodedStrings[1]);
      // Add this connection
      getOwner().addConnection(this);
      try {
        // Build the request message for the peer
        ConnectionMessage message = new ConnectionMessage();
        Peer peer = getPeer();
        if (peer != null)
          message.setPeerName(peer.getName());
        // Bind server port
        if (bindServer()) {
          // Add the local address
          String host = InetAddress
	      .getLocalHost()
	      .getHostAddress();
          int port = serverSocket.getLocalPort();
          message
	      .setAddress(new PeerAddress(host,
		      port));
          // Add the session token
          message.setToken(String.valueOf(sessionToken));
        }
        // Add the options
        message.setProtocol(getProtocol());
        message.setHostName(getHostName());
        message.setText(description);
        message.setPortMapping(portMapping);
        // Send the message
        getSession()
	    .send(this, encodedStrings[3], message);
        // Set new state
        state = STATE_CONNECTED;
      } catch (IOException ioe) {
        // Remove this connection
        closeResources();
        throw ioe;
      }
    } else
      throw new IOException(encodedStrings[2]);
  }// host

  /**
   * Disconnects from peer and closes any associated resources.
   *
   * @throws java.io.IOException
   */
  public synchronized void disconnect(String message)
      throws IOException {
    // Disconnect if connected
    if (state != STATE_NEW && state != STATE_CLOSED) {
      closeResources();
      // Send the closing message to peer
      ConnectionMessage byeMessage = new ConnectionMessage();
      byeMessage.setText(message);
      getSession().send(this, encodedStrings[26],
          byeMessage);
      // Set new state
      state = STATE_CLOSED;
    } else
      throw new IOException(encodedStrings[1]);
  }// disconnect

  /**
   * Returns a string containing the session, identifier, protocol,
   * host name, name, role, and peer of this connection.
   */
  public String toString() {
    return new StringBuffer()
	.append(encodedStrings[11])
	.append(getSession())
	.append(encodedStrings[9])
	.append(encodedStrings[7])
	.append(identifier)
	.append(encodedStrings[9])
	.append(encodedStrings[6])
	.append(getProtocol())
	.append(encodedStrings[9])
	.append(encodedStrings[10])
	.append(getHostName())
	.append(encodedStrings[9])
	.append(encodedStrings[5])
	.append(name)
	.append(encodedStrings[9])
	.append(encodedStrings[8])
	.append(isInitiator())
	.append(encodedStrings[9])
	.append(encodedStrings[12])
	.append(peer)
	.append(encodedStrings[4]).toString();
  }// toString

  /**
   * Sets the addresses associated with this connection.
   *
   * @param primary    the primary address
   * @param secondary  the secondary address
   * @throws java.io.IOException
   */
  protected synchronized void setAddresses(
      PeerAddress primary,
      PeerAddress secondary)
      throws IOException {
    primaryAddress = primary;
    secondaryAddress = secondary;
    // Start connector thread
    connectThread = new ConnectorThread(this);
    connectThread.start();
  }// setAddresses

  // Event firing

  /**
   * Fires a connected event.
   */
  protected void fireConnected() {
    listener.onConnected(new ConnectionEvent(this));
  }// fireConnected

  /**
   * Fires a message-received event.
   */
  protected void fireMessage(String message) {
    listener.onMessage(new ConnectionEvent(this, message));
  }// fireMessage

  /**
   * Fires a disconnected event.
   */
  protected void fireDisconnected() {
    listener.onDisconnected(new ConnectionEvent(this));
  }// fireDisconnected

  /**
   * Fires a connection-error event.
   */
  protected void fireError(Exception exception) {
    listener.onError(new ConnectionEvent(this,
        exception));
  }// fireError

  protected void fireStatus(String status) {
    listener.onStatus(new ConnectionEvent(this,
        status));
  }// fireStatus

  protected void fireFailure(Exception exception) {
    listener.onFailure(new ConnectionEvent(this,
        exception));
  }// fireFailure

  protected void setPrimaryAddress(
      PeerAddress address) {
    primaryAddress = address;
  }// setPrimaryAddress

  protected void setSecondaryAddress(
      PeerAddress address) {
    secondaryAddress = address;
  }// setSecondaryAddress

  protected void setSessionToken(String token) {
    sessionToken = token;
  }// setSessionToken

  protected void setPeer(Peer peer) {
    this.peer = peer;
  }// setPeer

  protected void setName(String name) {
    this.name = name;
  }// setName

  protected synchronized int getState() {
    return state;
  }// getState

  // Class-specific extension methods

  /**
   * Appended behavior to execute after a session completes and
   * before the connection disconnects.
   *
   * @throws java.lang.Exception
   */
  protected void afterSession() throws Exception {
    // Subclasses override for additional behavior
  }// afterSession

  protected void finalize() throws Exception {
    // Be sure to clear this out of the manager
    owner.removeConnection(this);
  }// finalize

  // Socket management

  /**
   * Attaches the specified socket to the connection. This
   * method also setups the input and output streams.
   */
  private void attachSocket(Socket socket) throws IOException {
    this.socket = socket;
    input = new BufferedInputStream(socket
	.getInputStream());
    output = new BufferedOutputStream(socket
	.getOutputStream());
  }// attachSocket

  // Connection processes

  private void requestReconnect() throws IOException {
    // The connector needs help from the peer
    // in order to connect -- send a reconnect
    // request
    try {
      ConnectionMessage message = new ConnectionMessage();
      if (bindServer()) {
        String host = InetAddress.getLocalHost()
 	    .getHostAddress();
        int port = serverSocket.getLocalPort();
        message
	    .setAddress(new PeerAddress(host, port));
        message.setToken(String.valueOf(sessionToken));
        message.setPortMapping(portMapping);
        getSession()
	    .send(this, encodedStrings[19], message);
        // Set new state
        state = STATE_PENDING;
        if (!fallThroughFlag)
          return;
      }
      disconnect(encodedStrings[17]);
    } catch (IOException ioe) {
      closeResources();
      throw ioe;
    }
  }// requestReconnect

  private void connectSocket() throws IOException {
    // Attempt to open a socket to the remote peer(s)
    IOException exception = null;
    Socket socket = null;
    if (primaryAddress != null) {
      try {
        socket = openSocket(primaryAddress);
      } catch (IOException ioe) {
        exception = ioe;
        logger
	    .logBit4(this + encodedStrings[25] +
		ioe + encodedStrings[24] +
		primaryAddress + "");
      }
    }
    if (socket == null && secondaryAddress != null &&
        !secondaryAddress.equals(primaryAddress))
      try {
        socket = openSocket(secondaryAddress);
      } catch (IOException ioe) {
        exception = ioe;
        logger.logBit4(
	    this + encodedStrings[25] +
		ioe + encodedStrings[24] +
		secondaryAddress + "");
      }
    if (socket == null) {
      if (exception == null)
        exception =
	    new IOException(encodedStrings[17]);
      throw exception;
    } else
      // Open streams and store socket
      attachSocket(socket);
  }// connectSocket

  private Socket openSocket(
      PeerAddress address)
      throws IOException {
    SocketConnector portMapper =
	new SocketConnector(address.getHost(),
	    address.getPort(), getSession().getSocketOptions());
    portMapper.setPortMapping(portMapping);
    return portMapper.connect(CONNECT_TIMEOUT);
  }// openSocket

  // Binding methods

  private void randomizeSessionToken() {
    sessionToken = String.valueOf(new SecureRandom()
	.nextInt(65534) + 1);
  }// randomizeSessionToken

  private synchronized boolean bindServer() {
    boolean fallThrough = fallThroughFlag;
    // Reset any previous server socket
    serverSocket = null;
    if (minPort > -1) {
      int port = minPort;
      // Try the specified port; increment port number if necessary
      while (serverSocket == null && port <= maxPort)
        try {
          serverSocket = portMapping
	      ? PortMappedSockets.createServerSocket(port)
	      : null;
          if (!portMapping || fallThrough)
            serverSocket = new ServerSocket(port);
          randomizeSessionToken();
          acceptThread = new AcceptorThread(
	      this);
          acceptThread.start();
          return true;
        } catch (IOException ioe) {
          port++;
          if (fallThrough)
            return false;
        }
    }
    return false;
  }// bindServer

  // Session methods

  private void exchangeTokens(boolean connector)
      throws IOException {
    // Exchange and compare tokens with the other end
    if (connector) {
      writeToken();
      verifyToken();
      if (!fallThroughFlag)
        return;
    }
    verifyToken();
    writeToken();
  }// exchangeTokens

  private void writeToken() throws IOException {
    // Write the token
    DataOutputStream output =
	new DataOutputStream(this.output);
    output.writeUTF(sessionToken);
    output.flush();
  }// writeToken

  private void verifyToken() throws IOException {
    // Read a token and compare
    DataInputStream input = new DataInputStream(
        this.input);
    if (!input.readUTF().equals(sessionToken))
      throw new IOException(encodedStrings[21]);
  }// verifyToken

  /**
   * The connection has completed a session. This method is to be
   * called to post-process the session.
   */
  private void finishSession() {
    // Remove this connection
    getOwner().removeConnection(this);
    // Fire disconnected event
    fireDisconnected();
    // Complete the disconnection
    try {
      // Any last second operations
      afterSession();
      // Close related resources
      closeResources();
    } catch (Exception e) {
      // Be sure to clean up all resources
      if (isConnected()) {
        closeResources();
        // Fire failure event
        fireFailure(e);
      }
    }
  }// finishSession

  /**
   * Runs the connecting process on the connector thread.
   */
  private void runConnector() throws Exception {
    do {
      try {
        connectSocket();
        exchangeTokens(true);
        // Fire connected event
        fireConnected();
      } catch (IOException ioe) {
        getLogger().logBit4(
	    this + encodedStrings[16] + ioe);
        // Fire ERROR event
        fireError(ioe);
        // Retry connection
        if (isReceiver()) {
          getLogger().logBit128((Object) (
	      this + encodedStrings[15]));
          requestReconnect();
          if (!fallThroughFlag)
            return;
        }
        if (isInitiator()) {
          getLogger().logBit128((Object) (
	      this + encodedStrings[14]));
          disconnect(encodedStrings[17]);
        }
      }
    } while (false);
    if (socket != null)
      finishSession();
  }// runConnector

  /**
   * Runs the accepting process on the acceptor thread.
   */
  private void runAcceptor() throws Exception {
    // Wait for the peer to connect
    if (serverSocket != null) {
      try {
        // Attempt to accept the peer's connection
        attachSocket(serverSocket.accept());
        serverSocket.close();
        // Fire connected event
        if (isInitiator())
          fireConnected();
        exchangeTokens(false);
      } catch (IOException ioe) {
        getLogger().logBit4(
	    this + encodedStrings[22] + ioe);
        synchronized (this) {
          if (serverSocket != null) {
            closeResources();
            // Fire ERROR event
            fireError(ioe);
          }
        }
      }
      if (isConnected())
        finishSession();
    }
  }// runAcceptor

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Logger getLogger() {
    return logger;
  }

  // Entry points for the connector and acceptor threads
  static void runAcceptorTask(Connection connection)
      throws Exception {
    connection.runAcceptor();
  }

  static void runConnectorTask(Connection connection)
      throws Exception {
    connection.runConnector();
  }

  // Class attributes
  private static Logger logger;
  static Class listenerClass;
  static Class loggerClass;
  public static boolean fallThroughFlag;
  private static String[] encodedStrings = {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
  };

  // Class initialization
  static {
    logger = Logger
	.getLogger(loggerClass == null
		   ? (loggerClass =
		   loadClass(decodeString(decodeChars(""))))
		   : loggerClass);
  }
  
  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    int length;
    do {
      length = chars.length;
      if (length >= 2)
        return chars;
    } while (length == 0);
    // A single character is masked separately
    chars[0] = (char)(37 ^ chars[0]);
    return chars;
  }

  private static String decodeString(char[] chars) {
    int i = 0;
    do {
      switch (i % 5) {
        case 0: chars[i] = (char)(118 ^ chars[i]);
                break;
        case 1: chars[i] = (char)(81 ^ chars[i]);
                break;
        case 2: chars[i] = (char)(73 ^ chars[i]);
                break;
        case 3: chars[i] = (char)(92 ^ chars[i]);
                break;
        default: chars[i] = (char)(37 ^ chars[i]);
                 break;
      }
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }
}// Connection
