/*
 * Sockets are made once, before the first round: one UDP socket bound to each IPv4 address of
 * every interface that is up and not loopback. Each round sends from all of them, then polls them
 * in turn for a round's length. Every reply carrying LOCATION goes to deviceAdded, so one gateway
 * can be reported several times across rounds and interfaces. The finally block closes every
 * socket when the rounds end or the search fails.
 */
package com.zalrelix.upnp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Looks for Internet gateway devices: sends the SSDP M-SEARCH request from every IPv4 interface
 * to the multicast group 239.255.255.250:1900, three times, and hands the location of each answer
 * to the listener, with the local address it came in on. Runs on its own thread.
 */
public class SsdpSearch implements Runnable
{
	private static final String GROUP = "239.255.255.250";
	private static final int PORT = 1900;
	private static final int ROUNDS = 3;
	/**
	 * With three rounds, listening lasts about nine seconds after the first send.
	 */
	private static final int ROUND_MS = 3000;
	/**
	 * MX 3 asks devices to answer within three seconds, in line with ROUND_MS. The empty line ends
	 * the request.
	 */
	private static final String REQUEST = "M-SEARCH * HTTP/1.1\r\n"
		+ "HOST: " + GROUP + ":" + PORT + "\r\n"
		+ "MAN: \"ssdp:discover\"\r\n"
		+ "MX: 3\r\n"
		+ "ST: urn:schemas-upnp-org:device:InternetGatewayDevice:1\r\n\r\n";

	private DiscoveryListener listener;

	public void setListener(DiscoveryListener listener)
	{
		this.listener = listener;
	}

	public void start()
	{
		Thread thread = new Thread(this, "UPnP - SSDP Search");
		thread.setDaemon(true);
		thread.start();
	}

	public void run()
	{
		List sockets = openSockets();
		try
		{
			// A missing encoding is the only IOException that reaches the outer catch; send and
			// receive errors are handled per socket.
			byte[] request = REQUEST.getBytes("US-ASCII");
			InetSocketAddress group = new InetSocketAddress(GROUP, PORT);
			// One buffer serves every socket; each reply is turned into text before the next
			// receive reuses it, and a datagram longer than 2048 bytes is cut.
			byte[] buffer = new byte[2048];
			for (int round = 0; round < ROUNDS; round++)
			{
				for (int i = 0; i < sockets.size(); i++)
				{
					try
					{
						((DatagramSocket) sockets.get(i)).send(new DatagramPacket(request, request.length, group));
					}
					catch (IOException e)
					{
						Log.getStream().println("UPnP - SSDP send failed: " + e);
					}
				}
				long end = System.currentTimeMillis() + ROUND_MS;
				// With no sockets the loop ends at once. Otherwise each receive blocks up to 100
				// ms, so with four sockets one pass takes up to 400 ms and can run past the
				// round's end.
				while (System.currentTimeMillis() < end && sockets.size() > 0)
				{
					for (int i = 0; i < sockets.size(); i++)
						receive((DatagramSocket) sockets.get(i), buffer);
				}
			}
		}
		catch (IOException e)
		{
			Log.getStream().println("UPnP - SSDP search failed: " + e);
		}
		finally
		{
			for (int i = 0; i < sockets.size(); i++)
				((DatagramSocket) sockets.get(i)).close();
		}
	}

	private List openSockets()
	{
		List sockets = new ArrayList();
		try
		{
			for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e != null && e.hasMoreElements();)
			{
				NetworkInterface ni = (NetworkInterface) e.nextElement();
				// isUp can throw SocketException, an IOException, which ends the scan but keeps
				// the sockets already opened.
				if (!ni.isUp() || ni.isLoopback())
					continue;
				for (Enumeration a = ni.getInetAddresses(); a.hasMoreElements();)
				{
					InetAddress address = (InetAddress) a.nextElement();
					if (!(address instanceof Inet4Address))
						continue;
					// An ephemeral port on this address sends from this interface, and
					// getLocalAddress later names it to the listener.
					DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, 0));
					// The short timeout lets one thread poll all the sockets in turn.
					socket.setSoTimeout(100);
					sockets.add(socket);
				}
			}
		}
		catch (IOException e)
		{
			Log.getStream().println("UPnP - SSDP interfaces: " + e);
		}
		return sockets;
	}

	private void receive(DatagramSocket socket, byte[] buffer)
	{
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		try
		{
			// A timeout or any other receive error only skips this socket for the current pass.
			socket.receive(packet);
		}
		catch (SocketTimeoutException e)
		{
			return;
		}
		catch (IOException e)
		{
			return;
		}
		String location = header(new String(packet.getData(), 0, packet.getLength()), "LOCATION");
		if (location == null || listener == null)
			return;
		try
		{
			// A malformed location throws MalformedURLException, an IOException, and is logged and
			// skipped.
			listener.deviceAdded(socket.getLocalAddress(), new URL(location));
		}
		catch (IOException e)
		{
			Log.getStream().println("UPnP - bad SSDP location: " + location);
		}
	}

	private static String header(String response, String name)
	{
		// Splitting on both CR and LF leaves no empty tokens. The first header named
		// case-insensitively wins: "location:  /desc.xml " gives "/desc.xml". Lines with no colon,
		// or starting with one, are skipped.
		StringTokenizer lines = new StringTokenizer(response, "\r\n");
		while (lines.hasMoreTokens())
		{
			String line = lines.nextToken();
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name))
				return line.substring(colon + 1).trim();
		}
		return null;
	}
}
