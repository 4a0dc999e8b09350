package qnext.external.services.common.data.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.data.representer.PendingChildRegistry;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.io.stream.ByteArrayReader;
import qnext.external.services.lib.serial.codec.ObjectCodec;

/**
 * A packet of the photo service's data channel. On the wire each packet is its type byte followed
 * by its fields; a buffer may hold several packets one after the other.
 */
public abstract class Packet {

	public static final byte NODE_REQUEST = 1;
	public static final byte COMMAND = 2;
	public static final byte STREAM = 3;
	public static final byte EVENT = 4;
	public static final byte NODES = 5;
	public static final byte TUID_LIST = 6;

	/** The type byte of the packet. */
	public abstract byte getPacketType();

	protected abstract void writeFields(DataOutputStream out) throws IOException;

	/** Reads the fields; the registry is the node set that the nodes of the packet belong to. */
	protected abstract void readFields(DataReader in, PendingChildRegistry registry) throws IOException;

	public byte[] toBytes() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(getPacketType());
			writeFields(out);
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/** The packets in the buffer, in their order. */
	public static List parse(byte[] buffer, PendingChildRegistry registry) {
		List packets = new ArrayList();
		DataReader in = new DataReader(new ByteArrayReader(buffer));
		try {
			while (in.available() > 0) {
				Packet packet = create(in.readByte());
				packet.readFields(in, registry);
				packets.add(packet);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Broken packet buffer: " + e.getMessage());
		}
		return packets;
	}

	private static Packet create(byte type) {
		switch (type) {
		case NODE_REQUEST:
			return new NodeRequestPacket();
		case COMMAND:
			return new CommandPacket();
		case STREAM:
			return new StreamPacket();
		case EVENT:
			return new EventPacket();
		case NODES:
			return new NodesPacket();
		case TUID_LIST:
			return new TuidListPacket();
		default:
			throw new IllegalArgumentException("Unknown packet type " + type);
		}
	}

	/** Writes an object as its length and its encoded bytes. */
	protected static void writeObject(DataOutputStream out, Object object) throws IOException {
		byte[] data = ObjectCodec.encode(object);
		out.writeInt(data.length);
		out.write(data);
	}

	protected static Object readObject(DataReader in) throws IOException {
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return ObjectCodec.decode(data);
	}
}
