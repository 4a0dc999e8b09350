package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.TreeNode;
import qnext.external.services.common.data.payload.Payload;
import qnext.external.services.common.data.payload.PayloadRegistry;
import qnext.external.services.common.data.representer.PendingChildRegistry;
import qnext.external.services.lib.io.serial.DataReader;

/**
 * A command for the peer's node of a Duid: the Duid, the type id of the command and the command's
 * own bytes. The receiver makes the command from the registered prototype of its type.
 */
public class CommandPacket extends Packet {

	private Duid duid;
	private Payload command;

	public void setNode(TreeNode node) {
		this.duid = node.getTuid();
	}

	public void setCommand(Payload command) {
		this.command = command;
	}

	public Duid getDuid() {
		return duid;
	}

	public Payload getCommand() {
		return command;
	}

	public byte getPacketType() {
		return COMMAND;
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		duid.writeTo(out);
		out.writeByte(command.getTypeId().byteValue());
		command.toByteStream(out);
	}

	protected void readFields(DataReader in, PendingChildRegistry registry) throws IOException {
		duid = Duid.read(in);
		byte type = in.readByte();
		command = PayloadRegistry.getInstance().lookup(type);
		if (null == command) {
			throw new IOException("Unknown command type " + type);
		}
		command.fromByteStream(in);
	}
}
