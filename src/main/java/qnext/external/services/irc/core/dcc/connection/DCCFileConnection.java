package qnext.external.services.irc.core.dcc.connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import qnext.external.services.irc.core.CoreMessageCodes;
import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.dcc.DCCTransfer;

/**
 * A DCC file transfer (DCC SEND): the sender listens and offers "name address port size"; the
 * receiver connects, takes the file in blocks and answers each with the running total of bytes
 * received, four bytes in network order; the sender closes once the total reaches the size.
 */
public class DCCFileConnection extends DCCConnection {
	private static final int BLOCK = 4096;
	private final File file;
	private final DCCTransfer transfer;
	private String offer = "";

	/**
	 * @param nick the peer
	 * @param file the file to send, or where a received file goes
	 */
	public DCCFileConnection(IrcContext context, String nick, File file) {
		super(context, "", nick);
		this.file = file;
		this.transfer = new DCCTransfer(this);
	}

	public DCCTransfer getTransfer() {
		return transfer;
	}

	public File getFile() {
		return file;
	}

	public void showMessage(String text) {
	}

	/** "address port size" of the offer to send. */
	public String getOfferParameters() {
		return offer + " " + file.length();
	}

	/** Listens for the receiver of this send. */
	public void listen() throws IOException {
		offer = startListening();
		if (offer.length() == 0) {
			throw new IOException(context.getText(CoreMessageCodes.DCC_NO_LOCAL_IP));
		}
	}

	/** Receives the offered file: connects to the sender at host (dotted or an integer) and port. */
	public void receive(String host, String port) {
		transfer.setReceive();
		connect(host, port);
	}

	protected void run(Socket s) throws IOException {
		later(new Runnable() {
			public void run() {
				transfer.fireStarted();
			}
		});
		boolean done;
		try {
			done = transfer.isSend() ? send(s) : receive(s);
		} catch (IOException e) {
			done = false;
		}
		close();
		final boolean ok = done;
		later(new Runnable() {
			public void run() {
				if (ok) {
					transfer.fireFinished();
				} else {
					transfer.fireFailed();
				}
			}
		});
	}

	private boolean send(Socket s) throws IOException {
		long size = file.length();
		DataInputStream acks = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		InputStream in = new FileInputStream(file);
		long sent = 0;
		long acked = 0;
		try {
			byte[] block = new byte[BLOCK];
			int read;
			while ((read = in.read(block)) > 0) {
				out.write(block, 0, read);
				sent += read;
				progress(sent);
				while (s.getInputStream().available() >= 4) {
					acked = unwrap(acked, acks.readInt());
				}
			}
			out.flush();
			while (acked < size) {
				acked = unwrap(acked, acks.readInt());
			}
		} finally {
			in.close();
		}
		return acked == size;
	}

	/** Extends a 32-bit acknowledgement to the full running total, given the previous total. */
	private static long unwrap(long previous, int ack) {
		long value = (previous & ~0xffffffffL) | (ack & 0xffffffffL);
		return value < previous ? value + 0x100000000L : value;
	}

	private boolean receive(Socket s) throws IOException {
		long expected = transfer.getSize();
		InputStream in = s.getInputStream();
		DataOutputStream acks = new DataOutputStream(s.getOutputStream());
		long received = transfer.getResumeOffset();
		OutputStream out = new FileOutputStream(file, received > 0);
		try {
			byte[] block = new byte[BLOCK];
			int read;
			while ((expected <= 0 || received < expected) && (read = in.read(block)) > 0) {
				out.write(block, 0, read);
				received += read;
				acks.writeInt((int) received);
				acks.flush();
				progress(received);
			}
		} finally {
			out.close();
		}
		return expected <= 0 || received == expected;
	}

	private long reported;

	private void progress(final long bytes) {
		long now = System.currentTimeMillis();
		if (now - reported < 100 && bytes != transfer.getSize()) {
			return;
		}
		reported = now;
		later(new Runnable() {
			public void run() {
				transfer.fireTransmitted(bytes);
			}
		});
	}

	protected void fail(IOException e) {
		close();
		later(new Runnable() {
			public void run() {
				transfer.fireFailed();
			}
		});
	}

	/** A file connection sends no text. */
	public void sendMessage(String nick, String text) {
	}
}
