package qnext.external.services.irc.core.dcc.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.IrcEvent;
import qnext.external.services.irc.core.IrcUser;
import qnext.external.services.irc.core.IrcUtil;
import qnext.external.services.irc.core.ReflectionUtil;
import qnext.external.services.irc.core.TransferManager;

/**
 * A direct connection with a peer (DCC): it either listens on a port of the port range for the peer,
 * whose offer names this machine's address and the port, or connects to the address and port of the
 * peer's offer. The address offered is the "dcclocaladdress" setting when there is one, else the
 * address the server connection goes out from.
 */
public abstract class DCCConnection extends IrcEvent {
	protected final IrcContext context;
	protected final String peerNick;
	private final IrcUser user;
	private int[] portRange = { 0 };
	private int timeout;
	private IrcConnection ircConnection;
	private TransferManager manager;
	private ServerSocket listener;
	protected volatile Socket socket;
	protected volatile boolean closed;

	protected DCCConnection(IrcContext context, String myNick, String peerNick) {
		this.context = context;
		this.peerNick = peerNick;
		this.user = new IrcUser(myNick);
	}

	public IrcUser getUser() {
		return user;
	}

	public String getName() {
		return user.getNick();
	}

	public String getHost() {
		Socket s = socket;
		return s == null ? "" : s.getInetAddress().getHostAddress();
	}

	public String getServerName() {
		return peerNick;
	}

	public String getPeerNick() {
		return peerNick;
	}

	public void setConnection(IrcConnection connection) {
		this.ircConnection = connection;
	}

	/** The server connection the DCC was offered through, or null. */
	public IrcConnection getIrcConnection() {
		return ircConnection;
	}

	/** The ports to listen on; {0} for any free one. */
	public void setPortRange(int[] ports) {
		this.portRange = ports;
	}

	/** How long to wait for the peer and its data, in milliseconds; 0 waits for ever. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setManager(TransferManager manager) {
		this.manager = manager;
	}

	/**
	 * Listens for the peer and returns the "address port" of the offer, the address as an
	 * integer; "" when this machine has no address to offer. Accepting goes on in its own thread.
	 */
	public String startListening() throws IOException {
		InetAddress local = localAddress();
		if (local == null || local.getAddress().length != 4) {
			return "";
		}
		IOException last = null;
		for (int i = 0; i < portRange.length && listener == null; i++) {
			try {
				ServerSocket s = new ServerSocket();
				s.bind(new InetSocketAddress(portRange[i]));
				listener = s;
			} catch (IOException e) {
				last = e;
			}
		}
		if (listener == null) {
			throw last;
		}
		listener.setSoTimeout(timeout);
		Thread t = new Thread("DCC " + peerNick) {
			public void run() {
				try {
					Socket s = listener.accept();
					listener.close();
					connected(s);
				} catch (SocketTimeoutException e) {
					fail(e);
				} catch (IOException e) {
					fail(e);
				}
			}
		};
		t.setDaemon(true);
		t.start();
		waiting();
		return IrcUtil.toDccAddress(local.getAddress()) + " " + listener.getLocalPort();
	}

	private InetAddress localAddress() {
		try {
			String configured = context.getProperty("dcclocaladdress");
			if (configured.length() > 0) {
				return InetAddress.getByName(configured);
			}
			if (ircConnection != null && ircConnection.getLocalAddress() != null) {
				return ircConnection.getLocalAddress();
			}
			return InetAddress.getLocalHost();
		} catch (IOException e) {
			return null;
		}
	}

	/** Connects to the peer's offer, in its own thread; host is dotted or the integer of an offer. */
	public void connect(final String host, final String port) {
		Thread t = new Thread("DCC " + peerNick) {
			public void run() {
				try {
					Socket s = new Socket();
					s.connect(new InetSocketAddress(IrcUtil.toDotted(host), Integer.parseInt(port)), timeout == 0 ? 30000 : timeout);
					connected(s);
				} catch (IOException e) {
					fail(e);
				} catch (NumberFormatException e) {
					fail(new IOException(e.getMessage()));
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private void connected(Socket s) throws IOException {
		if (closed) {
			s.close();
			return;
		}
		s.setSoTimeout(timeout);
		socket = s;
		run(s);
	}

	/** Closes the sockets; a transfer or chat running ends. */
	public void close() {
		closed = true;
		try {
			if (listener != null) {
				listener.close();
			}
			Socket s = socket;
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
		}
		if (manager != null) {
			manager.removeTransfer(this);
		}
	}

	/** Shows a line in the window of the connection. */
	public abstract void showMessage(String text);

	/** Listening for the peer began. */
	protected void waiting() {
	}

	/** Talks with the peer over the socket, on the connection's thread, until done. */
	protected abstract void run(Socket s) throws IOException;

	/** The connection could not be made or broke. */
	protected abstract void fail(IOException e);

	/** Runs on the IRC thread. */
	protected static void later(Runnable task) {
		ReflectionUtil.post(task);
	}
}
