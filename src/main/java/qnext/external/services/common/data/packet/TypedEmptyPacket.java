package qnext.external.services.common.data.packet;

/**
 * Typed data packet which adds no fields of its own.
 */
public class TypedEmptyPacket extends TypedDataPacket
{
	/* Packet type id */
	private static final Byte typeId = new Byte((byte)0xA);
 
	/**
	 * Get the type of this packet, a constant TypedEmptyPacket TypeId 
	 * @return Byte the typeid
	 */
	@Override
	public Byte getPacketId()
	{
		return typeId;
	}

	/**
	 * <p> the kind of packet
	 * @return int 1
	 */
	@Override
	public int getKind()
	{
		return 1;
	}

}
