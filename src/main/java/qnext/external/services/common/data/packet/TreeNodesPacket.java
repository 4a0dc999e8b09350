package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.presenter.ClientRegistry;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.RootNode;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.io.serial.Placeholder;

/**
 * <p> TreeNodesPacket
 * 
 * <p> Used to carry an array of DataTreeNodes
 *
 */
public class TreeNodesPacket extends SimplePacket 
{

	// Packet type id
	private static final Byte typeId = new Byte((byte)0xF);
	
	// Defined the ClientRegistry factory to be set up before fetching data
    private ClientRegistry factory;

    /**
     * Gets the type of this packet, a constant value 
	 * @return Byte
     */
    @Override
    public Byte getPacketId()
    {
      	return typeId;
    }

	/**
	 * get the client registry factory of nodes.  use setFactory() to set it up.
	 * @return the ClientRegistry
	 */
    public ClientRegistry getFactory() 
    {
        return factory;
    }
    
    /**
     * <p> The client registry is used while reading to look up or create the nodes.
     * It must be set before fromByteStream is called.
     * @param factory the ClientRegistry to use when reading in TreeNodes
     */
    public void setFactory(ClientRegistry factory) 
    {
        this.factory = factory;
    }

	/**
     * The set of nodes carried by this packet.
     */
    protected DataTreeNode[] nodes;

    private static final Placeholder PLACEHOLDER = null;

    /**
     * Returns the array of tree nodes.
     * 
     * @return the nodes
     */
    public DataTreeNode[] getNodes() 
    {
        return nodes;
    }

    public void setNodes(DataTreeNode[] nodes) 
    {
       this.nodes = nodes;
    }
   
    /**
     * <p> the kind of packet
     * @return int 1
     */
    public int getKind()
    {
        return 1;
    }

    // state for tracking synch: 0 not destroyed, 1 being destroyed
    private int destroyState = 0;
    /**
     * <p> Destroy all nodes
     */
    @Override
    public void destroy() 
    {
    	super.destroy();
 	
    	if (destroyState == 0)
    	{
        	synchronized (this)
        	{
        		if (destroyState != 0)
        		{
        			return;
        		}
        		destroyState = 1;
    		}
    	}
		else if (destroyState == 1)
		{
            return;
		}

        Disposer.disposeAll(nodes);

        nodes = null;
    }

    /**
	 * Writes the base fields, then the node count and the nodes.
	 * @throws IOException if an exception occurs
	 * @param dos the DataOutputStream to write to.
	 * @see qnext.external.services.common.data.packet.PacketBase#toByteStream(java.io.DataOutputStream)
	 */
    @Override
    public void toByteStream( DataOutputStream dos ) throws IOException 
    {
        // call the super class to allow writing
        super.toByteStream(dos);
        
        // write the number of nodes
        dos.writeShort(nodes.length);
        
        // Request the nodes to push off their data on the stream.
        for( int i = 0; i < nodes.length; i++ )
        {
            DataTreeNode node = nodes[ i ];
            node.toByteStream(dos);
        }
    }

	/**
	 * Reads the base fields, then the nodes, looking them up in or adding them to the factory.
	 * @throws IOException if an exception occurs
	 * @param dis the DataReader
	 * @see qnext.external.services.common.data.packet.PacketBase#fromByteStream(qnext.external.services.lib.io.serial.DataReader)
	 */
	@Override
	public synchronized void fromByteStream( DataReader dis ) throws IOException 
    {
        // call the super class first, for required reading
        super.fromByteStream(dis);

        // store the number of nodes
        short numNodes = dis.readShort();
        if( numNodes < 0 )
        {
            throw new IOException( "Invalid node count: " + numNodes );
        }
        
        synchronized (factory) 
        {
            nodes = new DataTreeNode[numNodes];
            
            for( int i = 0; i < numNodes; i++ )
            {
                DataTreeNode node = null;
                // peek at the duid, then return to its start so the node reads it again
                dis.mark();
                Duid duid = Duid.read( dis );
                dis.reset();

                // get the node from the set, which may return a node
                node = factory.findNode( duid );
                boolean reg = node != null && node.isReceiverOnly();

                if( reg == false )
                {
                    // if the duid is not the root:
                    if( !RootNode.ROOT_DUID.equals( duid  ) )
                    {
                        // Get the parent from our set and ask it to create the child.
                        NodeContainer parent = factory.unregister( duid );
                        try 
                        {
                            node = parent.findChildNode( duid );
                        } 
                        catch (DataException e) 
                        {
                            DebugLog.logThrowable( e );
                        }
                        
                        if( node == null )
                        {
                            DebugLog.log( "Error creating child " + duid + " of parent: " + parent, DebugLog.ErrorLevel.INFO, true );
                            throw new IOException( "Error creating child " + duid ); // found a bad child
                        }
                        factory.addNode(node);
                    }
                    else
                    {
                        // get the root node from the Factory
                        node = factory.findNode( duid );
                        if(null == node)
                        {
                            try 
                            {
                                node = factory.createDefaultRoot();
                            } 
                            catch (DataException e) 
                            {
                                DebugLog.logThrowable( e );
                                IOException ioe = new IOException( "Error creating default root " + duid );
                                ioe.initCause( e );
                                throw ioe;
                            }
                        }
                    }
                }
                
                // Fill in the data of the node
                node.fromByteStream(dis);

                // Load the array with the filled in node
                nodes[ i ] = node;
            }
        }
    }

}
