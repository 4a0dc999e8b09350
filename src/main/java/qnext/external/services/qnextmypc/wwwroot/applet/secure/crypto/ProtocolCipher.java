package qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto;

import qnext.external.services.qnextmypc.wwwroot.applet.secure.net.ProtocolException;

/**
 * Turns the data of one packet of the secure channel into what goes on (or came off) the wire.
 */
public interface ProtocolCipher
{
   public byte[] process(byte[] data) throws ProtocolException;
}
