package qnext.external.services.common.data.packet;

/**
 * Packet which adds no fields of its own.
 */
public class SimplePacket extends PacketBase 
{
	// Defined typeId
	private static final Byte typeId = new Byte((byte)0x5);

	/**
	 * <p> Get the type of this packet, a constant TypeId 
	 */
	@Override
	public Byte getPacketId()
	{
		return typeId;
	}
    
}
