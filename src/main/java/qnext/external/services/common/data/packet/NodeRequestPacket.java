/*
 * Asks the peer for one node and writes only its Duid after the type byte. setNode keeps just the
 * Duid that the node's getTuid gives, so the version a TreeNode holds never reaches the wire.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.TreeNode;
import qnext.external.services.common.data.representer.PendingChildRegistry;
import qnext.external.services.lib.io.serial.DataReader;

/**
 * Asks the peer for a node; the node goes by its Duid.
 */
public class NodeRequestPacket extends Packet {

	private Duid duid;

	/**
	 * The sender must call this before toBytes, because writeFields writes the Duid. A parsed
	 * packet gets its Duid from readFields instead.
	 */
	public void setNode(TreeNode node) {
		this.duid = node.getTuid();
	}

	public Duid getDuid() {
		return duid;
	}

	public byte getPacketType() {
		return NODE_REQUEST;
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		duid.writeTo(out);
	}

	protected void readFields(DataReader in, PendingChildRegistry registry) throws IOException {
		duid = Duid.read(in);
	}
}
