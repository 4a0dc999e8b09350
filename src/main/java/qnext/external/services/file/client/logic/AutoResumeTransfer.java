/*
 * Transfer operation that TransferManager uses to resume unfinished transfers restored from the
 * client configuration; beyond the inherited behaviour it only logs its completion.
 */
package qnext.external.services.file.client.logic;

import qnext.external.services.file.client.logic.transferqueue.TransferQueueListener;
import qnext.external.services.file.common.io.FileTransfer;

/** Stores automatic loading queue resume operation. */
public class AutoResumeTransfer extends TransferOperation
{
	AutoResumeTransfer(TransferQueueListener prio, TransferClient transferClient,
			PathMapStore pathMapStore, ClientCommand dispatcher)
	{
		super(prio, transferClient, dispatcher, pathMapStore);
		// Starts in state 1, whereas RetryTransfer keeps whatever state the base constructor sets.
		setState(1);
	}

	/*****************************************************************
	 * Overidden methods
	 *****************************************************************/

	@Override
	protected void onFinished()
	{
		FileTransfer.log("FINISHED Auto resume transfer.");
		super.onFinished();
	}
}
