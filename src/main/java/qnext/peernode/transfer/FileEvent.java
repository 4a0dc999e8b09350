package qnext.peernode.transfer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * One file of the transfers with a peer, a row of the transfer window: what it is, where it
 * stands and how far it got. Its monitors are told of every change while it is notifying.
 *
 * The status: 1 offered, waiting for the peer; 2 offered by the peer, waiting to be accepted; 3
 * declined or removed; 6 queued; 7 connecting; 13 negotiating; 4 sending; 5 receiving; 12 paused;
 * 10 failed (reason 1 file error, 2 connection failed, 3 cancelled, 4 refused); 11 done; 14
 * reconnecting. A detail status, when set, is shown instead of the status.
 */
public class FileEvent implements Comparable
{
	private final PeerFileTransferWindow window;
	private final String filename;
	private final String sendPath;
	private final String destPath;
	private final long size;
	private final boolean sender;
	private final int replacePolicy;
	private final String comparator;
	private final List monitors = new ArrayList();

	private volatile int status;
	private volatile int detailStatus;
	private volatile int reason;
	private volatile boolean listed;
	private volatile boolean remote;
	private volatile boolean notifying = true;
	private volatile boolean localPause;
	private volatile boolean remotePause;
	private volatile boolean receiveFileOpened;
	private volatile long bytesProcessed;
	private volatile long bytesExisting;
	private volatile int bps;
	private FileTransferWorker worker;

	/**
	 * filename is the file's name (with the folders below the folder sent from), sendPath the file
	 * on this computer when this side sends it, destPath the folder on the receiving side (null:
	 * the folder of received files). manifest marks the event that stands for a whole offer of
	 * several files.
	 */
	public FileEvent(PeerFileTransferWindow window, String filename, String sendPath, String destPath, long size, int status,
			boolean sender, int replacePolicy, FileTransferAPI.FileTransferMonitor monitor, boolean manifest)
	{
		this.window = window;
		this.filename = filename;
		this.sendPath = sendPath;
		this.destPath = destPath;
		this.size = size;
		this.status = status;
		this.sender = sender;
		this.replacePolicy = replacePolicy;
		this.comparator = (null == filename) ? "" : filename.toLowerCase();
		if (null != monitor)
			monitors.add(monitor);
	}

	public String getFilename()
	{
		return filename;
	}

	public String getSendPath()
	{
		return sendPath;
	}

	/** Where the file is received on this computer; null on the sending side. */
	public String getReceivePath()
	{
		return sender ? null : window.resolveLocalPath(this, window.getPeerNode());
	}

	public String getDestinationPath()
	{
		return destPath;
	}

	public long getSize()
	{
		return size;
	}

	int getReplacePolicy()
	{
		return replacePolicy;
	}

	/** The status shown: paused while a running transfer is held, else the detail status or the status. */
	public int getStatus()
	{
		if (isPaused() && isProcessing())
			return 12;
		return (0 != detailStatus) ? detailStatus : status;
	}

	public int getAbsoluteStatus()
	{
		return status;
	}

	/**
	 * While the event is listed, the window's counts of finished, waiting and running files follow
	 * it (judged under the event's lock, as FileEventList does on add and remove).
	 */
	public void setStatus(int status)
	{
		int[] moved = new int[4];
		synchronized (this)
		{
			if (listed)
				moved[category()]--;
			this.status = status;
			this.detailStatus = 0;
			if (listed)
				moved[category()]++;
		}
		if (0 != moved[1] || 0 != moved[2] || 0 != moved[3])
			window.addStats(0, moved[1], moved[2], moved[3]);
		changed();
	}

	/** 1 finished, 2 waiting, 3 running: the counts of the window the event is in. */
	private int category()
	{
		return !isActive() ? 1 : isProcessing() ? 3 : 2;
	}

	public void setState(int state)
	{
		setStatus(state);
	}

	public void setDetailStatus(int detailStatus)
	{
		this.detailStatus = detailStatus;
		changed();
	}

	public int getReason()
	{
		return reason;
	}

	/** Ends the transfer as failed for the reason. */
	void fail(int reason)
	{
		this.reason = reason;
		this.bps = 0;
		setStatus(10);
	}

	public int getPercent()
	{
		if (size <= 0)
			return (11 == status) ? 100 : 0;
		return (int)Math.min(100, (bytesProcessed * 100) / size);
	}

	public int getBPS()
	{
		return bps;
	}

	public long getBytesProcessed()
	{
		return bytesProcessed;
	}

	public long getBytesExisting()
	{
		return bytesExisting;
	}

	/** The bytes done so far, and the rate in bytes per second. */
	void setProgress(long bytesProcessed, int bps)
	{
		this.bytesProcessed = bytesProcessed;
		this.bps = bps;
		changed();
	}

	/** The bytes of the file that were there before, which the transfer goes on from. */
	void setBytesExisting(long bytesExisting)
	{
		this.bytesExisting = bytesExisting;
		this.bytesProcessed = bytesExisting;
	}

	public boolean getReceiveFileOpened()
	{
		return receiveFileOpened;
	}

	void setReceiveFileOpened(boolean opened)
	{
		receiveFileOpened = opened;
	}

	/** The peer the file goes to or comes from. */
	public int getUID()
	{
		return window.getNodeUID();
	}

	public Icon getIcon()
	{
		int dot = comparator.lastIndexOf('.');
		return window.loadFileIcon((dot < 0) ? "" : comparator.substring(dot + 1));
	}

	public boolean isSender()
	{
		return sender;
	}

	/** Not yet declined, removed, failed or done. */
	public boolean isActive()
	{
		return 3 != status && 10 != status && 11 != status;
	}

	/** A link to the peer is made or being made for the file. */
	public boolean isProcessing()
	{
		return 4 == status || 5 == status || 7 == status || 12 == status || 13 == status || 14 == status;
	}

	public boolean isPaused()
	{
		return localPause || remotePause;
	}

	public boolean getLocalPause()
	{
		return localPause;
	}

	void setRemotePause(boolean paused)
	{
		remotePause = paused;
		changed();
	}

	public void pause()
	{
		setLocalPause(true);
	}

	public void unpause()
	{
		setLocalPause(false);
	}

	private void setLocalPause(boolean paused)
	{
		localPause = paused;
		FileTransferWorker current = worker;
		if (null != current)
			current.pauseChanged(paused);
		changed();
	}

	/** Stops the transfer, and tells the peer. */
	public void cancel()
	{
		if (isActive())
			window.stopEvent(this);
	}

	public boolean isListed()
	{
		return listed;
	}

	public void setListed(boolean listed)
	{
		this.listed = listed;
	}

	/** Marks an offer that waits on the peer. */
	public void setRemote(boolean remote)
	{
		this.remote = remote;
	}

	/** While notifying, the monitors are told of each change; turning it on tells them at once. */
	public void setNotifying(boolean notifying)
	{
		this.notifying = notifying;
		if (notifying)
			changed();
	}

	/** The monitor becomes the only one (none when null). */
	public synchronized void setMonitor(FileTransferAPI.FileTransferMonitor monitor)
	{
		monitors.clear();
		if (null != monitor)
			monitors.add(monitor);
	}

	public synchronized void addListener(FileTransferAPI.FileTransferMonitor monitor)
	{
		if (null != monitor && !monitors.contains(monitor))
			monitors.add(monitor);
	}

	/** Whether every monitor lets this side receive the file. */
	boolean confirmReceive()
	{
		Object[] all;
		synchronized (this)
		{
			all = monitors.toArray();
		}
		for (int i = 0; i < all.length; i++)
		{
			if (!((FileTransferAPI.FileTransferMonitor)all[i]).confirmReceive(this))
				return false;
		}
		return true;
	}

	void attachWorker(FileTransferWorker worker)
	{
		this.worker = worker;
	}

	/** Shows the row again and tells the monitors. */
	public void refresh()
	{
		changed();
	}

	private void changed()
	{
		if (listed)
			window.enqueueUiUpdate(this);
		if (!notifying)
			return;
		Object[] all;
		synchronized (this)
		{
			all = monitors.toArray();
		}
		for (int i = 0; i < all.length; i++)
			((FileTransferAPI.FileTransferMonitor)all[i]).updateEvent(this, !sender);
	}

	/** The lower-case name that the window's list is sorted and searched by. */
	public String getComparator()
	{
		return comparator;
	}

	public int compareTo(Object other)
	{
		return comparator.compareTo(((FileEvent)other).comparator);
	}

	public String toString()
	{
		return filename + " -> " + destPath + " (" + (sender ? "send" : "receive") + ", status " + status + ")";
	}
}
