/*
 * Sends a list of node Duids as an int count followed by each Duid. The reader fills a new array
 * in the same order.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.representer.PendingChildRegistry;
import qnext.external.services.lib.io.serial.DataReader;

/**
 * The nodes whose children changed: their count, then each node's Duid. The client refreshes the
 * children of each.
 */
public class TuidListPacket extends Packet {

	/**
	 * A packet built with the empty constructor writes a count of zero and no Duids.
	 */
	private Duid[] tuids = new Duid[0];

	public TuidListPacket() {
	}

	public TuidListPacket(Duid[] tuids) {
		this.tuids = tuids;
	}

	public Duid[] getTuids() {
		return tuids;
	}

	public byte getPacketType() {
		return TUID_LIST;
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		// The count is four bytes here, not the short that NodesPacket uses. A list of 3 Duids
		// therefore starts with 00 00 00 03.
		out.writeInt(tuids.length);
		for (int i = 0; i < tuids.length; i++) {
			tuids[i].writeTo(out);
		}
	}

	protected void readFields(DataReader in, PendingChildRegistry registry) throws IOException {
		// The count read from the wire sets the array length directly. The loop then reads exactly
		// that many Duids.
		tuids = new Duid[in.readInt()];
		for (int i = 0; i < tuids.length; i++) {
			tuids[i] = Duid.read(in);
		}
	}
}
