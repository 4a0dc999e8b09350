package qnext.external.services.file.client.logic;

import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.ListResult;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * The transfers that the client's window asks for: downloads of remote items into a local folder
 * and uploads of local items into a remote folder.
 */
public interface ClientContext
{
	void download(VirtualPath2 baseDirectory, ListResult selectedItems, SystemPath localTarget);

	void queueFileOperation(ListResult selectedItems, VirtualPath2 target);

	/** The status of the transfers (StatusFlags). */
	int getStatusFlags();
}
