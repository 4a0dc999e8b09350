package qnext.external.services.qnextmypc.wwwroot.applet.secure.net;

/**
 * Holds one packet's data array as given, without copying it.
 */
public class Packet {
  private byte[] data = null;

  public Packet( byte[] data ) {
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }
}
