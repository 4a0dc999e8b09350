package qnext.external.services.games.go.common.data;

import qnext.external.services.lib.serial.codec.ObjectCodec;
import qnext.services.api.BroadcastNode;

/**
 * Turns what a Go peer sent back into its object: the peers send objects encoded and then
 * encrypted with their node's key.
 */
public class MessageDecoder {

	private final BroadcastNode node;

	public MessageDecoder(BroadcastNode node) {
		this.node = node;
	}

	/** The object in the data; data that is no byte array is returned as it is. */
	public Object decode(Object data) throws Exception {
		if (data instanceof byte[]) {
			return ObjectCodec.decode(node.decryptToBytes((byte[]) data));
		}
		return data;
	}
}
