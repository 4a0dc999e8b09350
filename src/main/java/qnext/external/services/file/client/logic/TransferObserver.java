package qnext.external.services.file.client.logic;

/**
 * Told when a download has finished or was cancelled, so that it leaves the list of operations.
 */
public interface TransferObserver
{
	void removeTransfer(DownloadTask task);
}
