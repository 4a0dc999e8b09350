package qnext.external.services.qnextmypc.wwwroot.applet.secure.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import qnext.external.services.qnextmypc.wwwroot.applet.Log;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.mac.impl.MacEngine;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.mac.api.Mac;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.CryptoException;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.exchange.KeyExchangeCipher;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.blowfish.BlowfishCipher;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.api.Cipher;

/**
 * <code>SecureChannelHandshake</code> is a <code>SecureProtocol</code>
 * implementation.
 *
 */
public class SecureChannelHandshake extends SecureProtocol{

  /** The stream to read from */
  protected InputStream input;
  /** The stream to write to */
  protected OutputStream output;

  /** key exchange mechanism */
  protected KeyExchangeCipher keyExchange = null;

  /** out cipher to use */
  protected Cipher outCipher = null;

  /** in cipher to use */
  protected Cipher inCipher = null;

  /** MAC */
  protected MacEngine inMac = null;
  protected MacEngine outMac = null;

  /** string signaling the opposite party is ready */
  protected static final String READY_MESSAGE = "OK Encription ready";

  /** Secret that both parties need to share for the negotiation */
  protected static final String SALT = "#4jO(+";

  /** Length of random data used to create key */
  protected static final int NONCE_LENGTH = 16;

  /** secure streams are enabled */
  protected static final boolean ENABLED = true;

  /** Size of the chunks in which length-prefixed blocks are read */
  private static final int READ_CHUNK = 4096;

  /** Reads a block of the given length, growing the buffer only as
   *  data actually arrives. */
  private static byte[] readBlock( DataInputStream in, int length )
    throws IOException, ProtocolException {
    if ( length < 0 ) {
      throw new ProtocolException( "Illegal length" );
    }
    int chunkSize = Math.min( length, READ_CHUNK );
    ByteArrayOutputStream block = new ByteArrayOutputStream( chunkSize );
    byte[] chunk = new byte[ chunkSize ];
    int remaining = length;
    while ( remaining > 0 ) {
      int n = Math.min( remaining, chunk.length );
      in.readFully( chunk, 0, n );
      block.write( chunk, 0, n );
      remaining -= n;
    }
    return block.toByteArray();
  }

  /** Constructor
   * @param input the InputStream to read from
   * @param output the OutputStream to write to
   */
  public SecureChannelHandshake(InputStream input, OutputStream output)
  {
      this.input = input;
      this.output = output;
  }

  /** get incipher */
  public Cipher getInCipher(){
    return inCipher;
  }

  /** get outcipher */
  public Cipher getOutCipher(){
    return outCipher;
  }

  /** get MAC for incoming data */
  public Mac getInMac(){
    return inMac;
  }

  /** get MAC for outgoing data */
  public Mac getOutMac(){
    return outMac;
  }

  /** initialize all ciphers and MACs */
  protected void initCiphers() throws ProtocolException{
    try {
      keyExchange = new KeyExchangeCipher();
      outCipher = new BlowfishCipher();
      inCipher = new BlowfishCipher();
      inMac = new MacEngine();
      outMac = new MacEngine();
    } catch ( NoSuchAlgorithmException ex ) {
      Log.printError( ex);
      throw new ProtocolException( ex.getMessage());
    } catch ( InvalidKeyException ex ) {
      Log.printError( ex );
      throw new ProtocolException( ex.getMessage());
    }
    catch ( CryptoException ex ) {
      Log.printError( ex );
      throw new ProtocolException( ex.getMessage());
    }
  }

  /**
   * Initializes the protocol: creates the ciphers and performs the
   * negotiation for the current mode.
   */
  protected void initialize()
    throws IOException, ProtocolException {

      /**
       * Initialize data for this.inCipher, this.outCipher, this.inMac and
       * this.outMac.
      */
      if ( null == input || null == output ) {
        throw new ProtocolException( "Illegal streams" );
      }

      /** initialze all ciphers */
      initCiphers();

      /** perform negotiation as dictated by mode (CLIENT/SERVER) */
      if ( super.getMode() == SecureSocket.MODE_SERVER ) {
        sendChallenge(); /** SERVER challenges client and responds */
      } else if ( super.getMode() == SecureSocket.MODE_CLIENT ) {
        respondToChallenge(); /** CLIENT responds to server challenge */
      } else {
        throw new ProtocolException( "Illegal Mode" );
      }

  }

  /** Perform server initial handshake with client. Exchange public
    * values, generate and send challenge and wait for response,
    * the initialize ciphers */
  protected void sendChallenge()
    throws IOException, ProtocolException{
    DataInputStream dIn = new DataInputStream( input );
    DataOutputStream dOut = new DataOutputStream( output );
    int octet = 0;

    try {
      int keyLength = dIn.readInt();
      byte[] publicValueInand = readBlock( dIn, keyLength );

      /** initialize key exchange using optponent public value */
      keyExchange.init( publicValueInand );

      /** send challenge *
       * The challenge is created from
       * 1) NONCE - random data
       * 2) SALT - string value which both parties need to share
        */

      /* NONCE + SALT */
      byte[] nonce = new byte[ NONCE_LENGTH ];
      byte[] salt = SALT.getBytes();
      byte[] challenge = new byte[ NONCE_LENGTH + salt.length];

      super.getRandom().nextBytes( nonce );
      System.arraycopy( nonce, 0, challenge, 0, nonce.length );
      System.arraycopy( salt, 0, challenge, nonce.length, salt.length );

      /** exchange task */
      byte tempArray[] = new byte[0];

      /** encrypt with key exchange */
      tempArray = keyExchange.encrypt( challenge );

      /** send the 'encpypted challenge' */
      dOut.writeInt( tempArray.length );
      dOut.write( tempArray, 0, tempArray.length );

      /** initialize inciper / outcipher with NONCE, client needs to
        * know nonce and salt in order to initialize its ciphers */

      /** out cipher ready*/
      outCipher.init( nonce, 1 );
      /** in cipher ready*/
      inCipher.init( nonce, 2 );

      /** read response from client - encrypted  string. if the string we
        * get after decryption is the same as READY_MESSAGE constant, then
        * client's ciphers are ready and they are decrypting correctly */
      int respLength = dIn.readInt();
      byte[] response = readBlock( dIn, respLength );

      byte tmpArr[] = new byte[0];

      /** decrypt message from client, should be "OK Encryption Ready". */
      tmpArr = inCipher.decrypt( response );

      if ( false == READY_MESSAGE.equals( new String( tmpArr ) )) {
        throw new ProtocolException( "Can not initilize secure chanel" );
      }


    } catch ( IOException ex ) {
      throw ex;
    } catch ( Exception ex ) {
      /**
       * if exceptions come from any of the ciphers Or exchange
       * fail. too much information
       */
      throw new ProtocolException( "Can not initilize secure chanel" );
    }
  }

  /** CLIENT response to SERVER challenge. CLIENT sends public value
    * then receives challange, responds to it and initialize ciphers.
    * See sendChallenge above for details */
  protected void respondToChallenge()
    throws IOException, ProtocolException{

    // CLIENT performs this
    DataInputStream dIn = new DataInputStream( input );
    DataOutputStream dOut = new DataOutputStream( output );
    try {

      /** send public value *
        * NOTE: the keyExchange class has already been initialized in
        * this.initialize() */
      byte[] publicValueOut = keyExchange.getPublicValue();

      /** length of publlic value */
      dOut.writeInt( publicValueOut.length );
      /** public value */
      dOut.write( publicValueOut );

      /** read challenge from remote party */
      int challengeLength = dIn.readInt();
      byte[] challenge = readBlock( dIn, challengeLength );

      byte tmpArr[];

      /** exchange task */
      tmpArr = keyExchange.computeSharedSecret( challenge );

      /* NONCE + SALT */
      byte[] salt = new byte[ SALT.getBytes().length];
      byte[] nonce = new byte[ NONCE_LENGTH ];

      System.arraycopy( tmpArr, 0, nonce, 0, nonce.length );
      System.arraycopy( tmpArr, nonce.length, salt, 0, salt.length );

      /** got challanges. ensure we have correct SALT value */
      if ( false == SALT.equals( new String( salt ))) {
        throw new ProtocolException( "Incorrectr Salt" );
      }

     /** challenge passed, initilize out cipher and await connection confirm */
      outCipher.init( nonce, 1 );
      inCipher.init( nonce, 2 );

      /** send confirmation encrypted */
      tmpArr = outCipher.encrypt( READY_MESSAGE.getBytes());
      dOut.writeInt( tmpArr.length);
      dOut.write( tmpArr );

    } catch ( IOException ex ) {
      throw ex;
    } catch ( Exception ex ) {
      /** if exceptions come from any of the ciphers Or exchange
       fail, not more information then that. too much */
      throw new ProtocolException( "Can not initilize secure chanel" );
    }

  }

}
