package qnext.services.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import qnext.client.server.NodeEventDispatcher;
import qnext.client.server.PeerThread;
import qnext.client.user.ClientTreeNode;
import qnext.client.zone.ThreadController;

/**
 * An instance of this API represents a particular
 * strand of communication.
 * <p>
 * Data can be sent as a String, an Object or a byte[].  Switching
 * from one mode to another flushes the data buffered so far.
 */
public final class BroadcastNode {
    /**
     * MODE_STRING and MODE_OBJECT share objectBuffer, while MODE_BYTES uses byteBuffer. mode names
     * the kind of data pending, so a send of another kind flushes first and the remote side
     * receives everything in call order.
     */
    private static final int MODE_STRING = 0;
    private static final int MODE_BYTES = 1;
    private static final int MODE_OBJECT = 2;

    private int mode = MODE_STRING;
    protected PeerThread thread = null;
    private boolean buffering = false;
    private ArrayList objectBuffer = new ArrayList();
    private ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
    private NodeEventDispatcher dispatcher;

    /**
     * @param peerThread The thread this node will work with.
     */
    public BroadcastNode(PeerThread peerThread) {
    	this.thread = peerThread;
    	this.dispatcher = new NodeEventDispatcher(this, peerThread);
    }

    /**
     * The node goes on over another connection to the same service.
     *
     * @param peerThread The thread this node will work with from now on.
     */
    public synchronized void setThread(PeerThread peerThread) {
        this.thread = peerThread;
        this.dispatcher = new NodeEventDispatcher(this, peerThread);
    }

    /**
     * Query the buffering mode of the node.
     *
     * @return The current state of the node.
     */
    public synchronized boolean getBuffer() {
        return buffering;
    }

    /**
     * Set the thread buffering mode.
     *
     * Any time that setBuffer(false) is called, the current buffer
     * is flushed out to the other node.
     *
     * @param mode The mode you'd like buffering to be in.
     */
    public synchronized void setBuffer(boolean mode) {
        // Repeating the current mode is a no-op, so nothing is flushed twice.
        if (buffering == mode) {
            return;
        }
        // Flush while buffering is still on; flushBuffer returns false at once otherwise. Its
        // finally turns buffering back on, so the assignment below must come after it.
        if (mode == false) {
            flushBuffer();
        }
        buffering = mode;
    }

    /**
     * Clears the buffered data of the current mode.
     * This data will not be sent to the remote site.
     */
    public synchronized void clearBuffer() {
        // Only the buffer of the current mode is emptied.
        if (mode == MODE_BYTES) {
            byteBuffer.reset();
        } else {
            objectBuffer.clear();
        }
    }

    /**
     * Flushes all buffered data to the remote client.
     *
     * @return false if buffering is off or sending failed, otherwise true.
     */
    public synchronized boolean flushBuffer() {
        if (buffering == false) {
            return false;
        }

        // Buffering is off during the sends so the broadcast calls below go out directly instead
        // of being buffered again; the finally turns it back on even when a send throws.
        buffering = false;
        try {
            boolean ok = true;
            // Pending bytes go out in a single call.
            if (mode == MODE_BYTES) {
            	ok = thread.sendStreamDefault(byteBuffer);
            }
        	// Stops at the first failed send; clearBuffer still drops the items not yet sent.
        	for (int i = 0; i < objectBuffer.size() && ok; i++) {
        		switch (mode) {
        		case MODE_STRING:
        			ok = broadcast((String) objectBuffer.get(i));
        			break;
        		case MODE_OBJECT:
        			ok = broadcast(objectBuffer.get(i));
        	 		break;
        	 	}
        	}
            clearBuffer();
            return ok;
        } finally {
            buffering = true;
        }
    }

    /**
     * This method sends data to the other side, or buffers it
     * while buffering is on.
     *
     * @param data     Data to send.
     * @param offset   Start of the data in the array.
     * @param length   Number of bytes to send.
     * @return true if the data was buffered or sent.
     */
    public synchronized boolean broadcast(byte[] data, int offset, int length) {
    	if (thread == null || thread.isAlive() == false || data == null) {
    		return false;
    	}
    	// Rejects negative values and ranges past the end of the array: with data.length 10,
    	// offset 4 and length 6 pass, length 7 fails.
    	if (offset < 0 || length < 0) {
    		return false;
    	}
    	if (offset + length > data.length) {
    		return false;
    	}
        // Pending strings or objects leave before these bytes. With buffering off, flushBuffer
        // returns false and sends nothing.
        if (mode != MODE_BYTES) {
            flushBuffer();
        }
        mode = MODE_BYTES;
        if (buffering) {
            // ByteArrayOutputStream copies the bytes, so the caller may reuse data after return.
            byteBuffer.write(data, offset, length);
            return true;
        }
        return thread.sendBytesDefault(data, offset, length);
    }

    /**
     * This method sends data to the other side.
     * It is the same as sending {data, 0, length}.
     *
     * @see #broadcast(byte[] data, int offset, int length)
     * @param data Data to send.
     * @param length Number of bytes to send.
     * @return true if the data was buffered or sent.
     */
    public synchronized boolean broadcast(byte[] data, int length) {
        return broadcast(data, 0, length);
    }

    /**
     * Convenience method to send all of an array.
     *
     * @see #broadcast(byte[] data, int offset, int length)
     */
    public synchronized boolean broadcast(byte[] data) {
        return broadcast(data, 0, data.length);
    }

    /**
     * Convenience method to send the data in a disk file.
     * @see #broadcast(byte[] data, int offset, int length)
     * @param filename file to send.
     * @param bufferSize max size of the data to send per transaction.
     */
    public synchronized boolean broadcast(File filename, int bufferSize) {
        try {
            // bufferSize must be positive; a negative size throws NegativeArraySizeException,
            // which the catch blocks do not handle.
            byte data[] = new byte[bufferSize];
            FileInputStream fis = new FileInputStream(filename);
            try {
                while (true) {
                    int length = fis.read(data);
                    if (length < 0) {
                        break;
                    }
                    // The same array is reused for every chunk; each chunk goes through
                    // broadcast(byte[], int, int), so buffering and mode switching apply per chunk.
                    if (!broadcast(data, 0, length)) {
                        return false;
                    }
                }
            } finally {
                fis.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * This sends data as an Object.
     *
     * @param data must be non-null to be sent.
     */
    public synchronized boolean broadcast(Object data) {
        if (thread == null || thread.isAlive() == false || data == null) {
            return false;
        }
        // Same flush-then-switch rule as for bytes.
        if (mode != MODE_OBJECT) {
            flushBuffer();
        }
        mode = MODE_OBJECT;
        if (buffering) {
            objectBuffer.add(data);
            return true;
        }
        return thread.sendObject(data);
    }

    /**
     * Sends data as a String.
     *
     * @param data Text to send to the client.  An input parameter of null
     *         is not sent.
     * @return true if the text was buffered or sent.
     */
    public synchronized boolean broadcast(String data) {
        if (thread == null || thread.isAlive() == false || data == null) {
            return false;
        }
        if (mode != MODE_STRING) {
            flushBuffer();
        }
        mode = MODE_STRING;
        if (buffering) {
            objectBuffer.add(data);
            return true;
        }
        return thread.sendTextDefault(data);
    }

    /**
     *
     * @return The response, or null when called from the node's own thread.
     */
    public synchronized Object waitForResponse() {
        // Returns null rather than waiting when the caller is the node's own thread. Because the
        // method is synchronized, the node's lock stays held while awaiting, and every other
        // synchronized call on this node blocks until the response arrives.
        if (Thread.currentThread() == thread) {
            return null;
        }
        // The parser must be a ThreadController, otherwise the cast throws ClassCastException.
        Object result = ((ThreadController) thread.getParser())
                .awaitResponse();
        return result;
    }

    /**
     * Marks the associated PeerThread as done.
     */
    public synchronized void terminate() {
        thread.markDone();
    }

    /**
     * Use the encryption system of the underlying connection.
     *
     * @param data Data to encrypt.
     * @return Encrypted version of "data".
     */
    public byte[] encryptToBytes(String data)
            throws Exception {
        // Not synchronized; thread must be non-null, and any exception from the channel reaches
        // the caller.
        return thread.channel.encryptToBytes(data);
    }

    public byte[] encryptToBytes(byte[] data)
            throws Exception {
        return thread.channel.encryptToBytes(data);
    }

    public String encryptToString(String data)
            throws Exception {
        return thread.channel.encryptString(data);
    }

    public String encryptToString(byte[] data)
            throws Exception {
        return thread.channel.encryptBytesToString(data);
    }

    /**
     * Decrypt via the encryption system of the underlying connection.
     *
     * @param data Encrypted data block.
     * @return Original data block.
     */
    public String decryptToString(byte[] data)
            throws Exception {
        return thread.channel.decryptToString(data);
    }

    public String decryptToString(String data)
            throws Exception {
        return thread.channel.decryptString(data);
    }

    public byte[] decryptToBytes(byte[] data)
            throws Exception {
        return thread.channel.decryptToBytes(data);
    }

    public byte[] decryptToBytes(String data)
            throws Exception {
        return thread.channel.decryptStringToBytes(data);
    }

    /**
     * Allows access to the ID of the thread we are talking to.
     *
     * @return The ID of the thread we are communicating with.
     */
    public int getActiveThreadID() {
        // -1 stands for no thread.
        if (thread == null) {
            return -1;
        }
        return thread.getNodeId();
    }

    public String getActiveThreadName() {
        if (thread == null) {
            return null;
        }
        ClientTreeNode node = thread.getAppContext().getAccounts().getTree()
            .getPeerTree().findFirstNode(thread.getNodeId());
        // Null when the node id is not found in the presence tree.
        return node != null ? node.getKey() : null;
    }

    /**
     * @return The user object registered with the thread.  Null is the
     *         initial default, but it may also be a normal return value.
     */
    public Object getUserObject() {
        return thread.getPrivateKey();
    }

    /**
     * Associates a user object with the thread.
     *
     * @param object Most any object can be registered, or null can
     *               be used to free the reference.
     */
    public void setUserObject(Object object) {
        thread.setPrivateKey(object);
    }

    /**
     * @param listener The parameter to add.
     */
    public void addListener(BroadcastNodeListener listener) {
        dispatcher.addListener(listener);
    }

    /**
     * @param listener The parameter to remove.
     */
    public void removeListener(BroadcastNodeListener listener) {
        dispatcher.removeListener(listener);
    }

    /**
     * @return True if this node has started to abort the communication
     * channel.
     */
    public boolean isAborting() {
        return thread.isClosed();
    }

    /**
     * @return True if this node has started to close the communication
     * channel.
     */
    public boolean isClosed() {
        return thread.isClosing();
    }

    /**
     * @param active True if ping messages will be sent by this thread,
     *               false is no pinging should be done.
     */
    public void setPingEnabled(boolean active) {
        thread.setActive(active);
    }

    public void setName(String name) {
        thread.setName(name);
    }

    public boolean setSendBufferSize(int bytes) {
        return thread.setSendBufferSize(bytes);
    }

    public boolean setReceiveBufferSize(int bytes) {
        return thread.setReceiveBufferSize(bytes);
    }
}
