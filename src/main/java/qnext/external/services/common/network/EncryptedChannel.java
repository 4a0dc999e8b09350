/*
 * Wraps a BroadcastNode and sends or receives through it, either as-is or encrypted by the node
 * itself. When the encrypted flag is set, each outgoing payload is first serialized with
 * ObjectCodec and then encrypted with the node's encryptToBytes. decrypt reverses this with the
 * node's decryptToBytes followed by ObjectCodec.decode. The flag is read on every call and
 * setEncrypted can change it at any time, so both ends must agree on it. Buffering, termination
 * and response waiting go straight to the node.
 */
package qnext.external.services.common.network;

import java.io.File;
import java.io.FileInputStream;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.serial.codec.ObjectCodec;
import qnext.services.api.BroadcastNode;

public class EncryptedChannel {
	private boolean encrypted;
	private BroadcastNode node;
	private int channelId;
	/**
	 * Read buffer reused by sendFile; at BUFFER_SIZE of 4096 a file goes out in chunks of at most
	 * 4096 bytes.
	 */
	private byte[] buffer;
	private static int BUFFER_SIZE = 4096;
	private static final boolean DEBUG = false;

	protected EncryptedChannel(boolean encrypted, BroadcastNode node, int id) {
		buffer = new byte[BUFFER_SIZE];
		this.encrypted = encrypted;
		this.node = node;
		this.channelId = id;
	}
	
	public BroadcastNode getNode() {
		return node;
	}
	
	public int getChannelId() {
		return channelId;
	}
	
	public boolean isEncrypted() {
		return encrypted;
	}
	
	public void setEncrypted(boolean enc) {
		this.encrypted = enc;
	}
	
	/**
	 * In encrypted mode the array itself is wrapped by ObjectCodec before encryption, so the
	 * receiver's decrypt yields the byte array back. Any exception leaves the result false.
	 */
	public boolean sendBytes(byte[] bytes) {
		boolean b = false;
		if (encrypted) {
			try {
				byte[] b2 = encryptBytes(ObjectCodec.encode(bytes));
				b = node.broadcast(b2);
			}
			catch (Exception e) {
			}
		}
		else {
			b = node.broadcast(bytes);
		}
		return b;
	}
	
	public boolean sendBytes(byte[] bytes, int i) {
		boolean b = false;
		if (encrypted) {
			try {
				byte[] b2 = encryptBytes(ObjectCodec.encode(bytes));
				b = node.broadcast(b2, i);
			}
			catch (Exception e) {
			}
		}
		else {
			b = node.broadcast(bytes, i);
		}
		return b;
	}
	
	/**
	 * Sends j bytes starting at offset i. Encrypted mode first copies that slice (i=10, j=5 copies
	 * bytes 10 through 14), then encodes and encrypts it and broadcasts the whole encrypted array;
	 * plain mode passes offset and length to the node unchanged.
	 */
	public boolean sendBytes(byte [] b, int i, int j) {
		boolean b2 = false;
		if (encrypted) {
			try {
				byte[] part = new byte[j];
				System.arraycopy(b, i, part, 0, j);
				byte[] ba = encryptBytes(ObjectCodec.encode(part));
				b2 = node.broadcast(ba, 0, ba.length);
			}
			catch (Exception e) {
			}
		}
		else {
			b2 = node.broadcast(b, i, j);
		}
		
		return b2;
	}
	/**
	 * Reads the file into buffer and sends each chunk with sendBytes(buffer, 0, count), stopping
	 * at end of file or at the first failed send. Returns false on a failed send or any exception;
	 * once opened, the stream is closed in the finally block.
	 */
	public boolean sendFile(File file, int chunkSize) {
		int count;
		boolean ok = true;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			do {
				count = in.read(buffer);
				if (count > 0) {
					ok = ok && sendBytes(buffer, 0, count);
				}
			} while (count > 0 && ok);
		}
		catch (Exception e) {
			ok = false;
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (Exception e) {
				}
			}
		}
		return ok;
	}
	
	public boolean send(Object o) {
		boolean b;

		if (encrypted) {
			byte []br = ObjectCodec.encode(o);
			try {
				byte [] b2 = encryptBytes(br);
				b = node.broadcast(b2);
			}
			catch (Exception e) {
				b = false;
			}
		}
		else {
			b = node.broadcast(o);
		}
		return b;
	}

	public boolean sendString(String s) {
		boolean b;
		if (encrypted) {
			try {
				byte[] b2 = encryptBytes(ObjectCodec.encode(s));
				b = node.broadcast(b2);
			}
			catch (Exception e) {
				b = false;
			}
		}
		else {
			b = node.broadcast(s);
		}
		
		return b;
	}

	/**
	 * Returns null for null input. Without encryption the object comes back unchanged. With it,
	 * only byte[] and String are decrypted and decoded, any other type gives null, and a failure
	 * is logged at WARN and also gives null.
	 */
	public Object decrypt(Object o) {
		Object ro = null;
		if (o != null) {
			if (encrypted) {
				byte[] b = null;
				try {
					if (o instanceof byte[]) {
						b = decryptBytes((byte[]) o);
					}
					else if (o instanceof String) {
						b = decryptStringToBytes((String) o);
					}
					
					if (b != null) {
						ro = ObjectCodec.decode(b);
					}
				}
				catch (Exception e) {
					DebugLog.log("decryptToBytes failed",
							DebugLog.ErrorLevel.WARN, true);
				}
			}
			else {
				ro = o;
			}
		}
		
		return ro;
	}
	
	public void clearBuffer() {
		node.clearBuffer();
	}
	
	public boolean flushBuffer() {
		return node.flushBuffer();
	}
	
	public boolean isBuffering() {
		return node.getBuffer();
	}
	
	public void setBuffering(boolean b) {
		node.setBuffer(b);
	}
	
	public void terminate() {
		node.terminate();
	}
	
	public Object waitForResponse() {
		Object o = node.waitForResponse();
		return o;
	}


	protected byte[] decryptBytes(byte[] b) throws Exception {
		return node.decryptToBytes(b);
	}
	
	protected byte[] decryptStringToBytes(String s) throws Exception {
		return node.decryptToBytes(s);
	}
	
	protected String decryptToString(byte[] b) throws Exception {
		return node.decryptToString(b);
	}
	
	protected String decryptStringToString(String s) throws Exception {
		return node.decryptToString(s);
	}
	
	protected byte[] encryptBytes(byte[] b) throws Exception {
		return node.encryptToBytes(b);
	}
	
	protected byte[] encryptStringToBytes(String s) throws Exception {
		return node.encryptToBytes(s);
	}
	
	protected String encryptToString(byte[] b) throws Exception {
		return node.encryptToString(b);
	}
	
	protected String encryptStringToString(String s) throws Exception {
		return node.encryptToString(s);
	}
}
