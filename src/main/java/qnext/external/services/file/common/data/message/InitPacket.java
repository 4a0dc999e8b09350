package qnext.external.services.file.common.data.message;

/**
 * A request that opens an exchange: the replies to it carry its packet id.
 */
public class InitPacket extends KFSTransferData
{
	public InitPacket(int command, Long packetUID)
	{
		super(command, packetUID);
	}
}
