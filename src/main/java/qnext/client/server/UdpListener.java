/*
 * Receives UDP datagrams on the manager's port. The first 4 bytes of each datagram are read as a
 * big-endian session id, and the remaining bytes are queued on the matching session. The receive
 * loop uses an 80 ms socket timeout, so a stopListening call, which sets a volatile flag, is
 * noticed after the current receive returns or times out. The thread then closes the socket.
 * Packets shorter than 4 bytes, or whose session id is unknown, are dropped.
 */
package qnext.client.server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

/**
 * This class represents a listener for UDP packets. Incoming packets are dispatched
 * to their appropriate UDP session.
 */
public class UdpListener extends Thread {
	private static final int MAX_PACKET_SIZE = 65508;
	private static final int SOCKET_TIMEOUT_MS = 80;

	private UDPManager context = null;
	private DatagramSocket socket = null;
	private volatile boolean stopped = false;
	
	private byte[] buffer = new byte[MAX_PACKET_SIZE];
	private DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
	
	private DatagramPacket lastPacket = null;
	
	protected UdpListener(UDPManager context) throws Exception {
		super(context.getServer().utilityThreads, "UDP Port Listener - " + context.getPort());
		this.context = context;
		this.socket = new DatagramSocket(context.getPort());
	}
	
	protected void stopListening() {
		if (!stopped) {
			stopped = true;
			synchronized(this) {
				notifyAll();
			}
		}
	}
	
	private void closeSocket() {
		if (socket != null) {
			synchronized(this) {
				socket.close();
				socket = null;
			}
		}
	}
	
	/**
	 * Maps a signed byte into 0..255; for example, -1 becomes 255.
	 */
	private int unsignedByte(byte b) {
		return (b >= 0) ? b : (256 + b);
	}
	
	private UDPSession parseMessage(byte[] b, int offset) {
		// The bytes 0x00 0x00 0x01 0x02 give session id 258.
		int sessionId = 
			((unsignedByte(b[offset])) << 24) +
			((unsignedByte(b[offset + 1])) << 16) +
			((unsignedByte(b[offset + 2])) << 8) +
			((unsignedByte(b[offset + 3])) << 0);
		return context.getSession(sessionId);
	}
	
	private void handlePacket() {
		if (packet.getLength() < 4) {
			if (context.getServer().isDebugToken("udp")) {
				System.out.println("Invalid incoming packet size:" + packet.getAddress());
			}
			return;
		}
		UDPSession session = parseMessage(packet.getData(), packet.getOffset());
		if (session != null) {
			// Every receive reuses the one shared buffer, so the payload is copied out before the
			// next receive overwrites it.
			byte[] subData = new byte[packet.getLength() - 4];
			System.arraycopy(packet.getData(), 4, subData, 0, subData.length);
			session.queueReceived(subData);
		}
	}
	
	public void run() {
		try {
			if (socket != null) socket.setSoTimeout(SOCKET_TIMEOUT_MS);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		
		while (socket != null && !stopped) {
			try {
				synchronized(this) {
					socket.receive(packet);
					handlePacket();
				}
			}
			catch (SocketTimeoutException e) {
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		closeSocket();
	}
}
