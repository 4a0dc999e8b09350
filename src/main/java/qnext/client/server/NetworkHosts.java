package qnext.client.server;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.StringTokenizer;

/** This machine's address on the network, and IPv4 address arithmetic. */
public class NetworkHosts {
    /**
     * The IPv4 address of the first interface that is up and not the loopback; the loopback
     * address when there is none.
     */
    public InetAddress localHost() throws Exception {
        for (Enumeration interfaces = NetworkInterface.getNetworkInterfaces(); interfaces != null && interfaces.hasMoreElements();) {
            NetworkInterface network = (NetworkInterface) interfaces.nextElement();
            if (!network.isUp() || network.isLoopback()) continue;
            for (Enumeration addresses = network.getInetAddresses(); addresses.hasMoreElements();) {
                InetAddress address = (InetAddress) addresses.nextElement();
                if (address instanceof Inet4Address) return address;
            }
        }
        return InetAddress.getByName("127.0.0.1");
    }

    /** "192.168.1.20" gives {192, 168, 1, 20}. */
    public int[] ipStringToInts(String address) {
        int[] result = new int[4];
        StringTokenizer parts = new StringTokenizer(address, ".");
        for (int i = 0; i < 4 && parts.hasMoreTokens(); i++) result[i] = Integer.parseInt(parts.nextToken().trim());
        return result;
    }
}
