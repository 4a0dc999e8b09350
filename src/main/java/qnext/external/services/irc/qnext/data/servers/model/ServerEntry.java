package qnext.external.services.irc.qnext.data.servers.model;

/**
 * One server as the server edit dialog shows it: its name, address, network, port and password.
 */
public class ServerEntry {
	private final String server;
	private final String address;
	private final Object network;
	private final String port;
	private final String password;

	public ServerEntry(String server, String address, Object network, String port, String password) {
		this.server = server;
		this.address = address;
		this.network = network;
		this.port = port;
		this.password = password;
	}

	public String getServer() {
		return server;
	}

	public String getAddress() {
		return address;
	}

	public Object getNetwork() {
		return network;
	}

	public String getPort() {
		return port;
	}

	public String getPassword() {
		return password;
	}
}
