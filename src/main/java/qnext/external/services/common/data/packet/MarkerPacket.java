package qnext.external.services.common.data.packet;

/**
 * <P>Marker packet base class. It adds no fields of its own.
 */
public class MarkerPacket extends PacketBase 
{
	private static final Byte typeId = new Byte((byte)0x4);

	/**
	 * <p> Get the type of this packet, a constant TypeId 
	 * @return Byte - the typeId
	 */
	@Override
	public Byte getPacketId()
    {
    	return typeId;
    }
	
}
