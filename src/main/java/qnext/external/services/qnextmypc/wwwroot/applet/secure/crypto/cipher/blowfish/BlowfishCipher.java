/*
 * One JCE Blowfish cipher is reinitialised before every packet with a fresh chaining value: init
 * takes it from the key's last 8 bytes, encrypt from the last block of its output and decryptRange
 * from the last block of its input, so both ends chain on the cipher text. encrypt and
 * decryptRange are synchronized because each packet reads and then replaces that shared cipher
 * state; init must run before either.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.blowfish;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.CryptoException;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.api.Cipher;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.blowfish.key.BlowfishKey;

/**
 * Blowfish in CBC mode with PKCS5 padding. Each call handles one whole packet; the last cipher
 * block of a packet is the chaining value of the next one, so both ends must see the packets in
 * the same order. The first chaining value is the end of the key.
 */
public class BlowfishCipher implements Cipher
{
   private static final int BLOCK_SIZE = 8;

   private final javax.crypto.Cipher cipher;
   private SecretKeySpec key;
   /**
    * Kept so chain can reinitialise in the same direction.
    */
   private int opmode;

   public BlowfishCipher() throws NoSuchAlgorithmException, CryptoException
   {
      try
      {
         cipher = javax.crypto.Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
      }
      catch (javax.crypto.NoSuchPaddingException e)
      {
         throw new CryptoException(e);
      }
   }

   public String getAlgorithm()
   {
      return "Blowfish";
   }

   /**
    * opmode 1 encrypts, 2 decrypts.
    */
   public void init(byte[] keyBytes, int opmode) throws InvalidKeyException
   {
      // The first chaining value needs 8 bytes; for a 16-byte key it is bytes 8 to 15.
      if (null == keyBytes || keyBytes.length < BLOCK_SIZE)
         throw new InvalidKeyException("Key too short");
      this.key = new SecretKeySpec(new BlowfishKey(keyBytes).getEncoded(), "Blowfish");
      this.opmode = opmode;
      chain(keyBytes, keyBytes.length - BLOCK_SIZE);
   }

   private void chain(byte[] source, int offset) throws InvalidKeyException
   {
      try
      {
         // Reinitialising also drops any unfinished state of the previous packet.
         cipher.init(opmode, key, new IvParameterSpec(source, offset, BLOCK_SIZE));
      }
      catch (java.security.InvalidAlgorithmParameterException e)
      {
         throw new InvalidKeyException(e.getMessage());
      }
   }

   public int getBlockSize()
   {
      return BLOCK_SIZE;
   }

   public int getOutputSize(int inputLen) throws IllegalStateException
   {
      return cipher.getOutputSize(inputLen);
   }

   public synchronized byte[] encrypt(byte[] input) throws Exception
   {
      byte[] output = cipher.doFinal(input);
      chain(output, output.length - BLOCK_SIZE);
      return output;
   }

   public byte[] decrypt(byte[] input) throws Exception
   {
      return decryptRange(input, 0, input.length);
   }

   public synchronized byte[] decryptRange(byte[] input, int start, int end) throws Exception
   {
      // Cipher text must be a positive multiple of 8 bytes: 24 passes, 20 or 0 is refused.
      if (end - start < BLOCK_SIZE || (end - start) % BLOCK_SIZE != 0)
         throw new GeneralSecurityException("Illegal cipher text length: " + (end - start));
      // If doFinal throws, chain is skipped, so the next packet still chains on the previous
      // block.
      byte[] output = cipher.doFinal(input, start, end - start);
      chain(input, end - BLOCK_SIZE);
      return output;
   }
}
