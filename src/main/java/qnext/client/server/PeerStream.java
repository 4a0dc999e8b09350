package qnext.client.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Handles direct I/O to the socket level.
 * 
 */
public class PeerStream {
	private static final int readTimeout = 1000 * 90;
	private static final int bufferSize = 64 * 1024;
	
	// Prefix strings indicating different types of messages.
	
	private static final String stringPrefix = "{DFS}";
	private static final String rawPrefix = "{DFR}";
	private static final String objectPrefix = "{DFO}";
	
	private static final int TYPE_STRING = 0;
	private static final int TYPE_RAW = 1;
	private static final int TYPE_OBJECT = 2;
	private static final int TYPE_UNKNOWN= 3;
	
	private InputStream input = null;
	private OutputStreamWriter output = null;
	private OutputStreamWriter utf8Output = null;
	private char[] charBuffer = new char[2048];				// Buffer used for string reads
	private int charCount = 0;							// Current reset point for charBuffer
	private int pendingType = -1;						// Once determined, encoding type
	private int pendingChars[] = {-1, -1};				
	private Socket socket;									// Established connection.	
	private PeerThread peer;								
	private QNextServer server;	
	
	/**
	 * Constructor, creates the object
	 */
	public PeerStream(PeerThread peer) throws IOException {
		super();
		this.peer = peer;
		this.server = peer.getAppContext();
		this.socket = peer.getSocket();
		
		try {
			input = socket.getInputStream();
			output = new OutputStreamWriter(socket.getOutputStream(), "UTF-16");			
		} catch (Exception err) {
			err.printStackTrace();
			throw new IOException(err.toString());
		}
	}
	
	private void writeUtf8Line(String line) throws IOException {
		if (utf8Output == null) {
			utf8Output = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		}
		
		utf8Output.write(line + "\r\n", 0, line.length()+2);
		utf8Output.flush();		
	}
	
	/**
	 * Write a string followed by return-newline
	 * 
	 * @param line The line to be written
	 * @throws IOException 
	 */
	private void writeLine(String line) throws IOException {
		output.write(line + "\r\n", 0, line.length()+2);
		output.flush();
	}
	
	/**
	 * Write an object, preceded by the {DFO} prefix and the amount
	 * of data to be read.  Always uses the prefix.
	 * 
	 * @param obj The object to write
	 */
	public synchronized boolean writeObject(Object obj) {		
		try {			
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			oos.writeObject(obj);
			oos.flush();			
			byte[] ours = os.toByteArray();			
			ByteArrayOutputStream os1 = new ByteArrayOutputStream();
			OutputStreamWriter osw = new OutputStreamWriter(os1, "UTF-16");
			osw.write(objectPrefix + ours.length + "\n");
			osw.flush();					
			os1.write(ours);
			
			server.getThrottle(peer.getConnectionPriority()).writeThrottled(socket.getOutputStream(), os1.toByteArray(), peer.isThrottleAllowed());
			
			if (server.isDebugToken("broadcast")) {
				System.out.println("{" + peer.toString() + "} >> OBJECT: " + obj.toString());
			}
			
			osw.close();
			oos.close();
			os1.close();
			os.close();

			peer.setPingEnabled(false);
			return true;
		} catch (Throwable e) {			
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Write data on a raw stream.  The stream data as is will be written
	 * into the peer.
	 * 
	 * @param stream The stream from which to send raw data
	 */
	public synchronized boolean writeStream(ByteArrayOutputStream stream, boolean usePrefix) {				
		return writeRaw(stream.toByteArray(), 0, stream.size(), usePrefix);
	}
	
	public synchronized boolean writeRaw(byte[] rawBytes, int start, int length, boolean usePrefix) {		
		if (length == 0) return true;
		
		if (socket == null || rawBytes == null) {
			return false;
		} else {
			try {
				if (usePrefix) {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-16");
					writer.write(rawPrefix + length + "\n");
					writer.flush();									
					os.write(rawBytes, start, length);
					server.getThrottle(peer.getConnectionPriority()).writeThrottled(socket.getOutputStream(), os.toByteArray(), peer.isThrottleAllowed());
					os.close();
					writer.close();
				} else {
					server.getThrottle(peer.getConnectionPriority()).writeThrottled(socket.getOutputStream(), rawBytes, start, length, peer.isThrottleAllowed());
				}
				
				if (server.isDebugToken("broadcast")) {
					System.out.println("{" + peer.toString() + "} >> RAW: " + length + " bytes");
				}								
				
				peer.setPingEnabled(false);
				return true;				
			} catch (java.io.IOException err) {
			} catch (Exception err) {
			}
		}
		
		return false;
	}
	
	/**
	 * This method writes the string prefix, if used, then the data in 
	 * the message.
	 * 
	 * @param line The string to write
	 * @param prefixOverride Whether or not to include the {DFS} prefix
	 * @param useUTF8 Whether to write the line as UTF-8 rather than UTF-16
	 * @return True if the message is sent, false if not.
	 */
	public synchronized boolean writeMessage(String line, boolean prefixOverride, boolean useUTF8) {
		if (socket == null || line == null) {
			return false;
		}
		
		if (server.isDebugToken("broadcast")) {
			System.out.println("{" + peer.toString() + "} >> " + line);
		}
		
		try {
			if (useUTF8) {
				if (prefixOverride) {
					writeUtf8Line(stringPrefix + line);
				} else {					
					writeUtf8Line(line);
				}
			} else {
				if (prefixOverride) {
					writeLine(stringPrefix + line);
				} else {
					writeLine(line);
				}
			}
			
			return true;			
		} catch (java.io.IOException err) {
		} catch (Exception err) {
		}	
		
		return false;
	}
	
	/**
	 * Determine the UNICODE encoding type and byte order if possible.
	 * @return The encoding order (1 big endian, 0 little endian) or -1 if not found yet.
	 */
	private int detectEncoding() {
		if (charBuffer[0] == 0x0 && charBuffer[1] > 0x0) {
			// No byte order details, but encoding works - store for the next character and set order as big endian			
			pendingChars[0] = charBuffer[0];
			pendingChars[1] = charBuffer[1];
			return 1;
			
		} else if (charBuffer[0] > 0x0 && charBuffer[1] == 0x0) {
			// No byte order details, but encoding works - store for the next character and set order as little endian
			pendingChars[0] = charBuffer[0];
			pendingChars[1] = charBuffer[1];
			return 0;
			
		} else if (charBuffer[0] == (char) 0xfe && charBuffer[1] == (char) 0xff) {
			// Big endian flag read
			return 1;
			
		} else if (charBuffer[0] == (char) 0xff && charBuffer[1] == (char) 0xfe) {
			// Little endian flag
			return 0;
			
		} else {
			// Don't know yet
			return -1;
		}
	}
	
	/**
	 * Specialized method to read a line of UNICODE encoded characters
	 * from the input stream.  This automatically handles preencoding
	 * that is part of some programming languages so that Java knows 
	 * exactly what against which it is working.
	 * 
	 * @param encoding Set to the encoding type earlier detected.
	 * @return The read string, or null on failure
	 * @throws InterruptedIOException Thrown when the method should be called again after an interrupt
	 * @throws IOException Thrown when the connection is closed due to errors
	 */
	private String readUnicodeLine(int encoding) throws IOException, InterruptedIOException {									
		int current = -1;
		
		while (true) {
			if (pendingChars[0] < 0) {
				pendingChars[0] = input.read();
			}
			
			if (pendingChars[0] < 0) {
				return null;
			}
			
			if (pendingChars[1] < 0) {
				pendingChars[1] = input.read();
			}
			
			if (pendingChars[1] < 0) {
				return null;
			}
			
			// Little endian: low byte first
			if (encoding == 0) {
				current = (pendingChars[0] + (pendingChars[1] << 8));
			} else {
				current = (pendingChars[1] + (pendingChars[0] << 8));
			}
			
			pendingChars[0] = pendingChars[1] = -1;
			if (current == '\r') continue;
			
			charBuffer[charCount] = (char) current;
			if (charBuffer[charCount] != '\n' && charCount < charBuffer.length - 1) {
				++charCount;
			} else {
				String result = new String(charBuffer, 0, charCount);
				charCount = 0;
				pendingType = -1;
				return result;
			}
		}
	}
	
	/**
	 * Reads some set of bytes from the stream as a UTF-8/ASCII set
	 * 
	 * @return The String, OR null on end-of-stream.
	 * @throws IOException
	 * @throws InterruptedIOException
	 */
	private String readLine() throws IOException, InterruptedIOException {		
		if (pendingType >= 0) {
			return readUnicodeLine(pendingType);
		}
		
		// Read a /possibly multi-byte/ stream up to a newline (ignore \r's)		
		while (true) {
			 
			int next = input.read();
			if (next < 0) return null;
						
			charBuffer[charCount] = (char) next;
			if (charCount == 1) {
				pendingType = detectEncoding();
				if (pendingType >= 0) {
					charCount = 0;
					return readUnicodeLine(pendingType);
				}
			} 
			
			if (next == '\r') continue;									
			if (charBuffer[charCount] != '\n' && charCount < charBuffer.length - 1) {
				++charCount;
			} else {
				String result = new String(charBuffer, 0, charCount);
				charCount = 0;
				return result;
			}
		}	
	}
	
	/**
	 * Read a specific number of bytes from the buffer.  This method spins until
	 * the expected number of bytes are read or the read times out.  If it
	 * returns non-null, the bytes have been read.
	 * 
	 * @param size The exact number of bytes expected
	 * @return Some number of bytes, or null
	 * @throws IOException
	 * @throws InterruptedIOException
	 */
	protected byte[] readRaw(int size) throws IOException, InterruptedIOException {
		byte[] result = new byte[size];
		int read = 0;
		int current = 0;
		InputStream in = socket.getInputStream();
		
		long timeout = System.currentTimeMillis();
		peer.setPingEnabled(false);
		
		// Keep reading until the total is met, or give up on a timeout.
		
		while (read < size) {
			try {
				current = in.read(result, read, size - read);
				if (current < 0) return null;
				read += current;
				if (read > 0) timeout = System.currentTimeMillis();
				
			} catch (SocketTimeoutException err) {
				// Some number of ms since the last byte was read				
				if ((System.currentTimeMillis() - timeout) > readTimeout) {	
					// Nothing new within the read timeout... close it off.
					return null;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Read an object of the given size directly from the socket.
	 */
	private Object readObject(int size) throws IOException, InterruptedIOException {
		byte[] data = readRaw(size);
		
		Object newObject = null;		
		
		try {						
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			PeerObjectInputStream pois = new PeerObjectInputStream(peer, bais);
			newObject = pois.readObject();
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return newObject;
	}
	
	/**
	 * Test a received line of character data to determine which
	 * type if message would be appropriate
	 * 
	 * @param current The line just read
	 * @return A TYPE_x value
	 */
	private int classifyMessage(String current) {
		if (current != null) {
			if (current.startsWith(stringPrefix)) {
				return TYPE_STRING;
			} else if (current.startsWith(rawPrefix)) {
				return TYPE_RAW;
			} else if (current.startsWith(objectPrefix)) {
				return TYPE_OBJECT;
			}
		}
		return TYPE_UNKNOWN;
	}

	/**
	 * Simple pass through processing for proxied streams
	 * @throws IOException
	 * @throws InterruptedIOException
	 */
	public void runProxy() throws IOException, InterruptedIOException {
		if (server.isDebugToken("proxy")) {
			System.out.println("Proxy management entered for: " + peer);
		}

		// Process messages and dispatch them, hopefully back into the local proxy thread
		int length = 0;
		PeerThread proxyThread = peer.getProxyThread();
		byte[] buffer = new byte[64 * 1024];		
		
		try {
			while (!peer.isClosed()) {
				if ((length = socket.getInputStream().read(buffer)) < 0) break;									   
				if (proxyThread.getSocket() == null) break;
				if (length > 0) server.getThrottle(3).writeThrottled(proxyThread.getSocket().getOutputStream(), buffer, 0, length, peer.isThrottleAllowed());				
			}	
		} catch (Exception err) {			
		}			
		
		if (server.isDebugToken("proxy")) {
			System.out.println("Proxy management exiting for: " + peer + " parent abort = " + peer.isClosed());
		}									
		
		if (proxyThread.getSocket() != null) {
			proxyThread.getSocket().shutdownOutput();
		}		
	}
	
	/**
	 * Read a message from the opened input stream, or return if more data should be re-called in order.  It is
	 * up to the caller to determine if data has stopped.
	 * 
	 * @return The String, raw byte array or Object read, or null
	 * @throws IOException
	 * @throws InterruptedIOException
	 */
	public Object readMessage() throws IOException, InterruptedIOException {
		int state = TYPE_UNKNOWN;
		Object result = null;
		String current = readLine();
		int size = 0;						
		
		state = classifyMessage(current);		
		if (state == TYPE_UNKNOWN) return current;
		
		// It is not a string, and we know what kind it is, cut the prefix off.
		
		if (state == TYPE_RAW) {
			current = current.substring(rawPrefix.length());
		} else if (state == TYPE_OBJECT) {
			current = current.substring(objectPrefix.length());
		}
		
		// All types have a length prefix except plain strings. 
		
		if (state != TYPE_STRING) {
			try {
				size = Integer.decode(current).intValue();
				if (size < 0) return null;
			} catch (Exception err) {
				return null;
			}
		}
			
		switch (state) {
			case TYPE_STRING:
				// Normal data message	
				state = TYPE_UNKNOWN;
				return current.substring(stringPrefix.length());
				
			case TYPE_RAW:
				// Raw data message	
				state = TYPE_UNKNOWN;
				result = readRaw(size);
				break;				
				
			case TYPE_OBJECT:
				// Object message	
				state = TYPE_UNKNOWN;				
				result = readObject(size);
				break;				
		}		
		
		return result;
	}
	
	/**
	 * Close the stream input/output associated with this peer stream
	 * 
	 * @throws IOException
	 */
	public synchronized void close() throws IOException {
		if (input != null) input.close();
		if (output != null) output.close();
		
		input = null; 
		output = null;
	}	
}
