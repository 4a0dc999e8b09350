/*
 * Writes a type byte and then the key's Duid. On reading, the key is rebuilt from that Duid alone,
 * so the Duid is the only part of a StreamKey that travels.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.StreamKey;
import qnext.external.services.common.data.representer.PendingChildRegistry;
import qnext.external.services.lib.io.serial.DataReader;

/**
 * Opens (type 1) or closes (type 2) the stream of a key.
 */
public class StreamPacket extends Packet {

	/**
	 * The byte passes through as given on both sides. DataFacade sends 1 (STREAM_OPEN) or 2
	 * (STREAM_CLOSE).
	 */
	private byte type;
	private StreamKey key;

	public StreamPacket() {
	}

	public StreamPacket(byte type, StreamKey key) {
		this.type = type;
		this.key = key;
	}

	public byte getType() {
		return type;
	}

	public StreamKey getKey() {
		return key;
	}

	public byte getPacketType() {
		return STREAM;
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		// The key's Duid follows the type, so the fields take one byte plus the Duid's own bytes.
		out.writeByte(type);
		key.getDuid().writeTo(out);
	}

	protected void readFields(DataReader in, PendingChildRegistry registry) throws IOException {
		type = in.readByte();
		key = new StreamKey(Duid.read(in));
	}
}
