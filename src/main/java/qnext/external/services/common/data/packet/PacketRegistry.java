package qnext.external.services.common.data.packet;

import qnext.external.services.lib.data.prototype.PrototypeRegistry;

/**
 * 
 * Registry of packet prototypes by packet id; new packets are created by cloning the registered prototype.
 *
 */
public class PacketRegistry extends PrototypeRegistry
{

	/* Create our actual registry */
    private static final PacketRegistry instance = new PacketRegistry();

    /* Register all of the packet types, fetching typeIds dynamically */
    static
    {
        registerPacket( new TypedEmptyPacket() );
        registerPacket( new TreeNodesPacket() );
        registerPacket( new NodeDataPacket() );
        registerPacket( new NodeArrayPacket() );
        registerPacket( new PacketBase() );
        registerPacket( new ExceptionPacket() );
        registerPacket( new DuidVersionPacket() );
        registerPacket( new MarkerPacket() );
        registerPacket( new SimplePacket() );
        registerPacket( new ByteDuidPacket() );
        registerPacket( new RawBytesPacket() );
    }
    
    /**
     * Private to prevent instantiation.
     */
    private PacketRegistry()
    {
    	
    }

    /**
     * Gets the instance of the registry
     * @return the instance
     */
    public static PacketRegistry getInstance()
    {
        return instance;
    }
    
    /**
     * Register a packet with the registry
     * @param packet the packet to register.
     */
    public static void registerPacket( PacketBase packet )
    {
        Byte retVal = packet.getPacketId();

        getInstance().register( retVal, packet );
    }
    
    /**
     * Create a packet from a byte value (TypeId)
     * @param typeId The typeId of the packet
     * @return the packet
     */
    public PacketBase createPacket( byte typeId )
    {
        return (PacketBase)create( new Byte(typeId));
    }
    
    /**
     * Override copy for this method
     */
    @Override
    public Object copy(Cloneable originalObject) throws CloneNotSupportedException
    {
        PacketBase original = (PacketBase)originalObject;
     	
        PacketBase copy = (PacketBase)original.clone();
        
        return copy;
    }

}
