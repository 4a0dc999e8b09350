package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.IdGenerator;

public class StringPairMessage extends KFSTransferData
{
	private String first;
	private String second;

	/**
	 * Gets a packet id of its own, which the reply carries back to the sender's handler; the two
	 * strings are kept as given in first and second.
	 */
	StringPairMessage(int type, String id, String password)
	{
		super(type, new Long(IdGenerator.nextId()));
		first = id;
		second = password;
	}

	public String getFirst()
	{
		return first;
	}

	public String getSecond()
	{
		return second;
	}
}
