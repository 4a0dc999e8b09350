package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.io.serial.Placeholder;

/**
 * <p> NodeArrayPacket
 * <p> Used to carry a packet full of DUIDs
 */
public class NodeArrayPacket extends PacketBase 
{
    // Packet type id
	private static final Byte typeId = new Byte((byte)0x10);
    
	/** list of DUIDs for this Packet */
    private Duid[] nodes;

    private static final Placeholder PLACEHOLDER = null;

    /**
     * @return Byte
     */
	@Override
	public Byte getPacketId()
	{
		return typeId;
	}
	
	/**
	 * <p> Used to carry a packet full of DUIDs
	 */
	public NodeArrayPacket()
	{
		
	}

	/**
	 * <p> Used to carry a packet full of DUIDs
	 * @param duids
	 */
	public NodeArrayPacket(Duid[] duids )
	{
		this.nodes = duids;
	}

	
	public Duid[] getNodes()
	{
		return nodes;
	}

	/**
	 * Writes the base fields, then the DUID count and the DUIDs.
	 * @throws IOException if an exception occurs
	 * @param dos the DataOutputStream to write to
	 */
	@Override
	public void toByteStream( DataOutputStream dos ) throws IOException 
	{
		// call the super class to allow writing
		super.toByteStream(dos);

		// write the number of DUIDs
		dos.writeShort(nodes.length);

		// Request the DUIDs to push off their data on the stream.
		for( int i = 0; i < nodes.length; i++ )
		{
			Duid duid = nodes[ i ];
			duid.toByteStream(dos);
		}
	}


	/**
     * Reads the base fields, then the DUID count and the DUIDs.
	 * @throws IOException if an exception occurs
	 * @param dis the DataReader
	 */
	@Override
	public void fromByteStream( DataReader dis ) throws IOException 
	{
		// call the super class first, for required reading
		super.fromByteStream(dis);

		// store the number of nodes
		short numNodes = dis.readShort();
		if( numNodes < 0 )
		{
			throw new IOException( "Invalid node count: " + numNodes );
		}

		nodes = new Duid[ numNodes ];

		for( int i = 0; i < numNodes; i++ )
		{
			// read the duid, and store it
			nodes[ i ] = Duid.read( dis );
		}
	}

}
