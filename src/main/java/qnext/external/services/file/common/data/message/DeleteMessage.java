package qnext.external.services.file.common.data.message;

/**
 * Cancels the folder download that was requested under the same packet id.
 */
public class DeleteMessage extends InitPacket
{
	DeleteMessage(int command, Long packetUID)
	{
		super(command, packetUID);
	}
}
