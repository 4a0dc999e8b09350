/*
 * Holds a raw Blowfish key in its own array, keeping at most 56 bytes. getEncoded returns a new
 * copy each time.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.blowfish.key;

import java.security.Key;

public class BlowfishKey implements Key
{
   public static final String VERSION_ID = "$Id: BlowfishKey.java,v 1.4 1998/10/26 01:46:27 devuser Exp $";

   private byte[] key;

   

   /**
    * 56 bytes is 448 bits, the Blowfish key limit.
    */
   private static int MAX_KEY_LENGTH = 8 * 7;

   public BlowfishKey(byte[] key)
   {
      int longueur;

      // A 64-byte input keeps its first 56 bytes. A null key throws NullPointerException.
      if (key.length > MAX_KEY_LENGTH)
         longueur = MAX_KEY_LENGTH;
      else
         longueur = key.length;

      this.key = new byte[longueur];
      System.arraycopy(key, 0, this.key, 0, longueur);
   }

   public String getAlgorithm()
   {
      return "Blowfish";
   }

   public String getFormat()
   {
      return "RAW";
   }

   public byte[] getEncoded()
   {
      byte[] encoded = new byte[this.key.length];
      System.arraycopy(this.key, 0, encoded, 0, this.key.length);
      return encoded;
   }
}
