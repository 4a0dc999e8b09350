package qnext.peernode.transfer;

import java.io.Serializable;

/**
 * A control message of the file transfer plug-in, also the payload of the tree event of an
 * offer. filename and destPath hold one file, or the names and destinations of a manifest (see
 * ManifestWriter). opcode: 1 offer of a file, 2 decline or removal, 3 accept (resume), 4
 * transfers to schedule, 5 send the file on this link, 6 offer of a manifest, 7 stop.
 */
public class TransferWrapper implements Serializable
{
	public String filename;
	public String destPath;
	public long size;
	public int opcode;
	/** True when the message comes from the side that sends the files. */
	public boolean sender;
	/** The receiver accepts the offer without asking. */
	public boolean autoAccept;
	public int replacePolicy;

	public TransferWrapper(String filename, String destPath, long size, int opcode, boolean sender)
	{
		this.filename = filename;
		this.destPath = destPath;
		this.size = size;
		this.opcode = opcode;
		this.sender = sender;
	}
}
