/*
 * Holds one name and value pair for a session, always with type 0. getFirst returns the name and
 * getSecond returns the value.
 */
package qnext.external.services.file.common.data.message;

public class NamedValueMessage extends KFSTransferData
{
	private String first;
	private String second;

	public NamedValueMessage(Long sessionId, String name, String value)
	{
		super(0, sessionId);
		first = name;
		second = value;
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
