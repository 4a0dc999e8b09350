package qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.exchange;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.CipherException;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.api.KeyInitializer;

/**
 * The RSA exchange that opens the secure channel: one side hands out the public value of a key
 * pair made for this connection, the other encrypts the session secret with it, and the first
 * recovers the secret with its private key.
 */
public class KeyExchangeCipher implements KeyInitializer
{
   private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
   private static final int KEY_SIZE = 2048;

   private final KeyPairGenerator generator;
   private KeyPair keyPair;
   private PublicKey remoteKey;

   public KeyExchangeCipher() throws NoSuchAlgorithmException, InvalidKeyException
   {
      generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(KEY_SIZE);
   }

   /**
    * Takes the public value of the other side, which encrypt then uses.
    */
   public void init(byte[] publicValue) throws CipherException, InvalidKeyException
   {
      try
      {
         remoteKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicValue));
      }
      catch (java.security.spec.InvalidKeySpecException e)
      {
         throw new InvalidKeyException(e.getMessage());
      }
      catch (NoSuchAlgorithmException e)
      {
         throw new CipherException(e);
      }
   }

   /**
    * The public value of this side's key pair, made on first use.
    */
   public synchronized byte[] getPublicValue()
   {
      if (null == keyPair)
         keyPair = generator.generateKeyPair();
      return keyPair.getPublic().getEncoded();
   }

   public byte[] encrypt(byte[] secret) throws Exception
   {
      javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance(TRANSFORMATION);
      rsa.init(javax.crypto.Cipher.ENCRYPT_MODE, remoteKey);
      return rsa.doFinal(secret);
   }

   /**
    * Recovers the secret the other side encrypted with this side's public value.
    */
   public byte[] computeSharedSecret(byte[] encrypted) throws Exception
   {
      javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance(TRANSFORMATION);
      rsa.init(javax.crypto.Cipher.DECRYPT_MODE, keyPair.getPrivate());
      return rsa.doFinal(encrypted);
   }
}
