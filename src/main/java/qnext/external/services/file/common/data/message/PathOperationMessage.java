package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.path.VirtualPath2;

/**
 * A request of the given command on one virtual path.
 */
public class PathOperationMessage extends PathMessage
{
	PathOperationMessage(int command, Long packetUID, VirtualPath2 path)
	{
		super(command, packetUID, path);
	}
}
