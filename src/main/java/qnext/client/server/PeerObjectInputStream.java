package qnext.client.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import qnext.services.peernode.PeerDataRegistry;

/**
 * This class is a replacement for ObjectInputStream and redefines the 'resolveClass'
 * methods to allow for different class loaders per peer.
 */
public class PeerObjectInputStream extends ObjectInputStream {
	private PeerThread peerThread = null;
	
	public PeerObjectInputStream(PeerThread thread, InputStream in) throws IOException {
		super(in);
		peerThread = thread;
	}
	
    protected Class resolveClass(ObjectStreamClass desc)throws IOException, ClassNotFoundException {
    	try {
    		ClassLoader findClassLoader = PeerDataRegistry.findPeerDataRegistryEntry(desc.getName());
    		if (findClassLoader != null) {
    			return findClassLoader.loadClass(desc.getName());
    		}
    		else if (peerThread.getClassLoader() != null) {  // else use populated class loader for this peer connection
    			return peerThread.getClassLoader().loadClass(desc.getName());
    		}
    	}
    	catch (Exception e) {
    	}
    	return super.resolveClass(desc);
    }
}
