package qnext.external.services.file.client.logic;

/**
 * Told when an upload has finished or was cancelled, so that it leaves the list of operations.
 */
public interface FileEventListener
{
	void removeFileOperation(UploadTask task);
}
