/*
 * Transfer operation created by TransferManager.retryTransfer to retry failed and pending uploads
 * and downloads; apart from logging its completion, it relies entirely on TransferOperation.
 */
package qnext.external.services.file.client.logic;

import qnext.external.services.file.client.logic.transferqueue.TransferQueueListener;
import qnext.external.services.file.common.io.FileTransfer;

/** Stores started retry operation. */
public class RetryTransfer extends TransferOperation
{
	/*****************************************************************
	 * Construction and life cycle
	 *****************************************************************/
	
	/** Constructs RetryTransfer */
	RetryTransfer(TransferQueueListener prio, TransferClient transferClient,
		PathMapStore pathMapStore, ClientCommand dispatcher)
	{
		// The base constructor takes the dispatcher before the path map store, the reverse of this
		// constructor's order.
		super(prio, transferClient, dispatcher, pathMapStore);
	}

	/*****************************************************************
	 * Overidden methods
	 *****************************************************************/

	/** logs completion of the operation. */
	@Override
	protected void onFinished()
	{
		// The log line is written before the base finish handling runs.
		FileTransfer.log("FINISHED Retry transfer.");
		super.onFinished();
	}

}
