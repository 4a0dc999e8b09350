package qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.api;

import java.math.BigInteger;

/**
 * Adds to an RSA private key its two primes and the Chinese Remainder Theorem values derived from
 * them.
 */
public interface CrtRsaPrivateKey extends RsaPrivateKey
{
   public BigInteger getPrimeP();
   public BigInteger getPrimeQ();
   public BigInteger getPrimeExponentP();
   public BigInteger getPrimeExponentQ();
   public BigInteger getCrtCoefficient();
   public BigInteger getCrtExponent();
}
