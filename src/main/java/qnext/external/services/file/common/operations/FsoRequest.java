package qnext.external.services.file.common.operations;

import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * A question whether a file operation is allowed on a path.
 */
public class FsoRequest
{
	private final KOperationBase operation;
	private final KPath path;

	public FsoRequest(KOperationBase operation, KPath path)
	{
		this.operation = operation;
		this.path = path;
	}

	public KOperationBase getOperation()
	{
		return operation;
	}

	public KPath getPath()
	{
		return path;
	}
}
