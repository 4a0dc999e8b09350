package qnext.external.services.file.common.data.message;

import java.io.Serializable;

import qnext.external.services.file.common.IdGenerator;

/**
 * A request or reply of the file sharing protocol: its command id and the id of the packet it
 * belongs to, which a reply carries back so that the requester finds its handler. A request made
 * without a packet id (a browse of the explorer) gets a new one.
 */
public class KFSTransferData implements Serializable
{
	private final int command;
	private final Long packetUID;

	public KFSTransferData(int command, Long packetUID)
	{
		this.command = command;
		this.packetUID = (null == packetUID) ? new Long(IdGenerator.nextId()) : packetUID;
	}

	public int getCommand()
	{
		return command;
	}

	public Long getPacketUID()
	{
		return packetUID;
	}

	public String toString()
	{
		return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1) + "[cmd=" + command + "; uid=" + packetUID + "]";
	}
}
