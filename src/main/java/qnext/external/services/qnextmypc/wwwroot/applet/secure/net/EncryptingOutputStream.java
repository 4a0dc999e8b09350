package qnext.external.services.qnextmypc.wwwroot.applet.secure.net;

import java.io.IOException;
import java.io.OutputStream;

import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.ProtocolCipher;

/**
 * <code>EncryptingOutputStream</code> extends
 * <code>java.io.OutputStream</code> to provide data encryption and
 * transmission services.
 *
 */
public class EncryptingOutputStream extends OutputStream
{
   /**
    * The most data bytes in one packet: with its MAC and padding its encrypted form stays far
    * below the 65535 bytes that the length prefix holds.
    */
   private static final int MAX_PACKET_DATA = 32 * 1024;
   private OutputStream out;
   private ProtocolCipher cipher;
    /**
    * Constructor for an <code>EncryptingOutputStream</code>.
    * <code>EncryptingOutputStream</code> must be used with a
    * <code>DecryptingInputStream</code> on the other end in order to
    * function. They all must be initialized with the same block
    * size and cipher algorithm.
    *
    * @param out raw outbound data source
    * @param cipher to be used for constructing packets
    */
   public EncryptingOutputStream(OutputStream out, ProtocolCipher cipher)
      throws IllegalArgumentException
   {
      if ((out == null) || (cipher == null))
         throw new IllegalArgumentException();

      this.out = out;
      this.cipher = cipher;
   }

   /**
    * Write a byte to the output.
    *
    * @param b the byte to write
    * @exception IOException if an I/O error has occurred
    */
   public void write(int b)
      throws IOException
   {
      byte[] buf = new byte[1];
      buf[0] = (byte)b;
      write(buf, 0, buf.length);
   }

   /**
    * Write a byte array to the output.
    *
    * @param buf the byte array to write
    * @param off the start of the data in the buffer
    * @param len the number of bytes to write
    * @exception IOException if an I/O error has occurred
    */
   public void write(byte[] buf, int off, int len)
      throws IOException
   {
      // A packet's encrypted form must fit its 16-bit length, so a long buffer goes in several
      // packets; the reading side joins them into one stream.
      int end = off + len;
      do
      {
         int n = Math.min(end - off, MAX_PACKET_DATA);
         byte[] data = new byte[n];

         System.arraycopy(buf, off, data, 0, n);
         Packet p = new Packet(data);
         writePacket(p);
         off += n;
      } while (off < end);
   }

   /**
    * Write a byte array to the output.
    *
    * @param buf the byte array to write
    * @exception IOException if an I/O error has occurred
    */
   public void write(byte[] buf)
      throws IOException
   {
      write(buf, 0, buf.length);
   }

   /**
    * Write a <code>Packet</code> to the output.
    *
    * @param p the <code>Packet</code> to write
    * @exception IOException if an I/O error has occurred
    */
   private void writePacket(Packet p)
      throws IOException
   {
      byte[] data=p.getData();
      byte tmpArr[] = new byte[0];

      try {
        tmpArr = cipher.process( data);
      } catch ( ProtocolException ex ) {
        throw new IOException( ex.getMessage());
      }

      // big endian size
      int size = tmpArr.length;
      out.write((size >> 8) & 0xFF);
      out.write(size & 0xFF);

      out.write(tmpArr);
   }

   /**
    * Flush the underlying output.
    *
    * @exception IOException if an I/O error has occurred
    */
   public void flush()
      throws IOException
   {
      out.flush();
   }

   /**
    * Close the underlying output.
    *
    * @exception IOException if an I/O error has occurred
    */
   public void close()
      throws IOException
   {
      out.close();
   }
}
