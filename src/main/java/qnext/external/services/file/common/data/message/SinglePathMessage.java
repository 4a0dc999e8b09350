/*
 * Carries one KPath with the packet type and session id. MessageFactory.createSinglePath builds it
 * with type 202.
 */
package qnext.external.services.file.common.data.message;

import qnext.external.services.lib.external.util.path.KPath;

public class SinglePathMessage extends InitPacket
{
	KPath path;

	public SinglePathMessage(int id, Long aSessionId, KPath aPath)
	{
		super(id, aSessionId);
		path = aPath;
	}

	public KPath getPath()
	{
		return path;
	}

}
