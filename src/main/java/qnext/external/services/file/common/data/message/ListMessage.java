/*
 * Carries a list of paths, an operation and a boolean flag along with an InitPacket's type and
 * session id. Because the constructor is package-private, MessageFactory.createList builds it,
 * always with type 201.
 */
package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.path.KFSListPath;

public class ListMessage extends InitPacket
{
	private KFSListPath paths;
	private KOperationBase operation;
	private boolean flag;

	ListMessage(int id, Long aSessionId, KFSListPath aFiles, KOperationBase anOperation, boolean aBoolean)
	{
		super(id, aSessionId);
		paths = aFiles;
		operation = anOperation;
		flag = aBoolean;
	}

	public KFSListPath getPaths()
	{
		return paths;
	}

	public KOperationBase getOperation()
	{
		return operation;
	}

	public boolean isFlag()
	{
		return flag;
	}
}
