package qnext.external.services.file.common.data.message;

import java.io.Serializable;

import qnext.external.services.lib.external.util.path.KPath;

/**
 * The outcome of an operation on a path. The reason is 0 on success, else the error code (7 no
 * permission, 8 the item exists, 9 the path is missing...). The status says where a reply stands
 * in its exchange: 0 a single reply, 1 the operation ran (the delete's closing reply, whose items
 * came before it), 2 one of several results, 3 the last reply.
 */
public class KMessageStatus implements Serializable
{
	private final KOperationBase operation;
	private KPath path;
	private int reason;
	private int status;

	/** A success of the operation on the path. */
	public KMessageStatus(KOperationBase operation, KPath path)
	{
		this(operation, path, 0);
	}

	/** The operation on the path with the reason code, 0 for success. */
	public KMessageStatus(KOperationBase operation, KPath path, int reason)
	{
		this.operation = operation;
		this.path = path;
		this.reason = reason;
	}

	public KOperationBase getOperation()
	{
		return operation;
	}

	public KPath getPath()
	{
		return path;
	}

	public void setPath(KPath path)
	{
		this.path = path;
	}

	public int getReason()
	{
		return reason;
	}

	public void setError(int reason)
	{
		this.reason = reason;
	}

	/** Sets the reason; when finished, the status becomes the end of the operation (3). */
	public void setError(int reason, boolean finished)
	{
		this.reason = reason;
		if (finished)
		{
			this.status = 3;
		}
	}

	public boolean isSucceed()
	{
		return 0 == reason;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	/** False for one of several results, whose exchange ends with a later reply. */
	public boolean isFinished()
	{
		return 2 != status;
	}

	public String toString()
	{
		return operation + " " + path + ": reason=" + reason + "; status=" + status;
	}
}
