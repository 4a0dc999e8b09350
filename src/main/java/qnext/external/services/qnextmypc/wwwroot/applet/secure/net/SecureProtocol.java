package qnext.external.services.qnextmypc.wwwroot.applet.secure.net;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.mac.api.Mac;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.api.Cipher;

/**
 * <code>SecureProtocol</code> represents a compiled ciphersuite and
 * protocol which can be attached to a <code>SecureSocket</code>
 *
 */
public abstract class SecureProtocol {
  /** Mode of the socket for  negotiation */
  private int mode;
  public static final int MODE_CLIENT = 1;
  public static final int MODE_SERVER = 2;

  /** Random number generator */
  protected Random random;

  public SecureProtocol ( Random random ) {
    this.random = random;
  }

  /** Default constuctor, will auto create new SecureRandom object */
  public SecureProtocol ()
  {
    random = new SecureRandom();
  }

  /** get incipher */
  public abstract Cipher getInCipher();

  /** get outcipher */
  public abstract Cipher getOutCipher();

  /** get MAC for incoming data */
  public abstract Mac getInMac();

  /** get MAC for outgoing data */
  public abstract Mac getOutMac();

  /**
   * Sets the mode for the protocol's execution. This can be either
   * MODE_CLIENT or MODE_SERVER. If the mode is acceptable (CLIENT OR
   * SERVER is used, then initialization of the procol is performed
   */
  public void setMode( int mode )
    throws IOException, ProtocolException {
    if ( MODE_SERVER != mode && MODE_CLIENT != mode ) {
      throw new ProtocolException( "Illegal Mode" );
    }
    this.mode = mode;
    initialize();
  }

  /** get mode */
  public int getMode () {
    return this.mode;
  }

  /** get random number generator */
  public Random getRandom() {
    return random;
  }

  /**
   * Initializes the protocol.
   */
  protected abstract void initialize()
    throws IOException, ProtocolException;

}
