package qnext.peernode.transfer;

import java.io.Serializable;

/**
 * A packet on the link that carries one file: a chunk of the file (data encrypted for the link),
 * or a control word of the two workers.
 */
public class TransferData implements Serializable
{
	/** A chunk of the file at offset. */
	public static final int DATA = 0;
	/** The file ends at offset. */
	public static final int END = 1;
	/** From the receiver: send the file from offset on. */
	public static final int START = 2;
	public static final int PAUSE = 3;
	public static final int RESUME = 4;
	/** The transfer is cancelled. */
	public static final int CANCEL = 5;

	public int type;
	public long offset;
	public byte[] data;

	public TransferData(int type, long offset, byte[] data)
	{
		this.type = type;
		this.offset = offset;
		this.data = data;
	}
}
