/*
 * Carries one virtual path with the packet type and session id, and is the base class of
 * SearchMessage. toString prints only the path, and only when DebugFlags.prefetchEnabled is set.
 */
package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.path.VirtualPath2;

public class PathMessage extends InitPacket
{
	private VirtualPath2 path;

	PathMessage(int flag, Long id, VirtualPath2 filePath)
	{
		super(flag, id);
		path = filePath;
	}

	public VirtualPath2 getPath()
	{
		return path;
	}

	public String toString()
	{
		if (true == DebugFlags.prefetchEnabled)
		{
			return "path=" + path;
		}

		return super.toString();
	}
}
