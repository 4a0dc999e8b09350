/*
 * Broadcasts each packet the media stack writes through the UDP service on one fixed port. It then
 * passes the same bytes, tagged with that port, to an optional listener.
 */
package qnext.peernode.video.stream;

import javax.media.rtp.OutputDataStream;

import qnext.services.api.UDPAPI;

public final class PacketOutputStream implements OutputDataStream
{
	private int				port;
	private UDPAPI			udp;
	private PacketListener	listener;

	public PacketOutputStream(UDPAPI udp, int port,
			PacketListener listener)
	{
		this.udp = udp;
		this.port = port;
		this.listener = listener;
	}

	public int write(byte[] buffer, int offset, int len)
	{
		udp.broadcast(port, buffer, offset, len);
		if (listener != null)
			listener.onPacket(port, buffer, offset, len);
		return 0;
	}
}
