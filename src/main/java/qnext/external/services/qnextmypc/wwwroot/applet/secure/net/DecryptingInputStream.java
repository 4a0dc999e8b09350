package qnext.external.services.qnextmypc.wwwroot.applet.secure.net;

import java.io.IOException;
import java.io.InputStream;

import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.ProtocolCipher;

/**
 * <code>DecryptingInputStream</code> extends
 * <code>java.io.InputStream</code> to provide incoming data
 * decryption.
 *
 */
public class DecryptingInputStream extends InputStream {
   int bufferPos = -1;
   int bufferLen = 0;
   byte[] buffer;

   InputStream input;
   ProtocolCipher cipher = null;

   /**
    * Constructor for a <code>DecryptingInputStream</code>.
    *
    * @param in source of raw bytes
    * @param cipher to be used for decrypting data packets
    * @exception IllegalArgumentException if either object is
    *            <code>null</code>
    */
   public DecryptingInputStream(InputStream in, ProtocolCipher cipher)
      throws IllegalArgumentException {
      if ((in == null) || (cipher == null))
         throw new IllegalArgumentException();

      this.input = in;
      this.cipher = cipher;
   }

   /**
    * Read the next byte from the stream.
    *
    * @return the next byte from the stream, or -1 for EOF
    * @exception IOException on error
    */
   public int read() throws IOException {
      byte[] b = new byte[1];
      int err = read(b);
      while (err == 0)
         err = read(b);
      if (err == -1)
         return -1;
      else
         return b[0] & 0xFF;
   }

   /**
    * Read bytes from the stream into a buffer.
    *
    * @param buf the input buffer
    * @return the number of bytes read, or -1 for EOF
    * @exception IOException on error
    */
   public int read(byte[] buf) throws IOException {
      return read(buf, 0, buf.length);
   }

  /**
   * Read bytes from the stream into a buffer.
   *
   * @param buf the input buffer
   * @param off the offset to begin storing data
   * @param len the number of bytes to read
   * @return the number of bytes read, or -1 for EOF
   * @exception IOException on error
   */
  public int read(byte[] buf, int off, int len)
    throws IOException {

    /** is there some left to read from previously read data*/
    if (bufferPos == -1 || bufferPos >= buffer.length) {
      Packet p;
      try {
        p = readPacket();
        if (p == null) {
          return -1;
        }
      } catch (Exception e) {
        throw new IOException(e.getMessage());
      }

      buffer = p.getData();
      bufferPos = 0;
    }

    int rem = Math.min(buffer.length - bufferPos, len);
    System.arraycopy(buffer, bufferPos, buf, off, rem);
    bufferPos += rem;

    return rem;
  }

   /**
    * Read the next packet from the stream.
    *
    * @return the next packet from the stream, or <code>null</code> for
    * EOF
    * @exception IOException on error
    */
   private Packet readPacket()
      throws IOException {
      int tmpInt;
      byte tmpArr[] = null;
      int tmp;

      tmp = input.read();
      if (tmp == -1) {
        return null;
      }
      int packetLen = tmp << 8;
      packetLen |= (input.read() & 0xFF);

      byte[] data = new byte[packetLen];
      int packetPos = 0;
      while (packetPos < packetLen) {
        int n = input.read(data, packetPos, packetLen - packetPos);

        /* EOF */
        if (n == -1 && packetPos < packetLen) {
          throw new IOException();
        }
        packetPos += n;
      }

      tmpArr = new byte[0];
      try {
        tmpArr = cipher.process(data);
      } catch ( ProtocolException ex ) {
        throw new IOException( ex.getMessage());
      }

      return(new Packet(tmpArr));
    }

   /**
    * Close the underlying input.
    *
    * @exception IOException on error
    */
   public void close() throws IOException {
      input.close();
   }
}
