package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.DuidVersionPair;
import qnext.external.services.common.data.interf.ModeConstants;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.io.serial.Placeholder;

/**
 * ByteDuidPacket
 * 
 * 	Used to carry a byte:DUID:Version packets
 *
 */
public class ByteDuidPacket extends MarkerPacket implements ModeConstants 
{

    // Packet type id
	private static final Byte typeId = new Byte((byte) 0x6);
    
	/* used to carry a byte:DUID:Version pair */
	private byte slot;
	
	/* The DuidVersionPair structure which contains the DUID/version info. */
    private DuidVersionPair duidVersion;

    private static final Placeholder PLACEHOLDER = null;

	/**
     * @return Byte - the typeId
     */
	@Override
	public Byte getPacketId()
	{
		return typeId;
	}
	
	/**
	 * Used to carry a single byte:DUID:Version trio.
	 */
	public ByteDuidPacket()
	{
		
	}

	/**
	 * Used to carry a single byte:DUID:Version trio; the pair is cloned.
	 */
	public ByteDuidPacket( byte slot, DuidVersionPair  duidVersion )
	{
		this.slot = slot;
        try 
        {
			this.duidVersion = (DuidVersionPair) duidVersion.clone();
		} 
        catch (CloneNotSupportedException e) 
		{
			e.printStackTrace();
		}
	}

    /**
     * @return byte slot.
     */
    public byte getSlot() {
        return slot;
    }
    
    /**
     * @return the DUID/version pair.
     */
    public DuidVersionPair getDuidVersion() {
        return duidVersion;
    }

	/**
	 * Writes the base fields, then the slot and the DUID/version pair.
	 * @throws IOException if an exception occurs
	 * @param dos the DataOutputStream
	 */
	@Override
	public void toByteStream( DataOutputStream dos ) throws IOException 
	{
		// call the super class to allow writing
		super.toByteStream(dos);

		// Write the slot to the stream
		dos.writeByte( slot );
        
		// Request the DUID/version pair to push off its data on the stream.  
		duidVersion.toByteStream(dos);
	}


	/**
	 * <p> Reads the base fields, then the slot and the DUID/version pair.
	 * @throws IOException if an exception occurs
	 * @param dis the DataReader
	 */
	@Override
	public void fromByteStream( DataReader dis ) throws IOException 
	{
		// call the super class first, for required reading
		super.fromByteStream(dis);

		// read the slot
		slot = dis.readByte();
 		
		// fill in the DUID info
		duidVersion = DuidVersionPair.newFromByteArray( dis );
	}

}
