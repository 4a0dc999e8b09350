/*
 * Reports an operation's progress for a session through a KMessageStatus that holds the operation,
 * path, status and error code, and the message methods delegate to it. An extra resource object
 * can be attached after construction and stays null until setResource is called.
 */
package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.lib.external.util.path.KPath;

public class StatusMessage extends KFSTransferData
{
	KMessageStatus status;
	Object resource;

	public StatusMessage(int id, Long aSessionId, KOperationBase operationType, KPath path)
	{
		super(id, aSessionId);
		status = new KMessageStatus(operationType, path);
	}

	/**
	 * The int argument becomes the initial status, and MessageFactory.createStatus passes 7.
	 */
	public StatusMessage(int id, Long aSessionId, KOperationBase operationType, KPath path, int status )
	{
		super(id, aSessionId);
		this.status = new KMessageStatus(operationType, path, status);
	}

	public KMessageStatus getStatus()
	{
		return status;
	}

	public Object getResource()
	{
		return resource;
	}

	public void setResource(Object aPath)
	{
		resource = aPath;
	}

	public boolean isSucceed()
	{
		return status.isSucceed();
	}

	public boolean isFinished()
	{
		return status.isFinished();
	}

	public void setError(int aError)
	{
		status.setError(aError);
	}

	public void setPathAndError(KPath path, int anErrorCode)
	{
		status.setPath(path);
		status.setError(anErrorCode);
	}
	
	/**
	 * Writes status value 1 before replacing the path, on the same status object the other setters
	 * change.
	 */
	public void setPathRunning(KPath path)
	{
		status.setStatus(1);
		status.setPath(path);
	}

	public String toString()
	{
		// The detailed text appears only when DebugFlags.configLocation is not null.
		if( null != DebugFlags.configLocation )
		{
			return "status: " + status + "; " + "resource: " + resource;
		}

		return super.toString();
	}

}
