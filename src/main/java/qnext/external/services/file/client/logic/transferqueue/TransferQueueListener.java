package qnext.external.services.file.client.logic.transferqueue;

import qnext.external.services.file.client.logic.TransferOperation;

/**
 * Told when a retry or resume operation has finished, so that it leaves the list of operations.
 */
public interface TransferQueueListener
{
	void removeResume(TransferOperation operation);
}
