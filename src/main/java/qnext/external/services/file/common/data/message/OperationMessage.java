package qnext.external.services.file.common.data.message;

/**
 * A request that is only its command, such as the session information request.
 */
public class OperationMessage extends InitPacket
{
	OperationMessage(int command)
	{
		super(command, null);
	}
}
