package qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.api;

import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * A standard Java private key that also exposes the RSA private exponent.
 */
public interface RsaPrivateKey extends PrivateKey, ModulusHolder
{
   public BigInteger getPrivateExponent();
}
