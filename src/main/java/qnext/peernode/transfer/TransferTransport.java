package qnext.peernode.transfer;

import java.io.Serializable;

/**
 * A control message of the file transfer plug-in as it travels between peers: a TransferWrapper,
 * serialized, compressed and encrypted for the link (see TransferCodec).
 */
public class TransferTransport implements Serializable
{
	public byte[] data;

	public TransferTransport(byte[] data)
	{
		this.data = data;
	}
}
