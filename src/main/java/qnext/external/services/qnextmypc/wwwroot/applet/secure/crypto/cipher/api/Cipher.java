/*
 * Methods of a block cipher that must be keyed by init before encrypt or decrypt. In this
 * document's handshake, opmode 1 keys the sending cipher and opmode 2 the receiving one.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.api;

import java.security.InvalidKeyException;

public interface Cipher
{
   public String getAlgorithm();
   public void init(byte [] key, int opmode) throws InvalidKeyException;
   public int getBlockSize();
   public int getOutputSize(int inputLen) throws IllegalStateException;
   public byte[] encrypt(byte [] input) throws Exception;
   public byte[] decrypt(byte [] input) throws Exception;
   public byte[] decryptRange(byte [] input, int start,int end) throws Exception;
}
