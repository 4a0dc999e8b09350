package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.payload.Payload;
import qnext.external.services.common.data.payload.PayloadRegistry;
import qnext.external.services.lib.io.serial.DataReader;

/**
 * The NodeDataPacket carries a single typed payload.
 */
public class NodeDataPacket extends TypedDataPacket 
{

	// Packet type id
	private static final Byte typeId = new Byte((byte)0x11);

	/**
	* Get the type of this packet, a constant TypeId 
	*/
	@Override
	public Byte getPacketId()
	{
		return typeId;
	}

    /**
     * <p> The kind of packet
     * @see qnext.external.services.common.data.packet.TypedDataPacket#getKind()
     */
    @Override
    public int getKind()
    {
        return 1;
    }

    private Payload typedData;
    
    /**
     * @return data kept in the nodeDataPacket.
     */
    public Payload getTypedData() {
        return typedData;
    }
    
    /**
     * @param typedData data to keep in the nodeDataPacket.
     */
    public void setTypedData(Payload typedData) {
        this.typedData = typedData;
    }
	
	/**
	 * Writes the base fields, then the payload type id and the payload.
	 * @throws IOException if an exception occurs
	 * @param dos The data output stream
	 */
    @Override
    public void toByteStream(DataOutputStream dos) throws IOException {
    	
        // call the super class to allow writing
        super.toByteStream(dos);
        
        // need to transfer the packed packet type first.
        byte id = typedData.getTypeId().byteValue();        
        dos.writeByte(id);
        
        typedData.toByteStream(dos);    
    }

	/**
	 * Reads the base fields, then the payload type id and the payload.
	 * @throws IOException if an exception occurs
	 * @param dis The data input stream
	 */
    @Override
    public void fromByteStream( DataReader dis) throws IOException 
    {
        // call the super class first, for required reading
        super.fromByteStream(dis);
        
        byte type = dis.readByte();
        
        Payload data = PayloadRegistry.getInstance().lookup(type);
        
        data.fromByteStream(dis);
        
        typedData = data;
    }

}
