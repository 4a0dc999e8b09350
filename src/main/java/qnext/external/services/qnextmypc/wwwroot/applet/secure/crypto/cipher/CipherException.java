package qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher;

/**
 * A key given to a cipher cannot be used.
 */
public class CipherException extends CryptoException
{
   public CipherException(Throwable cause)
   {
      super(cause);
   }
}
