package qnext.external.services.lib.base.errors;

/**
 * Thrown when the service library cannot do what it was asked.
 */
public class LibraryException extends Exception
{
	public LibraryException(String message)
	{
		super(message);
	}
}
