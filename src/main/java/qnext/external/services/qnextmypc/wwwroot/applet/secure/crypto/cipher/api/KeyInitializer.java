package qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.api;

import java.security.InvalidKeyException;

import qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.cipher.CipherException;

/**
 * Keys an implementation from raw bytes, signalling a rejected key by either exception.
 */
public interface KeyInitializer
{
   void init(byte [] key) throws CipherException, InvalidKeyException;
}
