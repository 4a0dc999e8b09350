package qnext.external.services.common.data.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.common.data.presenter.ClientRegistry;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.io.stream.ByteArrayReader;
import qnext.external.services.lib.io.serial.ByteSerializable;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.io.serial.Placeholder;

/**
 * The PacketBase class is the parent of the packet hierarchy. It is also the default packet implementation.
 */
public class PacketBase implements ByteSerializable, Cloneable, Serializable, Destroyable
{
    private static final Byte DEFAULT_PACKET_ID = new Byte((byte)0x0);
    
    private long packetByteSize = 0;
    
    private long timeStamp = Long.MIN_VALUE;
    
    /** <P>Describes if this object has been destroyed or not. Contains one of the IN_SYNCH or BEING_DESTROYED constants.</P> */
    private int destroyState = IN_SYNCH;

    private static final Placeholder PLACEHOLDER = null;

    /** <P>This object is in a normal state of existence (not being destroyed).</P> */
    private static final int IN_SYNCH = 0;

    /** <P>This object is being destroyed. Actions triggered during the destroy process will not try to destroy this object.</P> */
    private static final int BEING_DESTROYED = 1;

    /** Override via derivation */
    public Byte getPacketId()
    {
    	return DEFAULT_PACKET_ID;    	
    }

    public void setTimeStamp(long timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp()
    {
        return timeStamp;
    }

    /**
     * Sets the size of the packet (in bytes).
     * 
     * @param packetByteSize	The size of the packet
     */	
    public void setPacketByteSize(long packetByteSize)
    {
        this.packetByteSize = packetByteSize;
	}

    /**
     * Gets the size of the packet, in bytes.
     * 
     * @return the size of the packet
     */	
    public long getPacketByteSize()
    {
        return packetByteSize;
    }

    /**
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        PacketBase cloned = (PacketBase)super.clone();

        return cloned;
    }
	
    /**
     * @see qnext.external.services.lib.external.util.lifecycle.Destroyable#destroy()
     */
    public void destroy()
    {
    	if (destroyState == IN_SYNCH)
    	{
        	synchronized (this)
        	{
        		if (destroyState == IN_SYNCH)
        		{
        			destroyState = BEING_DESTROYED;
        		}
    		}
    	}
		else if (destroyState == BEING_DESTROYED)
		{
            return;
		}
    }

    /**
     * @see qnext.external.services.lib.io.serial.ByteSerializable#toByteStream(java.io.DataOutputStream)
     */
    public void toByteStream(DataOutputStream dos) throws IOException
    {
        dos.writeLong(timeStamp);
        
        dos.writeLong(packetByteSize);

    }

    /**
     * @see qnext.external.services.lib.io.serial.ByteSerializable#fromByteStream(qnext.external.services.lib.io.serial.DataReader)
     */
    public void fromByteStream(DataReader dis) throws IOException
    {
        timeStamp = dis.readLong();

        packetByteSize = dis.readLong();
    }

    /**
     * Create the packet as a byte array: the packet id first, then the packet fields.
     * @return byte[] the packet as a byte array, or null if writing failed
     */
    public byte[] convertToByteArray( )
    {
        // Get the typeId from the derived packet class
        byte typeId = getPacketId().byteValue();

        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try
        {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream( baos );
      
            // Load first byte with id
            dos.writeByte(typeId);
            
            // Recurse to fill in the rest
            toByteStream(dos); // the derived object (this)
            
            // Return the data as a byte array of the correct size.
            byte[] retVal = baos.toByteArray();
            
            return retVal;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if( dos != null )
            {
                try { dos.close(); } catch (IOException e) { DebugLog.logThrowable( e ); }
            }
            if( baos != null )
            {
                try { baos.close(); } catch (IOException e) { DebugLog.logThrowable( e ); }
            }
        }
        return null;
    }
    
    /**
    * @param packets
    * @return Returns array of bytes 
    */
    public static byte[] packetsToByteArray( List packets )
    {
    	ByteArrayOutputStream baos = null;
    	DataOutputStream dos = null;
    	try 
    	{
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream( baos );
			
			for( Iterator it = packets.iterator(); it.hasNext(); )
			{
			    PacketBase packet = (PacketBase)it.next();
			    byte typeId = packet.getPacketId().byteValue();
			    dos.writeByte( typeId );
			    packet.toByteStream( dos );
			}
    
			// Return the data as a byte array of the correct size.
			byte[] retVal = baos.toByteArray();
			return retVal;
		}
        catch (IOException e) 
        {
			e.printStackTrace();
		}
		finally 
		{
			if( dos != null )
			{
			    try { dos.close(); } catch (IOException e) { DebugLog.logThrowable( e ); }
			}
			if( baos != null )
			{
			    try { baos.close(); } catch (IOException e) { DebugLog.logThrowable( e ); }
			}
		}
		return null;
	}

  /**
   * @param data
   * @param factory
   * @return the packets read from the data
   */
  public static List packetsFromByteArray( byte[] data, ClientRegistry factory )
  {
      List retVal = new LinkedList();
      ByteArrayReader bais = null;
      DataReader dis = null;
      try
      {
          bais = new ByteArrayReader( data );
          dis = new DataReader( bais );
          
          while( dis.available() > 0 )
          {
              byte typeId = dis.readByte();

              PacketBase packet = PacketRegistry.getInstance().createPacket(typeId);
              
              if(packet instanceof TreeNodesPacket)
              {
                ((TreeNodesPacket)packet).setFactory( factory );
              }
              
              // load the bytes into the packet, by deserializing them in fromByteStream below.
              packet.fromByteStream( dis );
              retVal.add( packet );
          }
      }
      catch (IOException e)
      {
          e.printStackTrace();
      }
      finally 
      {
          if( dis != null )
          {
              try { dis.close(); } 
              catch (IOException e) 
              { 
                  DebugLog.logThrowable( e ); 
              }
          }
          if( bais != null )
          {
              try { bais.close(); } 
              catch (IOException e) 
              { 
                  DebugLog.logThrowable( e ); 
              }
          }
      }
    return retVal;
  }

}
