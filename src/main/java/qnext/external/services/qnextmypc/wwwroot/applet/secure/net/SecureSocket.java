package qnext.external.services.qnextmypc.wwwroot.applet.secure.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.InputCipherSuite;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.OutputCipherSuite;

/**
 * <code>SecureSocket</code> is a wrapper around
 * <code>java.net.Socket</code> providing methods for reading and
 * writing data protected by a negotiated cipher suite.
 *
 * <p>The basic use of <code>SecureSocket</code> is as follows:</P>
 *
 * <pre>
 *    SecureSocket s = new SecureSocket(new java.net.Socket(host, port));
 *    s.setMode(SecureSocket.MODE_CLIENT);
 *    InputStream in = s.getInputStream();
 *    OutputStream out = s.getOutputStream();
 *    // ...
 *    s.close();
 * </pre>
 *
 */
public class SecureSocket {

  /** secure streams are enabled */
  private static final boolean ENABLED = true;

  /** The socket we're using */
  private Socket socket;

  /** This is out stream, used to write straight to the socket,
     *   when so required. */
  private OutputStream output = null;

  /** Encrypted, out stream */
  private EncryptingOutputStream secureOut = null;

  /** This is our inStream, used to read straight from the socket,
     *   when so required. */
  private InputStream input = null;

  /** Encrypted, un-blocked, in stream */
  private DecryptingInputStream secureIn = null;

  /** flags */
  int flags;

  /** Mode of the socket for  negotiation */
  public static final int MODE_CLIENT = 1;
  public static final int MODE_SERVER = 2;

  /** Secure Protocol used by the socket */
  private SecureProtocol protocol;

  /** Constructor. Wraps the given socket and sets up the secure
   *  protocol on its streams. */
  public SecureSocket( Socket s ) throws IOException{

    socket = s;

    /** initialize the secure protocol which will handle all aspects of
      * secure session negotiation. */
    protocol = new SecureChannelHandshake(
      socket.getInputStream(), socket.getOutputStream());

  }

  /** Returns remote address...
   */
  public String getRemoteAddress() {
    InetAddress ia = socket.getInetAddress();
    return ia.getHostAddress();
  }

  /**
   * set client/server mode to negotiate.
   */
  public void setMode( int modeNum )
    throws ProtocolException, IOException {

    /** delegate to protocol instance */
    protocol.setMode( modeNum );

  }

  /* initialize streams and ciphers */
  private void initStreams() throws IOException{

    input = socket.getInputStream();
    output = socket.getOutputStream();

    /** get ciphers to pass into streams */
    DecryptingInputStream in = null;
    EncryptingOutputStream out = null;
    InputCipherSuite inSuite;
    OutputCipherSuite outSuite;

    try {
      inSuite = new InputCipherSuite( protocol.getInCipher(), protocol.getInMac());
      outSuite = new OutputCipherSuite( protocol.getOutCipher(), protocol.getOutMac());
    } catch ( ProtocolException ex ) {
      throw new IOException( ex.getMessage());
    }

    try {
      secureIn = new DecryptingInputStream( input, inSuite );
      secureOut = new EncryptingOutputStream( output, outSuite );
    } catch ( IllegalArgumentException ex ) {
      throw new IOException( ex.getMessage());
    }
  }


  /**
   * Get input stream for this socket. Note that this calls
   * <code>Socket.getInputStream()</code>.
   *
   * @return a version of this socket's input that decrypts incoming data
   * @exception IOException on error
   */
  public InputStream getInputStream() throws IOException {
    if ( null == secureIn) {
      initStreams();
    }
    return secureIn;
  }

  /**
   * Get the output stream for this socket. Note that this calls
   * <code>Socket.getOutputStream()</code>.
   *
   * @return a version of this socket's output that encrypts outgoing data
   * @exception IOException on error
   */
  public OutputStream getOutputStream() throws IOException {
    if ( null == secureOut ) {
      initStreams();
    }
    return secureOut;
  }

  /**
  * Close the socket. This will also close the socket's
  * <code>InputStream</code> and <code>OutputStream</code>.
  *
  * @exception IOException on error
  */
  public void close() throws IOException {
    if ( input != null ) {
      input.close();
    }
    if ( output != null ) {
      output.close();
    }
    socket.close();
  }

  /** Test if the socket is closed.
    * This calls java.net.Socket.isClosed().
  * @return true if underlying socket is closed, false otherwise
  */
  public boolean isClosed(){
    return socket.isClosed();
  }

  /** set the timeout for all i/o operations */
  public void setTimeout( int milis ) throws SocketException {
    socket.setSoTimeout( milis );
  }

}
