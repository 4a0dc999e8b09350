package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.io.serial.Placeholder;

/**
 * Packet superclass which carries a TypeDataPair.
 **/
public abstract class TypedDataPacket extends MarkerPacket
{

	/* Packet type id */
	private static final Byte typeId = new Byte((byte)0x9);

    /**
     * @return Byte - the typeId
     */
    @Override
    public Byte getPacketId()
    {
    	return typeId;
    }

    /* The TypeDataPair structure which contains the qualifying types.  Must be set in fromByteStream after reading data. */
    private TypeDataPair typeData;

    private static final Placeholder PLACEHOLDER = null;

    /**
     * @return the TypeDataPair.
     */
    public TypeDataPair getTypeData() {
        return typeData;
    }

    public void setTypeData(TypeDataPair typeData) {
        this.typeData = typeData;
    }
    
    /**
     * @return int the kind of packet
     */
    public abstract int getKind();
	
	/**
	 * Writes the base fields, then the type data.
	 * @throws IOException if an exception occurs
	 * @param dos the DataOutputStream 
	 */
    @Override
    public void toByteStream(DataOutputStream dos) throws IOException {
    	
        // call the super class to allow writing
        super.toByteStream(dos);
        
        // Request the typeData to push off its data on the stream.  
        typeData.toByteStream(dos);
    }

	/**
	 * Reads the base fields, then the type data.
	 * @throws IOException if an exception occurs
	 * @param dis the DataReader
	 */
    @Override
    public void fromByteStream(DataReader dis) throws IOException 
    {
    	// call the super class first, for required reading
        super.fromByteStream(dis);
        typeData = TypeDataPair.newFromByteArray(dis);
    }

}
