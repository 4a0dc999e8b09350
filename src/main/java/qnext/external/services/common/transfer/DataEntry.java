package qnext.external.services.common.transfer;

import qnext.external.services.lib.serial.codec.ObjectCodec;
import qnext.services.api.BroadcastNode;

/**
 * One zone node of a peer, under the key its objects carry.
 */
public class DataEntry {

	private final int key;
	private final BroadcastNode node;

	public DataEntry(int key, BroadcastNode node) {
		this.key = key;
		this.node = node;
	}

	public int getKey() {
		return key;
	}

	public BroadcastNode getNode() {
		return node;
	}

	/** The object as received: bytes are decoded into the object they encode, null when they cannot be. */
	public Object convert(Object data) {
		if (data instanceof byte[]) {
			try {
				return ObjectCodec.decode((byte[]) data);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return data;
	}

	/** Sends the object to the peer through this entry's node. */
	public boolean send(Object object) {
		return node.broadcast(object);
	}
}
