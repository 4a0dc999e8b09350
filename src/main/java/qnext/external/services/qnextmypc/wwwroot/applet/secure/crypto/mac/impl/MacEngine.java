package qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.mac.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.mac.api.Mac;

/**
 * The SHA-1 digest of a packet's data; it travels encrypted with the data, under the session key.
 */
public class MacEngine implements Mac
{
   private final MessageDigest digest;

   public MacEngine() throws NoSuchAlgorithmException
   {
      digest = MessageDigest.getInstance("SHA-1");
   }

   public int getMacLength()
   {
      return digest.getDigestLength();
   }

   public synchronized byte[] compute(byte[] data, int offset, int length)
   {
      digest.update(data, offset, length);
      return digest.digest();
   }
}
