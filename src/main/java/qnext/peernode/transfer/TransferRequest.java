package qnext.peernode.transfer;

import java.io.File;

/**
 * A job of the window's WrapperEventQueue: a message to send to the peer and the events it is
 * about. mode: 0 send and drop the events' tree events, 1 send and remove the events, 2 offer one
 * file, 3 send only, 4 offer several files (dataArgs the files, extraArgs their wrappers), 5 send
 * and stop the events.
 */
public class TransferRequest
{
	public FileEvent[] events;
	public TransferWrapper wrapper;
	public int mode;
	public File file;
	public FileTransferAPI.FileTransferMonitor monitor;
	public Object[] dataArgs;
	public Object[] extraArgs;
	/** For mode 1: the events leave the list at once rather than stay as ended. */
	public boolean enabled;

	public TransferRequest(FileEvent[] events, TransferWrapper wrapper, int mode)
	{
		this.events = events;
		this.wrapper = wrapper;
		this.mode = mode;
	}

	public TransferRequest(File file, TransferWrapper wrapper, int mode, FileTransferAPI.FileTransferMonitor monitor)
	{
		this.file = file;
		this.wrapper = wrapper;
		this.mode = mode;
		this.monitor = monitor;
	}

	public TransferRequest(Object[] dataArgs, Object[] extraArgs, TransferWrapper wrapper, int mode,
			FileTransferAPI.FileTransferMonitor monitor)
	{
		this.dataArgs = dataArgs;
		this.extraArgs = extraArgs;
		this.wrapper = wrapper;
		this.mode = mode;
		this.monitor = monitor;
	}
}
