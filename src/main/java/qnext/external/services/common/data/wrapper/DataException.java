package qnext.external.services.common.data.wrapper;

/**
 * Thrown when the data tree cannot give what was asked of it.
 */
public class DataException extends Exception
{
	public DataException()
	{
	}

	public DataException(String message)
	{
		super(message);
	}
}
