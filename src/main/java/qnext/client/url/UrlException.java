package qnext.client.url;

/**
 * A qn:// URL that is not well formed.
 */
public class UrlException extends Exception
{
	public UrlException(String message)
	{
		super(message);
	}
}
