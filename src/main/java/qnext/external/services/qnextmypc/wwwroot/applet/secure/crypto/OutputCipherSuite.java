/*
 * Builds one outgoing packet: the MAC of the data is appended after it and the pair is encrypted
 * as one block, the layout InputCipherSuite expects when it takes the MAC from the end.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto;

import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.api.Cipher;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.mac.api.Mac;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.net.ProtocolException;

/**
 * The sending side of a packet: the data followed by its MAC, encrypted together.
 */
public class OutputCipherSuite implements ProtocolCipher
{
   private final Cipher cipher;
   private final Mac mac;

   public OutputCipherSuite(Cipher cipher, Mac mac) throws ProtocolException
   {
      if (null == cipher || null == mac)
         throw new ProtocolException("The secure channel is not negotiated");
      this.cipher = cipher;
      this.mac = mac;
   }

   public byte[] process(byte[] data) throws ProtocolException
   {
      // For 100 data bytes and a 20-byte MAC, 120 bytes are encrypted.
      byte[] digest = mac.compute(data, 0, data.length);
      byte[] plain = new byte[data.length + digest.length];
      System.arraycopy(data, 0, plain, 0, data.length);
      System.arraycopy(digest, 0, plain, data.length, digest.length);
      try
      {
         return cipher.encrypt(plain);
      }
      catch (Exception e)
      {
         // Cipher failures are wrapped so callers handle one exception type.
         throw new ProtocolException(e);
      }
   }
}
