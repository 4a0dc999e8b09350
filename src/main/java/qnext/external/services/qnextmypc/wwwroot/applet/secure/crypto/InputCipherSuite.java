/*
 * Undoes OutputCipherSuite for one packet: the whole packet is decrypted, the trailing MAC is
 * split off, recomputed over the rest and compared, and only the data before it is returned.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto;

import java.security.MessageDigest;

import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.api.Cipher;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.mac.api.Mac;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.net.ProtocolException;

/**
 * The receiving side of a packet: decrypts it and checks the MAC that ends it; a packet whose MAC
 * does not match is refused.
 */
public class InputCipherSuite implements ProtocolCipher
{
   private final Cipher cipher;
   private final Mac mac;

   public InputCipherSuite(Cipher cipher, Mac mac) throws ProtocolException
   {
      // Both parts are required up front so process never meets a null.
      if (null == cipher || null == mac)
         throw new ProtocolException("The secure channel is not negotiated");
      this.cipher = cipher;
      this.mac = mac;
   }

   public byte[] process(byte[] data) throws ProtocolException
   {
      byte[] plain;
      try
      {
         plain = cipher.decrypt(data);
      }
      catch (Exception e)
      {
         // Any cipher failure, such as bad padding, surfaces as a ProtocolException.
         throw new ProtocolException(e);
      }
      // With a 20-byte MAC, a 120-byte plaintext gives 100 data bytes and bytes 100 to 119 as the
      // received MAC; a plaintext under 20 bytes is refused.
      int length = plain.length - mac.getMacLength();
      if (length < 0)
         throw new ProtocolException("Packet too short");
      byte[] received = new byte[mac.getMacLength()];
      System.arraycopy(plain, length, received, 0, received.length);
      if (false == MessageDigest.isEqual(received, mac.compute(plain, 0, length)))
         throw new ProtocolException("Packet integrity check failed");
      byte[] result = new byte[length];
      System.arraycopy(plain, 0, result, 0, length);
      return result;
   }
}
