package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.representer.PendingChildRegistry;
import qnext.external.services.lib.io.serial.DataReader;

/**
 * Node types: their count, then each type id. A type that this side does not know reads as null.
 */
public class TuidListPacket extends Packet {

	private Tuid[] tuids = new Tuid[0];

	public TuidListPacket() {
	}

	public TuidListPacket(Tuid[] tuids) {
		this.tuids = tuids;
	}

	public Tuid[] getTuids() {
		return tuids;
	}

	public byte getPacketType() {
		return TUID_LIST;
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(tuids.length);
		for (int i = 0; i < tuids.length; i++) {
			tuids[i].writeTo(out);
		}
	}

	protected void readFields(DataReader in, PendingChildRegistry registry) throws IOException {
		tuids = new Tuid[in.readInt()];
		for (int i = 0; i < tuids.length; i++) {
			tuids[i] = Tuid.read(in);
		}
	}
}
