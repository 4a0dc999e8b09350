/*
 * Carries one event object after the type byte, written through Packet.writeObject as an int
 * length and the codec's bytes and rebuilt by readObject. The receiver gets whatever the codec
 * decodes, so the event's class must be one that ObjectCodec can encode and decode.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.representer.PendingChildRegistry;
import qnext.external.services.lib.io.serial.DataReader;

/**
 * An event of the peer's data tree; the event (a serializable object) travels encoded.
 */
public class EventPacket extends Packet {

	private Object event;

	/**
	 * Packet.create calls this empty constructor, and readFields then fills the event.
	 */
	public EventPacket() {
	}

	public EventPacket(Object event) {
		this.event = event;
	}

	public Object getEvent() {
		return event;
	}

	public byte getPacketType() {
		return EVENT;
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		writeObject(out, event);
	}

	protected void readFields(DataReader in, PendingChildRegistry registry) throws IOException {
		event = readObject(in);
	}
}
