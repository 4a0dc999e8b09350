package qnext.external.services.common.network.filetransfer;

import qnext.peernode.transfer.FileEvent;

/**
 * A file transfer that may be relayed: one that a consumer device forwarded waits until it is
 * started, and is then driven like any other transfer.
 */
public class TransferEvent extends FileTransferInfo {

	private boolean forwardedFromConsumer;
	private boolean forwarded;
	private boolean completed;

	public TransferEvent(FileEvent event, boolean forwardedFromConsumer) {
		super(event);
		this.forwardedFromConsumer = forwardedFromConsumer;
	}

	public boolean isForwardedFromConsumer() {
		return forwardedFromConsumer;
	}

	public boolean isForwarded() {
		return forwarded;
	}

	/** Starts the transfer that a consumer forwarded. */
	public void startForwarded() {
		forwarded = true;
		kickoff();
	}

	/** Lets the held transfer run. */
	public void kickoff() {
		unpause();
	}

	public void complete() {
		completed = true;
	}

	public boolean isCompleted() {
		return completed;
	}
}
