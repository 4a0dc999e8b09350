package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.DuidVersionPair;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.io.serial.Placeholder;

/**
 * Packet which carries a DUID and its version.
 */
public class DuidVersionPacket extends SimplePacket 
{
	
    // Packet type id
	private static final Byte typeId = new Byte((byte)0xB);
    
	/* The DuidVersionPair structure which contains the DUID/version info. */
    protected DuidVersionPair duidVersion;

    private static final Placeholder PLACEHOLDER = null;

    /**
     * @return Byte - the typeId
     */
	@Override
	public Byte getPacketId()
	{
		return typeId;
	}

	public DuidVersionPacket()
	{
		
	}
	
	/**
	 * @param duidVersion the DUID and version to carry
	 */
	public DuidVersionPacket(DuidVersionPair duidVersion )
	{
		this.duidVersion = duidVersion;
	}

    /**
     * @return duidVersion
     */
    public DuidVersionPair getDuidVersion() {
        return duidVersion;
    }

	/**
	 * <p> Reads the base fields, then the DUID/version pair.
	 * @throws IOException if an exception occurs
	 * @param dis the DataReader
	 */
    @Override
    public void fromByteStream(DataReader dis) throws IOException 
    {
    	// call the super class first, for required reading
        super.fromByteStream(dis);

        // read the duid and version fields
        duidVersion = DuidVersionPair.newFromByteArray(dis);
    }
	
	/**
	 * <p> Writes the base fields, then the DUID/version pair.
	 * @throws IOException if an exception occurs
	 * @param dos the DataOutputStream 
	 */
    @Override
    public void toByteStream(DataOutputStream dos) throws IOException {
    	
        // call the super class to allow writing
        super.toByteStream(dos);
        
        // Request the duidVersion pair to push off its data on the stream.  
        duidVersion.toByteStream(dos);
    }

}
