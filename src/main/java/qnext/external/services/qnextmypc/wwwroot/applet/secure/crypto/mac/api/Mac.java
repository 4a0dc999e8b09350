package qnext.external.services.qnextmypc.wwwroot.applet.secure.crypto.mac.api;

/**
 * The integrity code that each packet of the secure channel carries.
 */
public interface Mac
{
   public int getMacLength();

   public byte[] compute(byte[] data, int offset, int length);
}
