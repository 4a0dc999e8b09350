package qnext.external.services.irc.qnext.dcc;

import qnext.external.services.irc.core.dcc.DCCTransfer;

/**
 * A DCC transfer waiting in the transfer queue until it may start.
 */
public abstract class DccTransferTask {
	protected final DCCTransfer transfer;

	protected DccTransferTask(DCCTransfer transfer) {
		this.transfer = transfer;
	}

	public void startTransfer() {
		startTransferPrivate();
	}

	public abstract void startTransferPrivate();
}
