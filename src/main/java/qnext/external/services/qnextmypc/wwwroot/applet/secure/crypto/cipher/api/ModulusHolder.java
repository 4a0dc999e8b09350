package qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.api;

import java.math.BigInteger;

/**
 * Gives the RSA modulus that both key interfaces share.
 */
public interface ModulusHolder
{
   public BigInteger getModulus();
}
