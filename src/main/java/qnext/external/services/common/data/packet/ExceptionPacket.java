package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.io.serial.Placeholder;

/**
 * Packet which is used to carry the message of a Java exception.
 */
public class ExceptionPacket extends PacketBase 
{
	/* Defined typeId */
	private static final Byte typeId = new Byte((byte)0x3);

    /**
     * @return Byte typeId
     */
	@Override
	public Byte getPacketId()
	{
		return typeId;
	}

	/** The exception to send in this packet. */
    protected Exception exception;

    private static final Placeholder PLACEHOLDER = null;

	public ExceptionPacket()
	{
		
	}
	
	/**
	 * <p> Pass the exception into the packet.
	 */
	public ExceptionPacket( Exception e )
	{
		exception = e;	
	}

    /**
	 * @return Exception
     */
	public Exception getException()
	{
		return exception;
	}

    /**
     * @param e
     */ 
    public void setException( Exception e )
	{
		exception = e;	
	}

	/**
	* Writes the base fields, then the exception message using writeUTF.
	*/
    @Override
    public void toByteStream( DataOutputStream dos ) throws IOException 
    {
        // call the super class to allow writing
        super.toByteStream(dos);
        String message = exception.getMessage();
        dos.writeUTF( message != null ? message : exception.toString() );
    }
	
	/**
	 * <P>Reads the base fields, then the exception message using readUTF.
	 */
    @Override
    public void fromByteStream( DataReader dis ) throws IOException 
    {
        // call the super class first, for required reading
        super.fromByteStream(dis);
        // create a new exception, feeding the exception string
        String tmp = dis.readUTF();
        exception = new Exception( tmp );
    }

}
