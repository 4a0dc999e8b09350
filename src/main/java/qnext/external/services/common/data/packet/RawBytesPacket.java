package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.io.serial.Placeholder;

/**
 * 
 * RawBytesPacket
 * <p> Sends raw bytes, requires hand-interpretation of results.
 * 
 */
public class RawBytesPacket extends PacketBase 
{
	/* Packet type id */
	private static final Byte typeId = new Byte((byte)0x1);

	/**
	 * Get the type of this packet, a constant value 
	 */
	@Override
	public Byte getPacketId()
	{
		return typeId;
	}

	/* the set of raw bytes for this packet. */
	private byte[] payload;

	private static final Placeholder PLACEHOLDER = null;

    /**
     * @param payload
     */
    public void setPayload(  byte[] payload ) 
    {
    	this.payload = payload;
    }

    /**
     * @return the bytes.
     */
    public byte[] getPayload() 
    {
        return payload;
    }
	
	/**
	 * Writes the base fields, then the payload length and the payload.
	 * @throws IOException if an exception occurs
	 * @param dos the DataOutputStream 
	 */
    @Override
    public void toByteStream( DataOutputStream dos ) throws IOException 
    {
        // call the super class to allow writing
        super.toByteStream( dos );
        
        // write the length of the payload
        dos.writeInt( payload.length );
        
        // write the payload
        dos.write( payload );
    }

	/**
	 * Reads the base fields, then the payload length and the payload.
	 * @throws IOException if an exception occurs
	 * @param dis the DataReader to read from
	 */
    @Override
    public void fromByteStream( DataReader dis) throws IOException 
    {
        // call the super class first, for required reading
        super.fromByteStream( dis );
        
        // read the length of the paylod
        int length = dis.readInt();
        if( length < 0 || length > dis.available() )
        {
            throw new IOException( "Invalid payload length: " + length );
        }

        // read the payload
        byte[] tmp = new byte[ length ];
        dis.read( tmp );

        // store the read payload
        payload = tmp;
    }

}
