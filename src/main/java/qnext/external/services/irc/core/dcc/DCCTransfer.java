package qnext.external.services.irc.core.dcc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import qnext.external.services.irc.core.dcc.connection.DCCFileConnection;

/**
 * The state of one DCC file transfer, sent or received, and its listeners, who hear it on the IRC
 * thread.
 */
public class DCCTransfer {
	private final DCCFileConnection connection;
	private final List listeners = new ArrayList();
	private volatile boolean send;
	private volatile boolean receive;
	private volatile long size;
	private volatile long transmitted;
	private int resumeOffset;

	public DCCTransfer(DCCFileConnection connection) {
		this.connection = connection;
	}

	public DCCFileConnection getConnection() {
		return connection;
	}

	public File getFile() {
		return connection.getFile();
	}

	/** The nick of the peer. */
	public String getNick() {
		return connection.getPeerNick();
	}

	public boolean isSend() {
		return send;
	}

	public boolean isReceive() {
		return receive;
	}

	/** Marks the transfer as one this user receives. */
	public void setReceive() {
		receive = true;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getTransmitted() {
		return transmitted;
	}

	/** Where a resumed receive starts in the file; 0 starts it anew. */
	public void setResumeOffset(Integer offset) {
		resumeOffset = offset == null ? 0 : offset.intValue();
	}

	public int getResumeOffset() {
		return resumeOffset;
	}

	/** Opens the socket the receiver of this send connects to. */
	public void openSendSocket() throws IOException {
		send = true;
		size = connection.getFile().length();
		connection.listen();
	}

	public synchronized void addListener(DCCFileListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(DCCFileListener listener) {
		listeners.remove(listener);
	}

	private synchronized DCCFileListener[] listeners() {
		return (DCCFileListener[]) listeners.toArray(new DCCFileListener[listeners.size()]);
	}

	public void fireStarted() {
		DCCFileListener[] list = listeners();
		for (int i = 0; i < list.length; i++) {
			list[i].started(this);
		}
	}

	public void fireTransmitted(long bytes) {
		transmitted = bytes;
		DCCFileListener[] list = listeners();
		for (int i = 0; i < list.length; i++) {
			list[i].transmitted(Integer.valueOf((int) bytes), this);
		}
	}

	public void fireFinished() {
		DCCFileListener[] list = listeners();
		for (int i = 0; i < list.length; i++) {
			list[i].finished(this);
		}
	}

	public void fireFailed() {
		DCCFileListener[] list = listeners();
		for (int i = 0; i < list.length; i++) {
			list[i].failed(this);
		}
	}
}
