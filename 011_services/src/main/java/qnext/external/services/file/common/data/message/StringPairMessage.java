package qnext.external.services.file.common.data.message;

public class StringPairMessage extends KFSTransferData
{
	private String first;
	private String second;

	/**
	 * Passes a null session id; the two strings are kept as given in first and second.
	 */
	StringPairMessage(int type, String id, String password)
	{
		super(type, null);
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
