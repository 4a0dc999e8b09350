/*
 * Carries a source path and a target path in the order given, with the packet type and session id.
 * MessageFactory.createPathPair builds it with type 4.
 */
package qnext.external.services.file.common.data.message;

import qnext.external.services.lib.external.util.path.KPath;

public class TwoPathMessage extends InitPacket
{
	private KPath sourcePath;
	private KPath targetPath;

	public TwoPathMessage(int id, Long aSessionId, KPath path1, KPath path2)
	{
		super(id, aSessionId);
		sourcePath = path1;
		targetPath = path2;
	}

	public KPath getSourcePath()
	{
		return sourcePath;
	}

	public KPath getTargetPath()
	{
		return targetPath;
	}
}
