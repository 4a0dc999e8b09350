package qnext.peernode.transfer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import qnext.services.api.BroadcastNode;
import qnext.services.api.BroadcastNodeListener;

/**
 * Moves one file over its own link to the peer. The receiving side opened the link: its worker
 * asks the peer for the file (opcode 5, then START with the bytes it has already) and writes the
 * chunks it gets. The sending side's worker sends the file from that offset on in chunks, each
 * encrypted for the link, and ends with END. Either side may pause, resume or cancel.
 */
public class FileTransferWorker implements BroadcastNodeListener
{
	private static final int CHUNK_SIZE = 32 * 1024;

	private final FileQueueThread queueThread;
	private final int nodeId;
	/** The file of this transfer. */
	FileEvent fileEvent;
	private BroadcastNode node;
	private RandomAccessFile receiveFile;
	private volatile boolean finished;
	private volatile boolean remotePaused;
	/** This side cancelled: it keeps the link until the peer has stopped writing. */
	private volatile boolean cancelled;
	private long started;

	public FileTransferWorker(FileQueueThread queueThread, int nodeId)
	{
		this.queueThread = queueThread;
		this.nodeId = nodeId;
	}

	public void attachNode(BroadcastNode node)
	{
		this.node = node;
	}

	public boolean isFinished()
	{
		return finished;
	}

	/** Starts the transfer of the event on the link; the event leaves the waiting files. */
	public void beginTransfer(FileEvent event, BroadcastNode node)
	{
		fileEvent = event;
		this.node = node;
		event.attachWorker(this);
		queueThread.submitEvent(event, false);
		if (event.isSender())
		{
			// waits for the receiver to say where to start
			event.setStatus(13);
			return;
		}
		String path = event.getReceivePath();
		if (null == path || !event.confirmReceive())
		{
			send(new TransferData(TransferData.CANCEL, 0, null));
			end(4);
			return;
		}
		try
		{
			File file = new File(path);
			if (null != file.getParentFile())
				file.getParentFile().mkdirs();
			receiveFile = new RandomAccessFile(file, "rw");
			long existing = receiveFile.length();
			// a shorter file is the start of this one, unless it is to be replaced
			if (1 == event.getReplacePolicy() || existing > event.getSize())
			{
				receiveFile.setLength(0);
				existing = 0;
			}
			event.setReceiveFileOpened(true);
			event.setBytesExisting(existing);
			started = System.currentTimeMillis();
			TransferCodec.sendWrapper(new TransferWrapper(event.getFilename(), event.getDestinationPath(), event.getSize(), 5, false), node);
			send(new TransferData(TransferData.START, existing, null));
			if (event.getLocalPause())
				send(new TransferData(TransferData.PAUSE, 0, null));
			event.setStatus(5);
		}
		catch (IOException e)
		{
			send(new TransferData(TransferData.CANCEL, 0, null));
			end(1);
		}
	}

	/** A packet of the peer's worker (decrypted with decryptData). */
	public void handleTransferData(TransferData data)
	{
		if (null == fileEvent)
			return;
		if (finished)
		{
			// the peer's last packet: it writes no more, and the link closes quietly
			if (cancelled && (TransferData.END == data.type || TransferData.CANCEL == data.type))
				node.terminate();
			return;
		}
		switch (data.type)
		{
			case TransferData.START:
				startSending(data.offset);
				break;
			case TransferData.DATA:
				receive(data);
				break;
			case TransferData.END:
				end(0);
				break;
			case TransferData.PAUSE:
			case TransferData.RESUME:
				synchronized (this)
				{
					remotePaused = (TransferData.PAUSE == data.type);
					notifyAll();
				}
				fileEvent.setRemotePause(remotePaused);
				break;
			case TransferData.CANCEL:
				end(3);
				break;
		}
	}

	private void receive(TransferData data)
	{
		if (null == receiveFile || null == data.data)
		{
			send(new TransferData(TransferData.CANCEL, 0, null));
			end(1);
			return;
		}
		try
		{
			receiveFile.seek(data.offset);
			receiveFile.write(data.data);
			long done = data.offset + data.data.length;
			fileEvent.setProgress(done, rate(done - fileEvent.getBytesExisting()));
		}
		catch (IOException e)
		{
			send(new TransferData(TransferData.CANCEL, 0, null));
			end(1);
		}
	}

	/** Sends the file from offset on, on a thread of its own. */
	private void startSending(final long offset)
	{
		final FileEvent event = fileEvent;
		event.setBytesExisting(offset);
		event.setStatus(4);
		started = System.currentTimeMillis();
		Thread sending = new Thread(TransferNode.threadGroup, "File Transfer Send: " + nodeId)
		{
			public void run()
			{
				sendFrom(event, offset);
			}
		};
		sending.setDaemon(true);
		sending.start();
	}

	private void sendFrom(FileEvent event, long offset)
	{
		RandomAccessFile in = null;
		try
		{
			in = new RandomAccessFile(event.getSendPath(), "r");
			in.seek(offset);
			byte[] buffer = new byte[CHUNK_SIZE];
			long position = offset;
			while (!finished)
			{
				waitWhilePaused();
				int read = in.read(buffer);
				if (read < 0)
					break;
				byte[] chunk = new byte[read];
				System.arraycopy(buffer, 0, chunk, 0, read);
				boolean sent;
				// no chunk follows a cancel, whose CANCEL is the last packet of this side
				synchronized (this)
				{
					if (finished)
						break;
					sent = send(new TransferData(TransferData.DATA, position, node.encryptToBytes(chunk)));
				}
				if (!sent)
				{
					end(2);
					return;
				}
				position += read;
				event.setProgress(position, rate(position - offset));
			}
			if (!finished)
			{
				// done before END goes: the receiver closes the link on it
				end(0);
				send(new TransferData(TransferData.END, position, null));
			}
		}
		catch (Exception e)
		{
			send(new TransferData(TransferData.CANCEL, 0, null));
			end(1);
		}
		finally
		{
			try
			{
				if (null != in)
					in.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	private synchronized void waitWhilePaused() throws InterruptedException
	{
		while (!finished && (remotePaused || fileEvent.getLocalPause()))
			wait(500);
	}

	/** The local side paused or resumed the transfer: the peer is told. */
	void pauseChanged(boolean paused)
	{
		send(new TransferData(paused ? TransferData.PAUSE : TransferData.RESUME, 0, null));
		synchronized (this)
		{
			notifyAll();
		}
	}

	/**
	 * Stops the transfer and then tells the peer, which stops writing and closes the link; this
	 * side closes it on the peer's last packet.
	 */
	public void cancel()
	{
		synchronized (this)
		{
			if (finished)
				return;
			cancelled = true;
		}
		end(3);
		send(new TransferData(TransferData.CANCEL, 0, null));
	}

	/** Ends a transfer that could not start, for the reason. */
	void fail(int reason)
	{
		end(reason);
	}

	public void broadcastNodeClosing(BroadcastNode broadcastNode)
	{
		if (!finished)
			end(2);
	}

	private boolean send(TransferData data)
	{
		BroadcastNode link = node;
		return null != link && link.broadcast(data);
	}

	private int rate(long bytes)
	{
		long millis = Math.max(1, System.currentTimeMillis() - started);
		return (int)Math.min(Integer.MAX_VALUE, bytes * 1000 / millis);
	}

	/** Ends the transfer: done when reason is 0, else failed for the reason; the link is let go. */
	private void end(int reason)
	{
		synchronized (this)
		{
			if (finished)
				return;
			finished = true;
			notifyAll();
		}
		if (null != receiveFile)
		{
			try
			{
				receiveFile.close();
			}
			catch (IOException e)
			{
			}
		}
		if (null != fileEvent)
		{
			if (0 == reason)
			{
				fileEvent.setProgress(fileEvent.getSize(), 0);
				fileEvent.setStatus(11);
			}
			else
				fileEvent.fail(reason);
			fileEvent.attachWorker(null);
		}
		// a side that cancelled keeps the link until the peer's last packet
		if (null != node && !cancelled)
		{
			node.removeListener(this);
			node.setUserObject(null);
			// the receiving side opened the link and closes it; a sender that is done leaves it so
			// that its last packet arrives
			if (0 != reason || null == fileEvent || !fileEvent.isSender())
				node.terminate();
		}
		queueThread.wakeUp();
	}

	/** Decrypts the chunk of a packet that arrived on the link. */
	public static void decryptData(TransferData data, BroadcastNode node)
	{
		if (null == data.data)
			return;
		try
		{
			data.data = node.decryptToBytes(data.data);
		}
		catch (Exception e)
		{
			data.data = null;
		}
	}
}
