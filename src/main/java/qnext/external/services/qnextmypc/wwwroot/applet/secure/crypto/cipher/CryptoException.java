package qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher;

/**
 * A cipher of the secure channel cannot be set up or used.
 */
public class CryptoException extends Exception
{
   public CryptoException(String message)
   {
      super(message);
   }

   public CryptoException(Throwable cause)
   {
      super(cause.toString(), cause);
   }
}
