package qnext.peernode.video.stream;

/**
 * Is told of each packet that a PacketOutputStream sends on a UDP session.
 */
public interface PacketListener
{
	/** The bytes start..start+len-1 of data went out on the session id. */
	public void onPacket(int id, byte[] data, int start, int len);
}
