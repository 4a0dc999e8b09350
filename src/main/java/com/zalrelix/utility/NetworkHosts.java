package com.zalrelix.utility;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * The addresses of this machine on the network.
 */
public class NetworkHosts
{
	/**
	 * This machine's address on its network: the first IPv4 address of an active interface that
	 * is not a loopback, else what the host name resolves to.
	 */
	public InetAddress localHost() throws UnknownHostException
	{
		try
		{
			for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e != null && e.hasMoreElements();)
			{
				NetworkInterface ni = (NetworkInterface) e.nextElement();
				if (!ni.isUp() || ni.isLoopback())
					continue;
				for (Enumeration a = ni.getInetAddresses(); a.hasMoreElements();)
				{
					InetAddress address = (InetAddress) a.nextElement();
					if (address instanceof Inet4Address && !address.isLoopbackAddress())
						return address;
				}
			}
		}
		catch (SocketException e)
		{
		}
		return InetAddress.getLocalHost();
	}

	/** The four numbers of a dotted IPv4 address, or null when the text is not one. */
	public static int[] ipStringToInts(String ip)
	{
		if (ip == null)
			return null;
		String[] parts = ip.trim().split("\\.", -1);
		if (parts.length != 4)
			return null;
		int[] values = new int[4];
		try
		{
			for (int i = 0; i < 4; i++)
			{
				values[i] = Integer.parseInt(parts[i]);
				if (values[i] < 0 || values[i] > 255)
					return null;
			}
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		return values;
	}
}
