package qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.api;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * A standard Java public key that also exposes the RSA public exponent.
 */
public interface RsaPublicKey extends PublicKey, ModulusHolder
{
   public BigInteger getPublicExponent();
}
